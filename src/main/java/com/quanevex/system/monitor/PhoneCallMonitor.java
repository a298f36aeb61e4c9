package com.quanevex.system.monitor;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Caches the call state. It is read once at construction and then changes only through
 * onCallStateChanged, so it needs TelephonyManager.listen registration to stay current.
 */
public final class PhoneCallMonitor extends PhoneStateListener
{
    protected int callState;
    protected final Context context;
    
    public PhoneCallMonitor(Context context)
    {
        this.context = context;
        callState = getTelephonyManager().getCallState();
    }

    
    public final TelephonyManager getTelephonyManager()
    {
        return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    }
    
    public final int getCallState()
    {
    	return callState;
    }

    public final void onCallStateChanged(int state, String incomingNumber)
    {
        callState = state;
    }

}
