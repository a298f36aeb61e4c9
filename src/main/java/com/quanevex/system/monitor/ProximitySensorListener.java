package com.quanevex.system.monitor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;

public abstract class ProximitySensorListener extends SensorMonitor
{

    public ProximitySensorListener(Context context)
    {
        super(context, Sensor.TYPE_PROXIMITY);
    }

    public abstract void onProximityChanged(boolean covered);

    public void onSensorChanged(SensorEvent event)
    {
        // Only a distance of exactly 0 counts as near. Every other reading reports false.
        onProximityChanged(event.values[0] == 0.0F);
    }
}
