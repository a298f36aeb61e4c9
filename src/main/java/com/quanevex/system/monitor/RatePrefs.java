package com.quanevex.system.monitor;

import android.content.Context;
import android.content.SharedPreferences;

public final class RatePrefs
{
    
    /**
     * Returns the stored value, or stores and returns defaultValue when absent. A default of 0 is
     * never stored, and a stored -1 reads as absent.
     */
    public static long getOrSetLong(Context context, String key, long defaultValue)
    {
        SharedPreferences sharedpreferences = context.getSharedPreferences("RatePrefs", Context.MODE_PRIVATE);
        long stored = sharedpreferences.getLong(key, -1L);
        if(stored == -1L)
        {
            if(defaultValue != 0L)
            {
                SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putLong(key, defaultValue);
                editor.commit();
            }
            return defaultValue;
        } else
        {
            return stored;
        }
    }
}
