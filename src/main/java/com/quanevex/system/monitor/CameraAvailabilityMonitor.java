package com.quanevex.system.monitor;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports one "in use" flag, which is true while any camera seen through camera2 callbacks is
 * unavailable.
 */
public abstract class CameraAvailabilityMonitor
{
    /**
     * Typed as Object. The cast to CameraManager.AvailabilityCallback happens only behind the API
     * 21 check.
     */
    public Object availabilityCallback;
    private Map<String, Boolean> availability = new HashMap<String, Boolean>();
    private Boolean lastInUse;
    public long lastCallbackTime;
    public CameraManager cameraManager;  

    public CameraAvailabilityMonitor(Context context)
    {
    	// cameraManager stays null below API 21, so stop() then skips unregistering.
    	if (Build.VERSION.SDK_INT >= 21)
    	{
    		cameraManager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
    	}
    }

    public final void stop()
    {
    	if (cameraManager != null && availabilityCallback != null && Build.VERSION.SDK_INT >= 21)
    	{
    		cameraManager.unregisterAvailabilityCallback((CameraManager.AvailabilityCallback) availabilityCallback);
    	}
        // Only the time is reset. The availability map and lastInUse keep their values.
        lastCallbackTime = 0L;
    }

    protected final void setAvailable(String camera, Boolean available)
    {
        // Compares by reference. This holds because the callback passes Boolean.valueOf results,
        // which are the shared TRUE and FALSE. A camera's first report always counts as a change.
        if(available != availability.get(camera))
        {
            availability.put(camera, available);
            updateInUse(false);
        }
    }

    public void updateInUse(boolean force)
    {
        boolean inUse = false;
        for(String camera : availability.keySet())
        {
            if(availability.get(camera) == Boolean.FALSE)
            {
                inUse = true;
                break;
            }
        }
        // The first call always reports because lastInUse starts null, and force reports even when
        // nothing changed.
        if(force || lastInUse == null || lastInUse.booleanValue() != inUse)
        {
            lastInUse = inUse;
            onInUseChanged(inUse);
        }
    }

    public abstract void onInUseChanged(boolean inUse);

}
