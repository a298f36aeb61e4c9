package com.quanevex.silentcamera;

/**
 * Follows a ringer change: the notification stays in the foreground while the ringer is held
 * silent and is removed after.
 */
final class VisibilityTask implements Runnable {

    final CamLauncherService service;

    VisibilityTask(CamLauncherService service, boolean silent) {
        super();

        this.service = service;
    }

    @Override
    public final void run() {
        service.refreshForeground();
    }
}
