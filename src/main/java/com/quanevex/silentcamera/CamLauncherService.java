/*
 * A background overlay service that launches the device's still-image camera and silences the
 * ringer while the camera is active on an unlocked device, when the silence preference allows.
 * onCreate registers phone, battery, volume, camera-button, new-picture and activity-event
 * receivers. It picks a camera-use monitor by API level: a CameraManager availability callback
 * from API 21, and a timer polling the top activity below that. launchCamera starts the camera,
 * marks it seen, activates the service and restarts polling. Screen-off restores the ringer and
 * may stop the service when idle.
 */
package com.quanevex.silentcamera;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quanevex.billing.BillingController;
import com.quanevex.billing.BillingFactory;
import com.quanevex.debug.DebugUtil;
import com.quanevex.silentcamera.settings.CameraState;
import com.quanevex.silentcamera.settings.Settings2;
import com.quanevex.silentcamera.ui.CameraOverlayView;
import com.quanevex.system.monitor.BatteryMonitor;
import com.quanevex.system.monitor.CameraAvailabilityCallback;
import com.quanevex.system.monitor.CameraAvailabilityMonitor;
import com.quanevex.system.monitor.CameraButtonReceiver;
import com.quanevex.system.monitor.CameraPictureReceiver;
import com.quanevex.system.monitor.IntentReceiver;
import com.quanevex.system.monitor.InstallUtils;
import com.quanevex.system.monitor.KeyguardUtils;
import com.quanevex.system.monitor.PhoneCallMonitor;
import com.quanevex.system.monitor.ProximitySensorListener;
import com.quanevex.system.monitor.RatePrefs;
import com.quanevex.system.monitor.ScreenState;
import com.quanevex.system.monitor.SmoothedSensorListener;
import com.quanevex.system.monitor.TopActivityObserver;
import com.quanevex.system.monitor.TopActivityTimerTask;
import com.quanevex.system.monitor.VolumeReceiver;
import com.quanevex.system.ui.overlay.OverlayService;
import com.quanevex.system.ui.overlay.OverlayView;

import java.util.Timer;

public class CamLauncherService extends OverlayService {
    Settings2 settings;
    boolean proximityCovered;
    boolean unlocked;
    protected long lastActivityTime;
    private BatteryMonitor batteryMonitor;
    private CameraAvailabilityMonitor availabilityMonitor;
    TopActivityObserver legacyPoller;
    boolean active;
    private ProximitySensorListener proximityListener;
    private IntentReceiver activityEventReceiver;
    private SmoothedSensorListener orientationListener;
    private VolumeReceiver volumeReceiver;
    boolean launchPending;
    long lastKeyTime;
    int volumeStream;
    /**
     * -1 means there is no volume change to undo. A value of 0 or more is restored to volumeStream
     * by cancelVolumeChange and keeps the service from stopping.
     */
    int savedVolume = -1;
    String statusMessage;
    private CameraButtonReceiver cameraButtonReceiver;
    private PhoneCallMonitor phoneCallObserver;
    /**
     * Non-null only while this service has switched the ringer to silent; it holds the mode to
     * restore.
     */
    private Integer previousRingerMode = null;
    private boolean autoLaunchEnabled = true;
    protected int launchCount;
    private CameraPictureReceiver newPictureReceiver;
    CameraState cameraState = CameraState.getInstance();
    private BillingController billingController;
    private boolean cameraLaunching;
    CameraOverlayView cameraView;
    private static CamLauncherService instance;

    /**
     * From API 21 only the availability callback is re-registered, and intervalMs and maxTime are
     * not used. Below API 21 the top-activity timer fires at once and then every intervalMs, with
     * maxTime stored on the poller. Both paths record the start time in uptime milliseconds.
     */
    private void startPolling(int intervalMs, int maxTime) {
        if (availabilityMonitor != null) {
            if (Build.VERSION.SDK_INT >= 21) {
                // The old callback is unregistered first, so repeated calls leave only one.
                availabilityMonitor.stop();
                // A null handler makes CameraManager deliver callbacks on the calling thread's
                // looper.
                availabilityMonitor.cameraManager.registerAvailabilityCallback(
                        (CameraManager.AvailabilityCallback) (availabilityMonitor.availabilityCallback = new CameraAvailabilityCallback(availabilityMonitor)),
                        null);
            }
            availabilityMonitor.lastCallbackTime = SystemClock.uptimeMillis();
        }
        if (legacyPoller != null) {
            legacyPoller.stopTimer();
            legacyPoller.timer = new Timer();
            legacyPoller.timer.schedule(new TopActivityTimerTask(legacyPoller), 0L, intervalMs);
            legacyPoller.lastCheckUptime = SystemClock.uptimeMillis();
            legacyPoller.maxTime = maxTime;
        }
    }

