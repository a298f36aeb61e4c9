package com.quanevex.system.monitor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public abstract class SensorMonitor implements SensorEventListener
{
    protected final Sensor sensor;
    private final SensorManager sensorManager;

    public SensorMonitor(Context context, int sensorType)
    {
        sensorManager = (SensorManager)context.getSystemService("sensor");
        // sensor is null when the device has no sensor of this type.
        sensor = sensorManager.getDefaultSensor(sensorType);
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    public void startListening()
    {
        startListening(SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void startListening(int delay)
    {
        // Unregistering first makes a second call change the rate instead of adding another
        // registration.
        sensorManager.unregisterListener(this);
        sensorManager.registerListener(this, sensor, delay);
    }

    public final void stopListening()
    {
        sensorManager.unregisterListener(this);
    }
}
