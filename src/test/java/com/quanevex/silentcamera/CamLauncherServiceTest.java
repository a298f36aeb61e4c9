/*
 * Exercises CamLauncherService through the broadcasts, sensor events, camera availability changes
 * and top-task reports that drive it. The inherited helpers create or launch the service, advance
 * the clock, idle the looper and send broadcasts. Assertions read the service's own fields
 * (active, savedVolume, proximityCovered, unlocked, cameraState) along with the ringer mode,
 * started activities and services, the foreground notification and the stop state. It also covers
 * the polling observer and its timer task, the hotkey and auto-launch paths through
 * HideLockActivity, the ringer restore rules, and the time-weighted smoothing of
 * SmoothedSensorListener.
 */
package com.quanevex.silentcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.view.View;

import com.quanevex.silentcamera.ui.CameraLaunchActivity;
import com.quanevex.system.monitor.SmoothedSensorListener;
import com.quanevex.system.monitor.TopActivityObserver;
import com.quanevex.system.monitor.TopActivityTimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

public class CamLauncherServiceTest extends ServiceTestCase {

    private String nextStartedActivity() {
        Intent started = shadowOf(app).getNextStartedActivity();
        // Gives the class name of the next started activity, or its action if it was started by an
        // implicit intent, and null when none is left. Each call consumes one entry.
        return started == null ? null
                : started.getComponent() != null ? started.getComponent().getClassName() : started.getAction();
    }

    private CameraManager cameraManager() {
        return (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
    }

    @Test
    public void launcherEntryLaunchesCameraSilencedWithOverlayAndNotification() {
        Robolectric.buildActivity(CameraLaunchActivity.class).setup();
        // Advancing 100 ms lets whatever the activity scheduled run before the started service is
        // read.
        advance(100);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LAUNCH, start.getAction());

        CamLauncherService service = Robolectric.buildService(CamLauncherService.class, start)
                .create().startCommand(0, 1).get();
        idle();

        // A launch opens the still-image camera by action, silences the ringer and shows the
        // overlay. It also goes to the foreground with a notification that opens LauncherActivity.
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, nextStartedActivity());
        assertTrue(service.active);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(View.VISIBLE, service.cameraView.getVisibility());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void launchWithoutCameraAppToastsAndStaysInactive() {
        // With activity checking on, an implicit intent that nothing resolves makes the start
        // fail; the service reports this with a toast and stays inactive.
        shadowOf(app).checkActivities(true);
        CamLauncherService service = launch();

        assertEquals("Camera launch not supported?", ShadowToast.getTextOfLatestToast());
        assertFalse(service.active);
    }

