package com.quanevex.silentcamera;

/**
 * Follows a ringer change: the notification stays in the foreground while the ringer is held
 * silent and is removed after.
 */
final class ForegroundRefreshTask implements Runnable {

    final CamLauncherService service;

    ForegroundRefreshTask(CamLauncherService service, boolean silent) {
        super();

        this.service = service;
    }

    @Override
    public final void run() {
        service.refreshForeground();
    }
}
