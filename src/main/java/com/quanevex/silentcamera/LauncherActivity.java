/*
 * Shows the preferences from R.xml.preferences and keeps the launcher service running only while
 * Settings2 reports the app enabled: updateService runs once on creation and again after each
 * shared-preference change, after the cached Settings2 values have been reset.
 */
package com.quanevex.silentcamera;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.quanevex.billing.BillingController;
import com.quanevex.silentcamera.settings.Settings2;

/**
 * The settings screen. The service runs while the app is enabled.
 */
public class LauncherActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
        // Registered here and unregistered in onDestroy, so preference changes are followed only
        // while this activity exists.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        updateService();
    }

    @Override
    protected void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);

        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // The cached values are read again on their next use.
        Settings2.getInstance(getApplicationContext()).reset();
        // Runs after reset so that isAppEnabled reads the changed preference rather than a cached
        // value.
        updateService();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets the request and result codes before the base class handles the result; the
        // data intent is not passed to it.
        BillingController.onActivityResult(requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void updateService() {
        Intent service = new Intent(this, CamLauncherService.class);
        // Starting a running service creates no second instance, and stopping a stopped one has no
        // effect, so this can run on every change.
        if (Settings2.getInstance(getApplicationContext()).isAppEnabled()) {
            startService(service);
        } else {
            stopService(service);
        }
    }
}
