package com.quanevex.silentcamera;

/**
 * Shows or hides the camera overlay on the service's handler.
 */
final class OverlayVisibilityTask implements Runnable {

    final CamLauncherService service;
    final boolean visible;

    OverlayVisibilityTask(CamLauncherService service, boolean visible) {
        super();

        this.service = service;
        this.visible = visible;
    }

    @Override
    public final void run() {
        CamLauncherService.setCameraViewEnabled(service, visible);
    }
}
