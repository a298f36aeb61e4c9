package com.quanevex.system.ui;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.bl;
import android.support.v4.app.cy;

import com.quanevex.silentcamera.R;

/**
 * Builds a minimum-priority notification that opens the given activity with a synthetic back stack.
 */
public class NotificationFactory {

    protected int iconRes = R.drawable.notification_icon;

    protected Class<? extends Activity> activityClass;

    private boolean enabled = true;

    public NotificationFactory(Class<? extends Activity> activityClass) {
        this.activityClass = activityClass;
    }

    public final Notification create(Context context) {
        bl builder = new bl(context);
        builder.j = Notification.PRIORITY_MIN;

        // An iconRes of 0 is skipped, so subclasses can clear it to leave the builder's icon
        // unset.
        if (iconRes != 0) {
            builder.a(iconRes);
        }

        if (activityClass != null) {
            Intent intent = new Intent(context, activityClass);

            // The stack builder object will contain an artificial back stack for the started Activity, thus navigating backward from the Activity leads out of your application to the Home screen.
            cy stackBuilder = cy.a(context);
            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.a(new ComponentName(stackBuilder.c, activityClass));
            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.a(intent);

            // intents[0] below needs at least one entry, so an empty stack fails here with the
            // TaskStackBuilder message.
            if (stackBuilder.b.isEmpty()) {
                throw new IllegalStateException(
                        "No intents added to TaskStackBuilder; cannot getPendingIntent");
            }
            Intent[] intents = stackBuilder.b
                    .toArray(new Intent[stackBuilder.b.size()]);
            // The root intent is copied before flags are added, so the stored one is unchanged.
            // NEW_TASK with CLEAR_TASK replaces any existing task, and TASK_ON_HOME puts Home
            // behind it, so Back leaves the app.
            intents[0] = new Intent(intents[0])
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_TASK_ON_HOME);

            // Creates a PendingIntent for the whole back stack
            PendingIntent pendingIntent = cy.a.a(stackBuilder.c, intents);

            // Sets the PendingIntent into the Notification Builder
            builder.d = pendingIntent;
        }

        // Runs after the defaults, so a subclass can override priority, icon and content intent.
        // Its return value is ignored.
        configure(builder);

        // A null result makes refreshForeground leave foreground mode.
        return !enabled ? null : builder.a();
    }

    public boolean configure(bl builder) {
        return true;
    }
}
