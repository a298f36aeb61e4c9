package com.quanevex.system.monitor;

import android.content.Context;
import android.content.Intent;

public final class ActivityLauncher
{
    /**
     * Any exception from startActivity, for example when no activity matches, becomes false.
     */
    public static boolean startActivitySafely(Context context, Intent intent)
    {
        try
        {
            context.startActivity(intent);
            return true;
        }
        catch(Exception exception)
        {
            return false;
        }
    }
}
