/*
 * Receives intents for the action given to the constructor and, on each one, calls the service's
 * static markUnlocked with the service it was built with.
 */
package com.quanevex.silentcamera;

import android.content.Intent;

import com.quanevex.system.monitor.IntentReceiver;

/**
 * Marks the service unlocked on each activity event.
 */
final class ActivityEventHandler extends IntentReceiver {

    final CamLauncherService service;

    ActivityEventHandler(CamLauncherService service, String action) {
        super(action);

        this.service = service;
    }

    @Override
    public final void onIntentReceived(Intent intent) {
        CamLauncherService.markUnlocked(service);
    }
}
