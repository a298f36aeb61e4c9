package com.quanevex.system.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class ScreenStateReceiver extends BroadcastReceiver
{
    protected long screenOffTime;
    protected long screenOnTime;
    protected long userPresentTime;
    
    public ScreenStateReceiver()
    {
    }

    /**
     * Compares the latest SCREEN_ON and SCREEN_OFF times. Before any broadcast both are 0, so the
     * screen counts as on, and equal times also count as on.
     */
    public final boolean isScreenOn()
    {
        return screenOnTime >= screenOffTime;
    }

    public abstract void onScreenState(ScreenState screenState);

    /**
     * Other actions are ignored. USER_PRESENT does not affect isScreenOn.
     */
    public void onReceive(Context context, Intent intent)
    {
        long now = System.currentTimeMillis();
        if(intent.getAction().equals("android.intent.action.SCREEN_OFF"))
        {
            screenOffTime = now;
            onScreenState(ScreenState.off);
        } else
        if(intent.getAction().equals("android.intent.action.SCREEN_ON"))
        {
            screenOnTime = now;
            onScreenState(ScreenState.on);
        } else
        if(intent.getAction().equals("android.intent.action.USER_PRESENT"))
        {
            userPresentTime = now;
            onScreenState(ScreenState.userPresent);
        }
    }

}
