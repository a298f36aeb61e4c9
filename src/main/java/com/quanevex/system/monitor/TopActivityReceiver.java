package com.quanevex.system.monitor;

import android.content.Intent;

final class TopActivityReceiver extends IntentReceiver
{
    
    final TopActivityObserver owner;

    TopActivityReceiver(TopActivityObserver owner, String action)
    {
        super(action);
        this.owner = owner;
    }

    /**
     * Each matching broadcast runs an unforced check on the receiving thread.
     */
    public final void onIntentReceived(Intent intent)
    {
        owner.checkTopActivity(false);
    }
}
