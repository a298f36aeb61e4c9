package com.quanevex.silentcamera;

import com.quanevex.system.monitor.CameraPictureReceiver;

/**
 * A new picture marks the camera as seen and flashes the overlay.
 */
final class NewPictureHandler extends CameraPictureReceiver {

    final CamLauncherService service;

    NewPictureHandler(CamLauncherService service) {
        super();

        this.service = service;
    }

    @Override
    public final void onNewPicture() {
        service.markCameraSeen(true);
        service.refreshCameraView();
    }
}
