package com.quanevex.system.monitor;

import android.content.Context;
import android.content.SharedPreferences;

public final class RatePrefs
{
    
    /**
     * Returns the stored value, or stores and returns l when absent. A default of 0 is never
     * stored, and a stored -1 reads as absent.
     */
    public static long getOrSetLong(Context context, String s, long l)
    {
        SharedPreferences sharedpreferences = context.getSharedPreferences("RatePrefs", 0);
        long l1 = sharedpreferences.getLong(s, -1L);
        if(l1 == -1L)
        {
            if(l != 0L)
            {
                android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
                editor.putLong(s, l);
                editor.commit();
            }
            return l;
        } else
        {
            return l1;
        }
    }
}
