/*
 * Opens the store listing for the app that owns the preference's context, trying the market: URI
 * first and the web URL only when that launch reports failure.
 */
package com.quanevex.ui.preferences;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quanevex.system.monitor.ActivityLauncher;

final class RateAppRunnable implements Runnable {

    final RateAppPreference preference;

    RateAppRunnable(final RateAppPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void run() {
        final Context context = this.preference.getContext();
        // Package name of the running app, so the listing shown is this app's own.
        final String packageName = context.getApplicationInfo().packageName;
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the launch work from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Try marketUri
        final Uri marketUri = Uri.parse("market://details?id=" + packageName);
        intent.setData(marketUri);
        // A false result from the launcher triggers the web fallback below.
        if (!ActivityLauncher.startActivitySafely(context, intent)) {
            // Try generic url
            final Uri genericUri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
            // Reuses the same intent, so the action and the NEW_TASK flag carry over.
            intent.setData(genericUri);

            // If neither URI worked do nothing
            ActivityLauncher.startActivitySafely(context, intent);
        }
    }
}
