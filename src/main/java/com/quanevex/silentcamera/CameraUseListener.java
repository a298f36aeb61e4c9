package com.quanevex.silentcamera;

import android.content.Context;

import com.quanevex.system.monitor.CameraAvailabilityMonitor;

/**
 * Follows camera use through camera2 availability (API 21 and up).
 */
final class CameraUseListener extends CameraAvailabilityMonitor {

    final CamLauncherService service;

    CameraUseListener(CamLauncherService service, Context context) {
        super(context);

        this.service = service;
    }

    @Override
    public final void onInUseChanged(boolean inUse) {
        onCameraInUse(service, inUse);
    }

    /**
     * In use activates the service and shows the overlay. No longer in use, the active service
     * leaves that state, restores the ringer, hides the overlay and the notification, and stops if
     * idle.
     */
    static void onCameraInUse(CamLauncherService service, boolean inUse) {
        service.markCameraSeen(inUse);
        if (inUse) {
            if (!service.active) {
                service.activate();
            }
            service.updateOverlay();
        } else if (service.active) {
            service.active = false;
            service.setOrientationListening(false);
            service.updateSilentMode();
            service.updateOverlay();
            service.refreshForeground();
            service.stopIfIdle();
        }
    }
}
