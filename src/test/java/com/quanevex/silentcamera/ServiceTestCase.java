/*
 * Base class for CamLauncherService tests that prepares a device before each test and offers
 * helpers that drive the service. setUp resets the app's singletons, fixes the wall clock, sets
 * the ringer to normal and registers an accelerometer and a proximity sensor with the shadow
 * sensor manager. Tests then write preferences, create or launch the service, send broadcasts and
 * feed sensor readings. create, launch and broadcast idle the main looper afterwards, so their
 * effects are visible at once.
 */
package com.quanevex.silentcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;

import com.quanevex.Singletons;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

/**
 * Starts CamLauncherService as the app does, on a device with an accelerometer and a proximity
 * sensor.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServiceTestCase {
    /**
     * Action of the intent that launch() starts the service with.
     */
    static final String LAUNCH = "com.quanevex.silentcam.LaunchCamera";

    Application app;
    AudioManager audio;
    SensorManager sensors;
    Sensor accelerometer;
    Sensor proximity;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        // A fixed wall clock gives every test the same starting time.
        SystemClock.setCurrentTimeMillis(1_800_000_000_000L);
        app = RuntimeEnvironment.getApplication();
        audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The ringer starts normal so a test can see whether the service changed it.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        // Registered in setUp so the sensors exist before any helper creates the service.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(proximity);
    }

    void pref(String key, Object value) {
        // Only Boolean and String values work; any other type fails the String cast with
        // ClassCastException. commit() writes at once, so a service created right after reads the
        // value.
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void advance(long millis) {
        // Moves the looper's clock forward and runs the tasks due within that span; advance(3000)
        // runs anything posted with a delay of up to 3 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    CamLauncherService create() {
        // Only onCreate runs here, with no start command, unlike launch().
        CamLauncherService service = Robolectric.buildService(CamLauncherService.class).create().get();
        idle();
        return service;
    }

    CamLauncherService launch() {
        CamLauncherService service = Robolectric.buildService(CamLauncherService.class, new Intent(LAUNCH))
                .create().startCommand(0, 1).get();
        idle();
        return service;
    }

    void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        idle();
    }

    /** Arms the auto launch as the screen comes on, and holds the device in landscape. */
    CamLauncherService armInLandscape() {
        // Stored as a String because pref writes every non-Boolean value with putString.
        pref("hotkeyTypePref", "2");
        CamLauncherService service = create();
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        tilt(9.8f, 0, 1);
        return service;
    }

    void tilt(float x, float y, float z) {
        sense(accelerometer, x, y, z);
    }

    void sense(Sensor sensor, float... values) {
        // Delivers the reading only to listeners registered for that sensor.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
    }
}
