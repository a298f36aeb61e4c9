package com.quanevex.silentcamera;

import android.content.Context;

import com.quanevex.silentcamera.settings.CameraState;
import com.quanevex.system.monitor.SmoothedSensorListener;
import com.quanevex.ui.easing.Easing;

/**
 * Passes the tilt to the overlay and runs the auto launch: while armed, holding the device in
 * landscape for the launch time launches the camera, and leaving landscape cancels.
 */
final class OrientationListener extends SmoothedSensorListener {

    final CamLauncherService service;

    OrientationListener(CamLauncherService service, Context context) {
        super(context);

        this.service = service;
    }

    @Override
    public final void onSmoothedValues(float x, float y, float z) {
        service.cameraView.setTilt(x, y, z);

        CameraState state = service.cameraState;
        long now = CamLauncherService.currentTime();
        int launchTime = service.settings.getLaunchTime();

        if (state.startTime != 0) {
            state.counter++;
            // Landscape as setTilt's LEFT and RIGHT: the x axis dominates.
            if (Math.abs(x) > Math.abs(y) && Math.abs(x) > Math.abs(z)) {
                if (state.launchStartTime == 0) {
                    state.launchStartTime = now;
                    service.updateOverlay();
                }
                state.fadeProgress = Easing.clamp((float) (now - state.launchStartTime) / launchTime, 1);
                if (now - state.launchStartTime >= launchTime) {
                    state.startTime = 0;
                    CamLauncherService.hideLockScreen(service);
                }
            } else {
                cancel(state);
            }
        } else if (state.launchStartTime != 0 && now - state.launchStartTime >= 2 * launchTime) {
            // The launch icon has slid away.
            cancel(state);
        }
    }

    private void cancel(CameraState state) {
        state.startTime = 0;
        state.launchStartTime = 0;
        state.fadeProgress = 0;
        if (!service.active) {
            stopListening();
        }
        service.updateOverlay();
    }
}
