package com.quanevex.system.monitor;

import android.content.Context;
import android.hardware.SensorEvent;

public abstract class ProximitySensorListener extends SensorMonitor
{

    public ProximitySensorListener(Context context)
    {
        super(context, 8);
    }

    public abstract void onProximityChanged(boolean flag);

    public void onSensorChanged(SensorEvent sensorevent)
    {
        // Only a distance of exactly 0 counts as near. Every other reading reports false.
        onProximityChanged(sensorevent.values[0] == 0.0F);
    }
}
