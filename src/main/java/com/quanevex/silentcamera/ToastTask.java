/*
 * Holds a service and a text and, when run, shows that text as a long toast with the service as
 * context.
 */
package com.quanevex.silentcamera;

import android.widget.Toast;

/**
 * Shows a long toast from the service's handler.
 */
final class ToastTask implements Runnable {

    final CamLauncherService service;
    final String text;

    ToastTask(CamLauncherService service, String text) {
        super();

        this.service = service;
        this.text = text;
    }

    @Override
    public final void run() {
        Toast.makeText(service, text, Toast.LENGTH_LONG).show();
    }
}
