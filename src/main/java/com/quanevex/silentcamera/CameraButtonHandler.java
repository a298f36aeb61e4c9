package com.quanevex.silentcamera;

import com.quanevex.system.monitor.CameraButtonReceiver;

/**
 * Launches the camera when the camera button is pressed.
 */
final class CameraButtonHandler extends CameraButtonReceiver {

    final CamLauncherService service;

    CameraButtonHandler(CamLauncherService service) {
        super();

        this.service = service;
    }

    @Override
    public final void onCameraButton() {
        CamLauncherService.hideLockScreen(service);
    }
}
