package com.quanevex.system.monitor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

/**
 * Smooths the first three sensor values with a low-pass filter whose weight depends on the time
 * since the previous event.
 */
public abstract class SmoothedSensorListener extends SensorMonitor
{
    
    private LowPassFilter filter;
    private float filteredX;
    private float filteredY;
    private float filteredZ;
    private long lastTimeMillis;

    public final void startListening()
    {
        startListening(SensorManager.SENSOR_DELAY_UI);
    }

    public abstract void onSmoothedValues(float x, float y, float z);

    public final void startListening(int delay)
    {
        super.startListening(delay);
        // A new filter is created on every start, so its stored remainder begins at zero again.
        filter = new LowPassFilter();
    }

    public SmoothedSensorListener(Context context)
    {
        super(context, Sensor.TYPE_ACCELEROMETER);
    }

    public void onSensorChanged(SensorEvent event)
    {
        long now = System.currentTimeMillis();
        long gapMillis = now - lastTimeMillis;
        float weight = filter.computeDecay(gapMillis);
        // Clamps the weight to 0..1 so the blend below stays between the old and new values.
        if(weight < 0.0F)
        {
            weight = 0.0F;
        }
        if(weight > 1.0F)
        {
            weight = 1.0F;
        }
        lastTimeMillis = now;
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // A weight of 0 takes the raw values. The first event after construction does this,
        // because lastTimeMillis starts at 0 and the gap exceeds 20 periods.
        if(weight == 0.0F)
        {
            filteredX = x;
            filteredY = y;
            filteredZ = z;
        } else
        {
            // With weight 0.85, an old value of 10 and a new value of 0 give 8.5.
            filteredX = filteredX * weight + x * (1.0F - weight);
            filteredY = filteredY * weight + y * (1.0F - weight);
            filteredZ = filteredZ * weight + z * (1.0F - weight);
        }
        onSmoothedValues(filteredX, filteredY, filteredZ);
    }
}
