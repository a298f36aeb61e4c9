package com.quanevex.silentcamera;

import android.content.Context;

import com.quanevex.system.monitor.ProximitySensorListener;

/**
 * Keeps the service's screenLocked flag at the proximity state: true while the sensor is covered.
 */
final class ServiceFlagListener extends ProximitySensorListener {

    final CamLauncherService service;

    ServiceFlagListener(CamLauncherService service, Context context) {
        super(context);

        this.service = service;
    }

    @Override
    public final void onProximityChanged(boolean covered) {
        service.screenLocked = covered;
    }
}
