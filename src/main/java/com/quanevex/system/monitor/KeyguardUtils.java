package com.quanevex.system.monitor;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

public final class KeyguardUtils
{
    /**
     * isKeyguardLocked exists from API 16. Older versions always report false, and newer ones
     * report true whenever the keyguard is showing.
     */
    public static boolean isDeviceLocked(Context context)
    {
    	if (Build.VERSION.SDK_INT >= 16)
    	{
    		KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
    		if(keyguardManager.isKeyguardLocked())
        	{
        		return true;
        	}
        	return false;			
		}
        return false;
    }

}
