package com.quanevex.system.monitor;

import android.content.Context;
import android.content.Intent;

/**
 * Keeps the extras of the BATTERY_CHANGED broadcast. A field stays -1 when the intent lacks that
 * extra.
 */
public final class BatteryMonitor extends IntentReceiver
{
    private int lastLevel;
    private int level;
    public int plugged;
    private int scale;
    @SuppressWarnings("unused")
    private int status;
    
    public BatteryMonitor()
    {
        super("android.intent.action.BATTERY_CHANGED");
        lastLevel = -1;
    }

    private void readBatteryExtras(Intent intent)
    {
        status = intent.getIntExtra("status", -1);
        plugged = intent.getIntExtra("plugged", -1);
        level = intent.getIntExtra("level", -1);
        scale = intent.getIntExtra("scale", -1);
        if(level != lastLevel)
        {
            lastLevel = level;
        }
    }

    public final Intent register(Context context)
    {
        // For this sticky broadcast, registerReceiver returns the current intent, so the values
        // are filled at once instead of after the next change.
        Intent intent = super.register(context);
        if(intent != null)
            readBatteryExtras(intent);
        return intent;
    }

    public final void onIntentReceived(Intent intent)
    {
        readBatteryExtras(intent);
    }
}
