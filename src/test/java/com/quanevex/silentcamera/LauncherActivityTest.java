/*
 * Robolectric tests of LauncherActivity, the settings screen, that build it from a home-screen
 * launch intent and act on it through its ListView as a user would. Each test then checks the
 * effects in Settings2, in default shared preferences, in the services and activities the
 * application shadow records as started or stopped, in the latest alert dialog and in the latest
 * toast. The rate-row tests register a fake store activity with the shadow package manager before
 * the screen is started. The last test shows that the row's enabled state is set when the screen
 * starts.
 */
package com.quanevex.silentcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;

import com.quanevex.Singletons;
import com.quanevex.silentcamera.settings.Settings2;
import com.quanevex.ui.preferences.ListPreferenceShowSummary;
import com.quanevex.ui.preferences.SwitchAwareCheckBoxPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("deprecation")
public class LauncherActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    private LauncherActivity start() {
        // The explicit MAIN plus LAUNCHER intent matches a tap on the launcher icon. setup() takes
        // the activity through create, start, resume and visible. Each call gives a fresh
        // activity, while state such as Settings2 carries over between calls.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LauncherActivity.class.getName());
        return Robolectric.buildActivity(LauncherActivity.class, main).setup().get();
    }

    /** Clicks a row as the user does, through the screen's list. */
    private static void click(LauncherActivity activity, String title) {
        // Rows are found by exact title text, so a renamed string makes the helper fail with "No
        // row"; a row with a null title throws NullPointerException here.
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference row = (Preference) list.getAdapter().getItem(i);
            if (title.equals(row.getTitle().toString())) {
                // performItemClick needs a view for the row, so one is built from the adapter;
                // position and id are both i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                // Runs the main looper's pending tasks so that what the click posts, such as a
                // dialog or a service stop, has happened before the caller asserts.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("No row " + title);
    }

    /**
     * The start: prints each row as the screen shows it and whether the service runs.
     */
    @Test
    public void startShowsTheSettingsAndRunsTheService() {
        LauncherActivity activity = start();
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row's view as the list would on screen before its title, summary and
            // enabled state are printed.
            list.getAdapter().getView(i, null, list);
            Preference row = (Preference) list.getAdapter().getItem(i);
            System.out.println("row: " + row.getTitle() + " | " + row.getSummary()
                    + " | " + (row.isEnabled() ? "enabled" : "disabled"));
        }
        // The shadow only records a service start, so the test builds the service from that intent
        // itself and runs onStartCommand with flags 0 and start id 1; not having called stopSelf
        // counts as running.
        Intent started = shadowOf(app).getNextStartedService();
        CamLauncherService service = Robolectric.buildService(CamLauncherService.class, started)
                .create().startCommand(0, 1).get();
        boolean running = !shadowOf(service).isStoppedBySelf();
        System.out.println("CamLauncherService running: " + running);

        // The screen has exactly nine rows; adding or removing a preference changes this count.
        assertEquals(9, list.getAdapter().getCount());
        assertTrue(running);

        // Turning the top switch off must both clear the enabled flag and stop the service.
        click(activity, "Camera launcher on");
        assertFalse(Settings2.getInstance(app).isAppEnabled());
        assertEquals(CamLauncherService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());

        // Opening the screen again turns the app back on.
        start();
        // The new activity from start() re-enables the app and starts the service again, so
        // opening the screen alone switches it back on.
        assertTrue(Settings2.getInstance(app).isAppEnabled());
        assertEquals(CamLauncherService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void listRowsShowTheChosenEntry() {
        LauncherActivity activity = start();
        // With no stored value the summary shows the default entry, "3 seconds".
        ListPreferenceShowSummary launchTime = (ListPreferenceShowSummary) activity.findPreference("launchTimePref");
        assertEquals("3 seconds", launchTime.getSummary().toString());

        click(activity, "Launch time");
        // Picks the dialog's fourth item (index 3), which the test expects to be "5 seconds",
        // stored as 5000 in Settings2, so getLaunchTime is in milliseconds.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5 seconds", launchTime.getSummary().toString());
        assertEquals(5000, Settings2.getInstance(app).getLaunchTime());
    }

    @Test
    public void switchAndCheckBoxStayInSync() {
        LauncherActivity activity = start();
        SwitchAwareCheckBoxPreference silence =
                (SwitchAwareCheckBoxPreference) activity.findPreference("cameraSilencePref");
        // One click must turn the preference off in three places at once: the preference object,
        // default shared preferences and the row's switch widget.
        click(activity, "Silence the ringer");

        assertFalse(silence.isChecked());
        // The default of true means a missing key also fails this check, so the value must
        // actually be written as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("cameraSilencePref", true));
        ListView list = activity.getListView();
        // Position 4 is taken to be the silence row; a fresh view is built so it shows the stored
        // state rather than an old binding.
        View row = list.getAdapter().getView(4, null, list);
        assertFalse(((Checkable) row.findViewById(android.R.id.switch_widget)).isChecked());
    }

    private Intent view(String uri) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
    }

    private void handle(String uri) {
        // Registers a made-up store activity as a handler for VIEW on the given URI; its package
        // name is what removeResolveInfosForIntent uses later to take it away.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.example.store";
        store.activityInfo.name = "com.example.store.Details";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(view(uri), store);
    }

    /**
     * Only the screen's direct children are searched, not rows nested in categories; unlike click,
     * this reads the preference hierarchy rather than the list.
     */
    private static Preference row(LauncherActivity activity, String title) {
        PreferenceScreen screen = activity.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            if (title.equals(screen.getPreference(i).getTitle().toString())) {
                return screen.getPreference(i);
            }
        }
        throw new AssertionError("No row " + title);
    }

    @Test
    public void rateRowOpensTheStoreListingOrElseTheWebPage() {
        handle("market://search?q=foo");
        handle("market://details?id=com.quanevex.silentcamera");
        handle("https://play.google.com/store/apps/details?id=com.quanevex.silentcamera");
        // With activity checking on, starting an activity fails when nothing resolves the intent,
        // so the assertions also prove the chosen URI has a handler.
        shadowOf(app).checkActivities(true);
        LauncherActivity activity = start();
        // With both handlers present, the market details link is chosen over the web page.
        click(activity, "Rate this app");
        assertEquals("market://details?id=com.quanevex.silentcamera",
                shadowOf(app).getNextStartedActivity().getDataString());

        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                view("market://details?id=com.quanevex.silentcamera"), "com.example.store");
        // Once the market details handler is gone, the same click falls back to the store's web
        // page.
        click(activity, "Rate this app");
        assertEquals("https://play.google.com/store/apps/details?id=com.quanevex.silentcamera",
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateRowDisabledWithoutStoreAndToastsWhenTheStoreWentAway() {
        // With no handler for the market search URI, the rate row starts disabled.
        assertFalse(row(start(), "Rate this app").isEnabled());

        handle("market://search?q=foo");
        LauncherActivity activity = start();
        // A handler for the search URI alone is enough to enable the row.
        assertTrue(row(activity, "Rate this app").isEnabled());
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(view("market://search?q=foo"), "com.example.store");
        // The handler is removed after the screen has started, so the row is still enabled; the
        // click must show the toast and start nothing.
        click(activity, "Rate this app");
        assertEquals("Failed to start rate dialog", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
