package com.quanevex.system.ui;

/**
 * Builds the notification at creation but does not enter foreground mode; refreshForeground does
 * that.
 */
public abstract class AutoForegroundService extends ForegroundService {

    /**
     * After starting up (in onCreate), prepares the notification.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        updateNotification();
    }
}