    @Test
    public void cameraClosingRestoresRingerAndHidesOverlayAndNotification() {
        ServiceController<CamLauncherService> controller =
                Robolectric.buildService(CamLauncherService.class, new Intent(LAUNCH)).create().startCommand(0, 1);
        // A second start command repeats the LAUNCH intent, so two launches have run before the
        // destroy check below.
        CamLauncherService service = controller.startCommand(0, 2).get();
        idle();
        // Adding and then removing camera 0 reports it unavailable, as when the camera app opens
        // it, and the service stays active.
        shadowOf(cameraManager()).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        shadowOf(cameraManager()).removeCamera("0");
        idle();
        assertTrue(service.active);

        // Camera 0 becoming available again ends the session: the ringer is back to normal, the
        // overlay is hidden and the foreground is stopped.
        shadowOf(cameraManager()).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        idle();

        assertFalse(service.active);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(View.INVISIBLE, service.cameraView.getVisibility());
        assertTrue(shadowOf(service).isForegroundStopped());
        // The camera was seen just now, so the service keeps running for a while.
        assertFalse(shadowOf(service).isStoppedBySelf());

        // No availability callback of either launch outlives the service.
        controller.destroy();
        // After destroy, another unavailable report reaches nothing, which the unchanged normal
        // ringer shows.
        shadowOf(cameraManager()).removeCamera("0");
        idle();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void topActivityPollerFollowsCameraApp() {
        // Resolves the still-image camera action to com.example.camera, so the monitor can
        // recognise that package as the camera app.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA).setPackage("com.example.camera"), camera);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activityManager).setTasks(task("com.example.camera", "com.example.camera.Camera"));
        CamLauncherService service = create();

        // Its first check runs in the base constructor, before the monitor knows its service.
        ForegroundAppMonitor monitor = new ForegroundAppMonitor(service, service);
        assertFalse(service.active);

        // Any activity in the camera package counts, here Video rather than the resolved Camera
        // class.
        shadowOf(activityManager).setTasks(task("com.example.camera", "com.example.camera.Video"));
        monitor.checkTopActivity(false);
        assertTrue(service.active);

        // With this app's own LauncherActivity on top, the service goes inactive.
        shadowOf(activityManager).setTasks(task(app.getPackageName(), LauncherActivity.class.getName()));
        monitor.checkTopActivity(false);
        assertFalse(service.active);
    }

    @Test
    public void pollerTimerStopsAfterMaxTimeUnlessTheOwnerKeepsChecking() {
        CamLauncherService service = create();
        TopActivityObserver poller = new ForegroundAppMonitor(service, service);
        TopActivityObserver keepsChecking = new TopActivityObserver(app) {
            @Override
            public void onTopActivityChanged(String className, String packageName, boolean isOwnApp) {
            }

            @Override
            public boolean shouldKeepChecking() {
                return true;
            }
        };
        // Both observers get a timer, a 60 s maxTime and a fresh lastCheckUptime, and within
        // maxTime one run of the task leaves each timer in place.
        for (TopActivityObserver observer : new TopActivityObserver[] {poller, keepsChecking}) {
            observer.timer = new Timer();
            observer.maxTime = 60000;
            observer.lastCheckUptime = SystemClock.uptimeMillis();
            new TopActivityTimerTask(observer).run();
            assertNotNull(observer.timer);
        }

        // After 60 s with no new check, the task nulls the monitor's timer but keeps the timer
        // whose owner returns true from shouldKeepChecking. stopTimer then ends that Timer so its
        // thread does not outlive the test.
        advance(60000);
        new TopActivityTimerTask(poller).run();
        new TopActivityTimerTask(keepsChecking).run();
        assertNull(poller.timer);
        assertNotNull(keepsChecking.timer);
        keepsChecking.stopTimer();
    }

    private static List<ActivityManager.RunningTaskInfo> task(String packageName, String className) {
        // Builds the single running task whose top activity the ActivityManager shadow reports.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, className);
        return Collections.singletonList(task);
    }

    @Test
    public void cameraButtonLaunchesThroughHideLockActivity() {
        create();
        // The camera button leads to the hideLock broadcast, the second one sent, and to
        // HideLockActivity being started.
        broadcast(new Intent("android.intent.action.CAMERA_BUTTON"));

        assertEquals("com.quanevex.hideLock", shadowOf(app).getBroadcastIntents().get(1).getAction());
        Intent hideLock = shadowOf(app).getNextStartedActivity();
        assertEquals(HideLockActivity.class.getName(), hideLock.getComponent().getClassName());

        // The LAUNCH service starts only after the activity's window gains focus.
        Robolectric.buildActivity(HideLockActivity.class, hideLock).setup().windowFocusChanged(true);
        assertEquals(LAUNCH, shadowOf(app).getNextStartedService().getAction());
    }

    private Intent volumeChange(int volume, int previous) {
        // Builds the broadcast VolumeReceiver reads: ring stream, new volume and previous volume.
        return new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_RING)
                .putExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", volume)
                .putExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", previous);
    }

    @Test
    public void volumeHotkeyUndoesTheStepAndLaunchesOnce() {
        // Hotkey type 1 is the volume hotkey used in this test.
        pref("hotkeyTypePref", "1");
        CamLauncherService service = create();
        audio.setStreamVolume(AudioManager.STREAM_RING, 4, 0);

        // A step down from 5 to 4 is undone, so the ring volume reads 5 again. savedVolume goes
        // back to -1 and HideLockActivity starts.
        broadcast(volumeChange(4, 5));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(-1, service.savedVolume);
        assertEquals(HideLockActivity.class.getName(), nextStartedActivity());

        // The change that the undo makes launches nothing.
        broadcast(volumeChange(5, 4));
        assertNull(nextStartedActivity());
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
    }

    @Test
    public void landscapeAtScreenOnCountsDownAndLaunches() {
        // Arming in landscape sets startTime and launchStartTime and shows the overlay.
        CamLauncherService service = armInLandscape();
        assertNotEquals(0, service.cameraState.startTime);
        assertNotEquals(0, service.cameraState.launchStartTime);
        assertEquals(View.VISIBLE, service.cameraView.getVisibility());
        // At 1500 ms the 3000 ms countdown is half done, so fadeProgress is 0.5 and nothing has
        // launched. Sensor events drive the update, hence the tilt after each advance.
        advance(1500);
        tilt(9.8f, 0, 1);
        assertEquals(0.5f, service.cameraState.fadeProgress, 0.01f);
        assertNull(nextStartedActivity());

        // At 3000 ms the countdown completes: startTime goes back to 0 and HideLockActivity
        // starts.
        advance(1500);
        tilt(9.8f, 0, 1);
        assertEquals(0, service.cameraState.startTime);
        assertEquals(HideLockActivity.class.getName(), nextStartedActivity());
    }

