package com.quanevex.system.monitor;

import android.os.SystemClock;
import android.util.Log;

import java.util.TimerTask;

public final class TopActivityTimerTask extends TimerTask
{
    final TopActivityObserver owner;

    public TopActivityTimerTask(TopActivityObserver owner)
    {
        this.owner = owner;
    }

    public final void run()
    {
        owner.checkTopActivity(false);
        // Stops only after maxTime of uptime has passed since lastCheckUptime and
        // shouldKeepChecking returns false. When lastCheckUptime is 0, the whole uptime counts.
        if(SystemClock.uptimeMillis() - owner.lastCheckUptime >= owner.maxTime)
            if(!owner.shouldKeepChecking())
            {
                // stopTimer cancels the owner's Timer. cancel() below also marks this task as
                // cancelled.
                owner.stopTimer();
                try
                {
                    cancel();
                }
                catch(Exception exception)
                {
                  Log.e("TopmostActivityObserver", "Failed to stop timer");
                }
            }
    }
}
