package com.quanevex.system.monitor;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public final class InstallUtils
{
    private static long lastCheck = 0L;

    public static long getPrefLong(Context context, String str)
    {
        // Returns 0 when the key was never stored.
        return context.getSharedPreferences("InstallPrefs", Context.MODE_PRIVATE).getLong(str, 0L);
    }

    public static boolean isOlderThanThreeDays(long l)
    {
        // 259200 seconds is 3 days.
        return isExpired(l, 259200L);
    }

    public static boolean isExpired(long l, long l1)
    {
        // l is in epoch milliseconds. Whole elapsed seconds must be strictly greater than l1, so a
        // future l never expires.
        return (System.currentTimeMillis() - l) / 1000L > l1;
    }

    public static boolean checkVersionChanged(Context context)
    {
        int i = parseVersionCode(context);
        SharedPreferences sharedpreferences = context.getSharedPreferences("InstallPrefs", Context.MODE_PRIVATE);
        int j = context.getSharedPreferences("InstallPrefs", Context.MODE_PRIVATE).getInt("lastStartedVersionNum", -1);
        // The stored value starts at -1, so the first run counts as a change. Each version is
        // reported only once, because its code and time are stored here.
        if(j != i)
        {
        	
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.putInt("lastStartedVersionNum", i);
            editor.putLong("lastStartedVersionTime", System.currentTimeMillis());
            // commit writes synchronously, so a following call already sees the new code.
            editor.commit();
            return true;
        } 
    	return false;
    }

    public static long getInstallTimeOrNow(Context context)
    {
        long l = getFirstInstallTime(context);
        // 0 means the install time could not be read, and the current time is used instead.
        if(l == 0L)
            l = System.currentTimeMillis();
        return l;
    }

    // Builds a number from the version name's digits; each dot starts the next group at the thousands place.
    private static int parseVersionCode(Context context)
    {
        // "1.2" gives 1002 and "1.2.3" gives 3003, because every dot resets the place value to
        // 1000. Other characters are skipped, and an unknown package gives 0.
        int i;
        String s;
        try
        {
            s = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch(PackageManager.NameNotFoundException namenotfoundexception)
        {
            return 0;
        }
        i = 0;
        int l = 1;
        for(int k = -1 + s.length(); k >= 0; k--)
        {
            // 48 and 46 are the char codes of '0' and '.'.
            int j = s.charAt(k);
            if(j >= 48 && j <= '9')
            {
                i += (j - 48) * l;
                l *= 10;
            } else
            if(j == 46)
                l = 1000;
        }

        return i;
    }

    @TargetApi(9)
    private static long getFirstInstallTime(Context context) {
		try {
			PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	    	// firstInstallTime exists only from API 9.
	    	if (Build.VERSION.SDK_INT > 8)
	    		return pkgInfo.firstInstallTime;
		} catch (Exception e) {
    		return 0;
    	}
    	return 0;
	}
}
