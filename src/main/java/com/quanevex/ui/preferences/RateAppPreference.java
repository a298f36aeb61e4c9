/*
 * Provides a settings row that opens the app's store page when clicked. It checks whether any
 * activity can handle a market: link and disables itself at construction when none can. It checks
 * again on each click, then either posts a RateAppRunnable to do the launch or shows a toast.
 */
package com.quanevex.ui.preferences;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.Toast;

public class RateAppPreference extends Preference implements Preference.OnPreferenceClickListener {

    public RateAppPreference(final Context context) {
        super(context);
        initPreference();
    }

    public RateAppPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initPreference();
    }


    private void initPreference() {
        // The preference handles its own clicks through onPreferenceClick.
        this.setOnPreferenceClickListener(this);

        if (!isMarketAvailable()) {
            this.setEnabled(false);
        }
    }

    private boolean isMarketAvailable() {
        final Context context = this.getContext();
        final boolean isAvailable;

        final Intent marketIntent = new Intent();
        marketIntent.setAction(Intent.ACTION_VIEW);
        // This search URI is only a probe for a handler of the market scheme; nothing is launched
        // with it.
        marketIntent.setData(Uri.parse("market://search?q=foo"));
        // MATCH_DEFAULT_ONLY counts only activities that accept the default category, the ones an
        // implicit startActivity could pick.
        if (context.getPackageManager().queryIntentActivities(marketIntent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            isAvailable = true;
        } else {
            isAvailable = false;
        }

        return isAvailable;
    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Checked again at click time because installed apps can change after the preference was
        // built.
        if (isMarketAvailable()) {
            final Handler handler = new Handler();
            // Posting to a Handler on the current thread's looper runs the launch after this click
            // callback returns.
            handler.post(new RateAppRunnable(this));
        } else {
            Toast.makeText(this.getContext(), "Failed to start rate dialog", Toast.LENGTH_LONG).show();
        }

        // Returning true marks the click as handled in both branches.
        return true;
    }

}
