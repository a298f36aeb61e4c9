package com.quanevex.silentcamera;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.quanevex.system.monitor.TopActivityObserver;

/**
 * Follows camera use from top-activity changes (below API 21): the camera is in use while the top
 * activity belongs to another package that handles the still-image camera intent.
 */
final class ForegroundAppMonitor extends TopActivityObserver {

    final CamLauncherService service;

    ForegroundAppMonitor(CamLauncherService service, Context context) {
        super(context);

        this.service = service;
    }

    @Override
    public final void onTopActivityChanged(String className, String packageName, boolean isOwnApp) {
        // The first call comes from the base constructor, before service is set.
        if (service != null) {
            Intent camera = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).setPackage(packageName);
            CameraUseListener.onCameraInUse(service, !isOwnApp
                    && !service.getPackageManager().queryIntentActivities(camera, 0).isEmpty());
        }
    }
}
