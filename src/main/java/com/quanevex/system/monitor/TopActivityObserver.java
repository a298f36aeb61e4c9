package com.quanevex.system.monitor;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;
import java.util.Timer;

/**
 * Reports foreground-activity changes found via getRunningTasks. Checks are triggered by the
 * TopmostActivityCheck broadcast or by TopActivityTimerTask.
 */
public abstract class TopActivityObserver
{
    private ActivityManager activityManager;
    public long lastCheckUptime;
    public long maxTime;
    private String ownPackage;
    public IntentReceiver receiver;
    public String topClassName;
    public String topPackageName;
    public Timer timer; 

    public TopActivityObserver(Context context)
    {
        activityManager = (ActivityManager)context.getSystemService("activity");
        ownPackage = context.getPackageName();
        receiver = new TopActivityReceiver(this, "com.quanevex.TopmostActivityCheck");
        // Registered at construction, so every matching broadcast runs a check from then on.
        receiver.register(context);
        // Runs from this constructor, so onTopActivityChanged can fire before a subclass
        // constructor has set its fields. topClassName is null here, so any found activity is
        // reported.
        checkTopActivity(false);
    }

    public abstract void onTopActivityChanged(String className, String packageName, boolean isOwnApp);

    public void checkTopActivity(boolean forceChanged)
    {
        // Looks at up to 3 tasks and takes the first top activity that isIgnored does not reject.
        List<ActivityManager.RunningTaskInfo> list = activityManager.getRunningTasks(3);
        ComponentName component = null;
        for(int i = 0; i < list.size(); i++)
        {
            ComponentName candidate = list.get(i).topActivity;
            if(!isIgnored(candidate))
            {
                component = candidate;
                break;
            }
        }

        // When every task is ignored or none is returned, nothing is reported and the stored names
        // are kept.
        if(component != null)
        {
            String className = component.getClassName();
            String packageName = component.getPackageName();
            // A change is detected by class name only, and the package is updated only alongside
            // it.
            if(!className.equals(topClassName) || forceChanged)
            {
                topClassName = className;
                topPackageName = packageName;
                onTopActivityChanged(className, packageName, packageName.equals(ownPackage));
            }
        }
    }

    /**
     * Read by TopActivityTimerTask after maxTime. false lets the timer stop.
     */
    public boolean shouldKeepChecking()
    {
        return false;
    }

    public boolean isIgnored(ComponentName componentname)
    {
        return false;
    }

    /**
     * Returns whether a timer was running. lastCheckUptime is cleared in both cases.
     */
    public final boolean stopTimer()
    {
        if(timer != null)
        {
            timer.cancel();
            timer.purge();
            timer = null;
            lastCheckUptime = 0L;
            return true;
        } else
        {
            lastCheckUptime = 0L;
            return false;
        }
    }

}
