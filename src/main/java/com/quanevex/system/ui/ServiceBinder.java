/*
 * Binder handed to bound clients, carrying a reference to the service.
 */
package com.quanevex.system.ui;

import android.os.Binder;

public final class ServiceBinder extends Binder {

    final ForegroundService service;

    public ServiceBinder(ForegroundService service) {
        this.service = service;
    }
}
