package com.quanevex.silentcamera;

import android.content.Context;

import com.quanevex.system.monitor.ProximitySensorListener;

/**
 * Keeps the service's proximityCovered flag at the proximity state: true while the sensor is
 * covered.
 */
final class ProximityFlagListener extends ProximitySensorListener {

    final CamLauncherService service;

    ProximityFlagListener(CamLauncherService service, Context context) {
        super(context);

        this.service = service;
    }

    @Override
    public final void onProximityChanged(boolean covered) {
        service.proximityCovered = covered;
    }
}