    static boolean markUnlocked(CamLauncherService service) {
        service.unlocked = true;
        return true;
    }

    static long currentTime() {
        return System.currentTimeMillis();
    }

    /**
     * Showing the view also re-reads the debug flag through DebugUtil.init before the overlays are
     * made visible.
     */
    static void setCameraViewEnabled(CamLauncherService service, boolean enabled) {
        if (service.cameraView != null) {
            service.cameraView.setViewEnabled(enabled);
        }
        if (enabled) {
            DebugUtil.init(service);
            service.setOverlaysVisible(true);
        } else {
            service.setOverlaysVisible(false);
        }
    }

    void setOrientationListening(boolean enable) {
        if (orientationListener != null) {
            if (enable) {
                orientationListener.startListening();
            } else {
                // Stopping resets the view tilt to zero, so cameraView must already exist whenever
                // orientationListener does.
                orientationListener.stopListening();
                cameraView.setTilt(0, 0, 0);
            }
        }
    }

    /**
     * Example: with the ringer at NORMAL, setSilent(true) saves NORMAL and switches to SILENT. A
     * later setSilent(false) restores NORMAL only if the ringer is still SILENT, so a mode the
     * user picked in between, such as VIBRATE, is kept.
     */
    private void setSilent(final boolean silent) {
        uiHandler.post(new OverlayVisibilityTask(this, silent));

        // With cameraSilencePref off, a silence request only clears the view's silent flag and
        // leaves the ringer alone. An unsilence request still goes on to restore any saved mode.
        if (silent
                && !PreferenceManager.getDefaultSharedPreferences(
                settings.context).getBoolean("cameraSilencePref", true)) {
            cameraView.setSilentMode(false);
        } else {

            AudioManager audio = ((AudioManager) getSystemService(Context.AUDIO_SERVICE));

            if (silent) {

                // A saved mode means this service has already silenced the ringer, so repeated
                // calls do not overwrite the mode to restore.
                if (previousRingerMode == null) {
                    cameraView.setSilentMode(true);

                    previousRingerMode = audio.getRingerMode();

                    // A ringer that was already silent is not saved, so it is never restored and
                    // isRingerSilenced stays false.
                    if (previousRingerMode == AudioManager.RINGER_MODE_SILENT) {
                        previousRingerMode = null;
                        updateNotification();
                    } else {
                        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
                        updateNotification();
                        postRingerUpdate(true);
                    }
                }
            } else {
                cameraView.setSilentMode(false);
                if (previousRingerMode != null) {
                    int ringerMode = audio.getRingerMode();
                    if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                        audio.setRingerMode(previousRingerMode);
                        postRingerUpdate(false);
                    }
                    previousRingerMode = null;
                    updateNotification();
                }
            }
        }
    }

    /**
     * Restores the stream volume saved before a change, then resets the -1 marker so the restore
     * runs once per saved value.
     */
    static void cancelVolumeChange(CamLauncherService service) {
        if (service.savedVolume >= 0) {
            ((AudioManager) service.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(
                    service.volumeStream, service.savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            service.savedVolume = -1;
        }
    }

    private void postRingerUpdate(boolean silent) {
        uiHandler.post(new ForegroundRefreshTask(this, silent));
    }

    /**
     * Keeps running while active, while the camera is in use or was used within the last minute,
     * while a volume change awaits undoing, or while a hotkey type other than "0" is set. Returns
     * true when it called stopSelf.
     */
    final boolean stopIfIdle() {
        boolean keepRunning = active
                || cameraSeenRecently()
                || savedVolume >= 0
                || !settings.getHotkeyType().equals("0");

        if (!keepRunning) {
            stopSelf();
        }

        return !keepRunning;
    }

    /**
     * onCreate creates only one of the two monitors, chosen by API level, and this passes false to
     * whichever one exists.
     */
    final void stopPolling() {
        if (availabilityMonitor != null) {
            availabilityMonitor.updateInUse(false);
        }
        if (legacyPoller != null) {
            legacyPoller.checkTopActivity(false);
        }
    }

    /**
     * If the service is not active, HideLockActivity is started, and it comes back to
     * onStartCommand with the LaunchCamera action once it has focus.
     */
    static void hideLockScreen(CamLauncherService service) {
        service.sendHideLockBroadcast();
        if (!service.active) {
            Intent intent = new Intent(service, HideLockActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION
                    | Intent.FLAG_FROM_BACKGROUND);
            service.startActivity(intent);
        }
    }

    /**
     * Silencing goes through updateSilentMode, so it only happens while the device is not locked.
     */
    final void activate() {
        active = true;

        if (settings.hasRotationIndicator()) {
            setOrientationListening(true);
        }
        updateSilentMode();
    }

    /**
     * Declines while active, while an auto-launch is already stamped in cameraState, while a
     * launch is pending on an unlocked device, within 2000 ms of the last key, during a ringing or
     * ongoing call, and while batteryMonitor.plugged is above 0. Example: a key at 10000 ms and
     * this call at 11500 ms give 1500 < 2000, so nothing starts.
     */
    final boolean tryAutoLaunch() {
        boolean launched;

        if (!active
                && cameraState.startTime == 0
                && !(launchPending && unlocked)
                && !((lastKeyTime != 0) && (System.currentTimeMillis()
                - lastKeyTime < 2000))
                && !((phoneCallObserver != null) && ((phoneCallObserver
                .getCallState() != TelephonyManager.CALL_STATE_IDLE)))
                && !(batteryMonitor.plugged > 0)) {
            orientationListener.startListening();

            // A non-zero startTime blocks another auto-launch and makes updateOverlay report the
            // overlay as active.
            cameraState.startTime = System.currentTimeMillis();
            cameraState.counter = 0;

            updateOverlay();

            launched = true;
        } else {
            launched = false;
        }

        return launched;
    }

    /**
     * A cameraSeenSince of 0 means the camera was never seen, and since after until means it is
     * still in use. Otherwise the last use ended at cameraSeenUntil and counts if it ended at most
     * 60 whole seconds ago: 60900 ms ago truncates to 60 and counts, while 61000 ms does not.
     */
    private boolean cameraSeenRecently() {
        boolean seenRecently;

        if (cameraSeenSince == 0) {
            seenRecently = false;
        } else {
            if (cameraSeenSince > cameraSeenUntil) {
                seenRecently = true;
            } else {
                long seenAgo = (System.currentTimeMillis() - cameraSeenUntil) / 1000;
                seenRecently = seenAgo <= 60;
            }
        }

        return seenRecently;
    }

    private void stopMonitors() {
        if (availabilityMonitor != null) {
            availabilityMonitor.stop();
        }
        if (legacyPoller != null) {
            legacyPoller.stopTimer();
        }
    }

    final void updateSilentMode() {
        setSilent(active && !KeyguardUtils.isDeviceLocked(this));
    }

    final boolean isRingerSilenced() {
        return previousRingerMode != null;
    }

    /**
     * The camera intent starts in its own task. On success the camera is marked seen and the
     * service activated; on failure only a toast is posted and the service stays inactive. Either
     * way polling restarts, every second with a 60000 ms limit.
     */
    final void launchCamera() {
        if (InstallUtils.isOlderThanThreeDays(InstallUtils
                .getInstallTimeOrNow(settings.context))) {
            if (settings.lastSyncTime == 0) {
                settings.lastSyncTime = InstallUtils.getPrefLong(settings.context, "admob-click");
            }
            InstallUtils.isExpired(settings.lastSyncTime, 86400 * 4);
        }

        DebugUtil.init(this);

        sendHideLockBroadcast();

        cameraLaunching = false;

        if (PreferenceManager.getDefaultSharedPreferences(cameraView.settings.context)
                .getBoolean("cameraStartAnimationPref", true)) {
            cameraView.showStartAnimation = true;
        }

        Intent i = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        try {
            startActivity(i);

            markCameraSeen(true);

            activate();
        } catch (Exception e) {
            String msg = "Camera launch not supported?";
            uiHandler.post(new ToastTask(this, msg));

            Log.e("CamLauncherService", "Launch failed " + e.getMessage());
        }

        if (legacyPoller != null) {
            legacyPoller.topClassName = null;
            legacyPoller.topPackageName = null;
        }

        stopPolling();
        startPolling(1000, 60000);

        if (RatePrefs.getOrSetLong(this, "DlgClosedForever", 0L) == 0) {
            RatePrefs.getOrSetLong(this, "LastDlgOpen", 0L);
            RatePrefs.getOrSetLong(this, "FirstTime", System.currentTimeMillis() / 1000);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    final void sendHideLockBroadcast() {
        final Intent intent = new Intent("com.quanevex.hideLock");
        intent.putExtra("caller", "silentcamera");
        sendBroadcast(intent, null);
    }

    /**
     * The overlay counts as active during an auto-launch started by tryAutoLaunch or after
     * activate.
     */
    final boolean updateOverlay() {
        boolean enabled = cameraState.startTime != 0 || active;
        cameraView.setActive(enabled);
        return enabled;
    }

    @Override
    public final OverlayView createOverlay(Context context) {
        // The created view is kept in cameraView, which setSilent, setOrientationListening,
        // tryAutoLaunch and launchCamera dereference.
        cameraView = new ServiceOverlayView(this, context);
        return cameraView;
    }

    public final void refreshCameraView() {

        CameraOverlayView cv = cameraView;
        if (cv != null) {
            cv.fadeStartTime = System.currentTimeMillis();
            cv.postInvalidate();
        }
        if (settings.isVibrateLaunchEnabled()) {
            vibrate(30, 0, 1);
        }
    }

    /**
     * vibe3 is the pulse count. A value of 1 or less gives a single vibe1-ms pulse. Otherwise the
     * pattern is a 0 ms lead, then vibe1 on and vibe2 off for each pulse, played once: 30, 50, 2
     * gives {0, 30, 50, 30, 50}.
     */
    protected final void vibrate(final int vibe1, int vibe2, int vibe3) {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        if (vibe3 <= 1) {
            vibrator.vibrate(vibe1);
        } else {
            long[] pattern = new long[1 + vibe3 * 2];
            pattern[0] = 0;
            for (int i = 0; i < vibe3; i++) {
                pattern[1 + i * 2] = vibe1;
                pattern[1 + i * 2 + 1] = vibe2;
            }
            vibrator.vibrate(pattern, -1);
        }
    }

    @Override
    public final void onScreenState(ScreenState state, boolean initial) {
        super.onScreenState(state, initial);
        if (state.equals(ScreenState.on)) {
            startMonitoring(false);

            if (active && settings.hasRotationIndicator()) {
                setOrientationListening(true);
            }

            if (settings.getHotkeyType().equals("2")) {
                tryAutoLaunch();
            }
            if (!proximityCovered) {
                updateSilentMode();
            }
        } else if (state.equals(ScreenState.userPresent)) {
            if (!proximityCovered) {
                updateSilentMode();
            }
        } else if (state.equals(ScreenState.off)) {
            cameraView.setTilt(0, 0, 0);
            setOrientationListening(false);

            stopMonitors();

            setSilent(false);
            updateNotification();

            stopIfIdle();
        }
    }

    /**
     * Together these form a seen interval: since is stamped when use starts and until when it
     * ends, so since greater than until means use is ongoing.
     */
    private long cameraSeenSince;
    private long cameraSeenUntil;
    /**
     * Created during construction, so it posts to the looper of the thread the service is created
     * on.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Each timestamp moves only when it opens a new edge. seen(true) at 100 sets since=100, and
     * seen(false) at 150 sets until=150. Another seen(false) at 170 changes nothing. seen(true) at
     * 200 sets since=200, which marks use as ongoing again.
     */
    protected final void markCameraSeen(boolean seen) {
        long now = System.currentTimeMillis();
        if (seen) {
            if (cameraSeenSince == 0 || cameraSeenSince < cameraSeenUntil) {
                cameraSeenSince = now;
            }
        } else {
            if (cameraSeenUntil == 0 || cameraSeenUntil < cameraSeenSince) {
                cameraSeenUntil = now;
            }
        }
    }

    @Override
    public final Notification buildNotification() {
        Notification result;
        if (isRingerSilenced()) {
            NotificationConfigurator notificationConfigurator = new NotificationConfigurator(
                    this, LauncherActivity.class);
            result = notificationConfigurator.create(this);
        } else {
            Settings2.getInstance(this);
            result = null;
        }

        return result;
    }

    /**
     * Polling restarts every 2000 ms when active, forced or recently seen. The limit is 900000 ms
     * while active and 60000 ms otherwise. Returns whether polling started.
     */
    public final boolean startMonitoring(boolean force) {
        stopPolling();
        boolean started = false;

        if (active || force || cameraSeenRecently()) {
            startPolling(2000, active ? 900000 : 60000);
            started = true;
        }
        return started;
    }

    @Override
    public final void addOverlay() {
        super.addOverlay();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        billingController = BillingFactory.loadProviders(this);
        settings = Settings2.getInstance(this);

        // If the constructor throws, phoneCallObserver stays null and tryAutoLaunch skips the
        // call-state check.
        try {
            phoneCallObserver = new PhoneCallMonitor(this);
            phoneCallObserver.getTelephonyManager().listen(
                    phoneCallObserver,
                    PhoneStateListener.LISTEN_CALL_STATE);
        } catch (Exception e) {
            Log.e("CamLauncherService",
                    "Failed to register phone call observer"
                            + e.getMessage());
        }

        batteryMonitor = new BatteryMonitor();
        batteryMonitor.register(this);

        proximityListener = new ProximityFlagListener(this, this);
        proximityListener.startListening();
        // Created but not started here; activate, screen-on and tryAutoLaunch start it.
        orientationListener = new OrientationListener(this, this);

        volumeReceiver = new KeyEventHandler(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
        intentFilter.setPriority(10000998);

        registerReceiver(volumeReceiver, intentFilter);
        volumeReceiver.audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        cameraButtonReceiver = new CameraButtonHandler(this);

        intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.CAMERA_BUTTON");
        intentFilter.setPriority(1000999);
        registerReceiver(cameraButtonReceiver, intentFilter);

        newPictureReceiver = new NewPictureHandler(this);
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.android.camera.NEW_PICTURE");
        intentFilter.addAction("android.hardware.action.NEW_PICTURE");
        try {
            intentFilter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException x) {
        }
        registerReceiver(newPictureReceiver, intentFilter);

        // API 21 and up get a CameraManager-based monitor, older versions get the timer poller,
        // and the other field stays null.
        if (Build.VERSION.SDK_INT >= 21) {
            availabilityMonitor = new CameraUseListener(this, this);
        } else {
            legacyPoller = new ForegroundAppMonitor(this, this);
        }
        // On a fresh service active is false and cameraSeenSince is 0, so this starts no polling.
        startMonitoring(false);

        activityEventReceiver = new ActivityEventHandler(this, "com.quanevex.activityEvent");
        activityEventReceiver.register(this);

        updateNotification();
    }

    @Override
    public void onDestroy() {

        instance = null;

        super.onDestroy();

        // Restores a ringer this service silenced, before the listeners are torn down.
        setSilent(false);
        stopMonitors();

        if (cameraButtonReceiver != null) {
            unregisterReceiver(cameraButtonReceiver);
        }
        if (phoneCallObserver != null) {
            phoneCallObserver.getTelephonyManager().listen(
                    phoneCallObserver,
                    PhoneStateListener.LISTEN_NONE);
        }
        if (availabilityMonitor != null) {
            availabilityMonitor.stop();
        }
        if (legacyPoller != null) {
            if (legacyPoller.receiver != null) {
                unregisterReceiver(legacyPoller.receiver);
            }
        }
        if (proximityListener != null) {
            proximityListener.stopListening();
        }

        unregisterReceiver(volumeReceiver);
        orientationListener.stopListening();
        unregisterReceiver(activityEventReceiver);
        unregisterReceiver(batteryMonitor);
        unregisterReceiver(newPictureReceiver);
    }

    @Override
    public int onStartCommand(Intent intent, int startFlags, int startId) {

        // A null intent skips the launch and only refreshes the notification.
        boolean launch = intent != null
                && "com.quanevex.silentcam.LaunchCamera".equals(intent
                .getAction());

        if (launch) {
            launchCamera();
        }
        updateNotification();
        return super.onStartCommand(intent, startFlags, startId);
    }

}
