package com.quanevex.system.monitor;

import android.hardware.camera2.CameraManager;

/**
 * Forwards camera2 availability events to the owner, using the canonical Boolean values that the
 * owner compares by identity.
 */
public final class CameraAvailabilityCallback extends CameraManager.AvailabilityCallback
{
    final CameraAvailabilityMonitor owner;

    public CameraAvailabilityCallback(CameraAvailabilityMonitor owner)
    {
        this.owner = owner;
    }

    public final void onCameraAvailable(String camera)
    {
        owner.setAvailable(camera, Boolean.valueOf(true));
    }

    public final void onCameraUnavailable(String camera)
    {
        owner.setAvailable(camera, Boolean.valueOf(false));
    }
}
