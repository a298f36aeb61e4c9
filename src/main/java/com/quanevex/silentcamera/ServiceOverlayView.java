package com.quanevex.silentcamera;

import android.content.Context;

import com.quanevex.silentcamera.ui.CameraOverlayView;

/**
 * The service's camera overlay. It hides its window while the screen is portrait.
 */
final class ServiceOverlayView extends CameraOverlayView {

    ServiceOverlayView(CamLauncherService service, Context context) {
        super(context);

        this.service = service;
    }

    @Override
    public final void onPortraitHide(int w, int h, int oldWidth, int oldHeight) {
        setChildrenVisible(false);
    }
}
