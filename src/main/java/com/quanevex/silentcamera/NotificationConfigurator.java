package com.quanevex.silentcamera;

import android.app.Activity;

import com.quanevex.system.ui.NotificationFactory;

/**
 * The service's ongoing notification, which opens the given activity.
 */
final class NotificationConfigurator extends NotificationFactory {

    NotificationConfigurator(CamLauncherService service, Class<? extends Activity> activityClass) {
        super(activityClass);
    }
}
