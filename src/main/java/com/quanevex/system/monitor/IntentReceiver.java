package com.quanevex.system.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public abstract class IntentReceiver extends BroadcastReceiver
{
    
    protected String action;

    /**
     * action is the only filter entry used by register and the value that onReceive checks.
     */
    public IntentReceiver(String action)
    {
        this.action = action;
    }

    public abstract void onIntentReceived(Intent intent);

    public Intent register(Context context)
    {
        // Returns the current sticky intent for the action, or null when there is none.
        return context.registerReceiver(this,new IntentFilter(action));
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if(intent.getAction() == action)
            onIntentReceived(intent);
    }
}