    @Test
    public void leavingLandscapeCancelsTheCountdown() {
        CamLauncherService service = armInLandscape();
        advance(1000);

        // Gravity along y reads as portrait. The countdown fields clear, the orientation listener
        // is removed and the overlay hides, so nothing launches even 3 s later.
        tilt(0, 9.8f, 1);
        assertEquals(0, service.cameraState.startTime);
        assertEquals(0, service.cameraState.launchStartTime);
        assertEquals(0, service.cameraState.fadeProgress, 0);
        for (Object listener : shadowOf(sensors).getListeners()) {
            assertFalse(listener instanceof OrientationListener);
        }
        assertEquals(View.INVISIBLE, service.cameraView.getVisibility());
        advance(3000);
        assertNull(nextStartedActivity());
    }

    @Test
    public void callChargingOrRecentKeyKeepAutoLaunchFromArming() {
        // Under hotkey type 2, an active call, a plugged charger or a volume key just pressed each
        // keep screen-on from arming. Once the key is 2000 ms in the past, with no call or
        // charging, screen-on sets startTime.
        pref("hotkeyTypePref", "2");
        CamLauncherService service = create();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(0, service.cameraState.startTime);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

        // The plugged extra 1 means charging, and 0 clears it before the next case.
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 1));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(0, service.cameraState.startTime);
        broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 0));

        broadcast(volumeChange(4, 5));
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(0, service.cameraState.startTime);

        advance(2000);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertNotEquals(0, service.cameraState.startTime);
    }

    @Test
    public void proximityAndActivityEventSetTheServiceFlags() {
        CamLauncherService service = create();
        // A proximity reading of 0 sets proximityCovered, and 5 clears it.
        sense(proximity, 0);
        assertTrue(service.proximityCovered);
        sense(proximity, 5);
        assertFalse(service.proximityCovered);

        // The activityEvent broadcast marks the device unlocked.
        broadcast(new Intent("com.quanevex.activityEvent"));
        assertTrue(service.unlocked);
    }

    @Test
    public void screenOffRestoresRingerAndStopsWhenIdleButNotWithHotkey() {
        // After a launch, screen off restores the ringer but the service keeps running. An idle
        // service stops itself, while one with the volume hotkey keeps running.
        CamLauncherService launched = launch();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertFalse(shadowOf(launched).isStoppedBySelf());

        CamLauncherService idle = create();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(shadowOf(idle).isStoppedBySelf());

        pref("hotkeyTypePref", "1");
        CamLauncherService hotkey = create();
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(shadowOf(hotkey).isStoppedBySelf());
    }

    @Test
    public void destroyRestoresRingerAndUnregistersReceivers() {
        ServiceController<CamLauncherService> controller =
                Robolectric.buildService(CamLauncherService.class, new Intent(LAUNCH)).create().startCommand(0, 1);
        idle();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        // Destroy must restore the ringer and leave no receiver or sensor listener registered.
        controller.destroy();
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void ringerIsLeftAloneWhenAlreadySilentChangedByUserOrPreferenceOff() {
        // Covers three cases. Already silent at launch: nothing is silenced and the ringer stays
        // silent. Switched to vibrate during the session: destroy keeps vibrate. cameraSilencePref
        // off: launch never silences.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        CamLauncherService service = launch();
        assertFalse(service.isRingerSilenced());
        service.onDestroy();
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        service = launch();
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        service.onDestroy();
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        pref("cameraSilencePref", false);
        service = launch();
        assertTrue(service.active);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void lowPassFilterSmoothsByElapsedTime() {
        final List<Float> xs = new ArrayList<Float>();
        // Each tilt delivers one accelerometer reading, and onSmoothedValues receives the filtered
        // x, y and z.
        SmoothedSensorListener listener = new SmoothedSensorListener(app) {
            @Override
            public void onSmoothedValues(float x, float y, float z) {
                xs.add(x);
            }
        };
        listener.startListening();
        tilt(10, 0, 0);
        advance(25);
        tilt(0, 0, 0);
        advance(100);
        tilt(0, 0, 0);
        advance(1000);
        tilt(4, 0, 0);

        // The first value is taken raw, 25 ms weighs the old value 0.85, 100 ms 0.85^4, and a gap
        // over 20 periods takes the new value raw again.
        assertEquals(10f, xs.get(0), 0.001f);
        // 10 × 0.85 + 0 × 0.15 = 8.5.
        assertEquals(8.5f, xs.get(1), 0.001f);
        // 100 ms is four 25 ms periods, so the 0.85 weight applies four times to 8.5 against new
        // readings of 0.
        assertEquals(8.5f * (float) Math.pow(0.85, 4), xs.get(2), 0.001f);
        // 1000 ms is 40 periods, above 20, so the filter restarts from the raw 4.
        assertEquals(4f, xs.get(3), 0.001f);
    }
}
