package com.quanevex.system.monitor;

import android.content.Context;
import android.hardware.SensorEvent;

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
        startListening(2);
    }

    public abstract void onSmoothedValues(float x, float y, float z);

    public final void startListening(int sensor)
    {
        super.startListening(sensor);
        // A new filter is created on every start, so its stored remainder begins at zero again.
        filter = new LowPassFilter((byte) 0);
    }

    public SmoothedSensorListener(Context context)
    {
        super(context, 1);
    }

    public void onSensorChanged(SensorEvent sensorevent)
    {
        long l = System.currentTimeMillis();
        long l1 = l - lastTimeMillis;
        float f = filter.computeDecay(l1);
        // Clamps the weight to 0..1 so the blend below stays between the old and new values.
        if(f < 0.0F)
        {
            f = 0.0F;
        }
        if(f > 1.0F)
        {
            f = 1.0F;
        }
        lastTimeMillis = l;
        float f1 = sensorevent.values[0];
        float f2 = sensorevent.values[1];
        float f3 = sensorevent.values[2];
        // A weight of 0 takes the raw values. The first event after construction does this,
        // because lastTimeMillis starts at 0 and the gap exceeds 20 periods.
        if(f == 0.0F)
        {
            filteredX = f1;
            filteredY = f2;
            filteredZ = f3;
        } else
        {
            // With weight 0.85, an old value of 10 and a new value of 0 give 8.5.
            filteredX = filteredX * f + f1 * (1.0F - f);
            filteredY = filteredY * f + f2 * (1.0F - f);
            filteredZ = filteredZ * f + f3 * (1.0F - f);
        }
        onSmoothedValues(filteredX, filteredY, filteredZ);
    }
}
