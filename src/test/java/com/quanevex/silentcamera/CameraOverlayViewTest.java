package com.quanevex.silentcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;

import com.quanevex.Singletons;
import com.quanevex.silentcamera.ui.CameraOverlayView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CameraOverlayViewTest {
    private Application app;
    private SensorManager sensors;
    private Sensor accelerometer;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        SystemClock.setCurrentTimeMillis(1_800_000_000_000L);
        app = RuntimeEnvironment.getApplication();
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
    }

    private void pref(String key, Object value) {
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
        }
    }

    private static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private CamLauncherService start(Intent intent) {
        CamLauncherService service = Robolectric.buildService(CamLauncherService.class, intent)
                .create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private CamLauncherService launch() {
        return start(new Intent("com.quanevex.silentcam.LaunchCamera"));
    }

    private void tilt(float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] {x, y, z}).build(), accelerometer);
    }

    private static ShadowCanvas draw(CameraOverlayView view) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
        view.drawOverlay(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void shownWhileActiveAndHiddenInPortrait() {
        CameraOverlayView view = launch().cameraView;
        assertEquals(View.VISIBLE, view.getVisibility());

        view.layout(0, 0, 480, 800);
        assertEquals(View.INVISIBLE, view.getVisibility());
        view.layout(0, 0, 800, 480);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void startAnimationPlaysOnceWhenShown() {
        CameraOverlayView view = launch().cameraView;
        assertTrue(view.ringActive);
        assertTrue(draw(view).hasDrawnPath());

        advance(2000);
        assertFalse(draw(view).hasDrawnPath());
        assertFalse(view.ringActive);
        view.setActive(false);
        view.setActive(true);
        assertFalse(view.ringActive);
    }

    @Test
    public void noStartAnimationWhenPreferenceOff() {
        pref("cameraStartAnimationPref", false);
        CameraOverlayView view = launch().cameraView;
        assertEquals(View.VISIBLE, view.getVisibility());
        assertFalse(view.ringActive);
        assertFalse(draw(view).hasDrawnPath());
    }

    @Test
    public void countdownShowsFadingIconRingAndDemoText() {
        pref("hotkeyTypePref", "2");
        CamLauncherService service = start(new Intent());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        tilt(9.8f, 0, 1);
        advance(1500);
        tilt(9.8f, 0, 1);

        ShadowCanvas canvas = draw(service.cameraView);
        assertTrue(canvas.getDescription().contains("drawable/icon"));
        assertEquals(1, canvas.getArcPaintHistoryCount());
        assertEquals(180, canvas.getDrawnArc(0).sweepAngle, 3);
        assertEquals("Demo version", canvas.getDrawnTextEvent(0).text);
        assertFalse(canvas.getDescription().contains("corner_bg"));
    }

    @Test
    public void tiltIndicatorTypesAndMutedIcon() {
        CamLauncherService service = launch();
        CameraOverlayView view = service.cameraView;
        assertTrue(draw(view).getDescription().contains("audio_off"));

        tilt(3, 0.5f, 4);
        String line = draw(view).getDescription();
        assertTrue(line.contains("horiz_line"));
        assertFalse(line.contains("audio_off"));

        pref("cameraRotationIndicatorTypePref", "2");
        service.settings.reset();
        assertTrue(draw(view).getDescription().contains("horiz_arrow"));

        pref("cameraRotationIndicatorTypePref", "3");
        service.settings.reset();
        ShadowCanvas horizon = draw(view);
        assertEquals(40, horizon.getLinePaintHistoryCount());
        assertTrue(horizon.getDescription().contains("audio_off"));

        pref("cameraRotationIndicatorTypePref", "0");
        service.settings.reset();
        ShadowCanvas none = draw(view);
        assertEquals(0, none.getLinePaintHistoryCount());
        assertFalse(none.getDescription().contains("horiz_"));

        view.setSilentMode(false);
        assertFalse(draw(view).getDescription().contains("audio_off"));
    }

    @Test
    public void newPictureFlashesWhiteFor100ms() {
        CamLauncherService service = start(new Intent());
        app.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE")
                .setDataAndType(Uri.parse("content://media/external/images/media/1"), "image/jpeg"));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowCanvas flash = draw(service.cameraView);
        assertEquals(Color.WHITE, flash.getDrawnRect(0).paint.getColor());
        assertEquals(800, flash.getDrawnRect(0).rect.width(), 0);

        advance(150);
        assertEquals(0, draw(service.cameraView).getRectPaintHistoryCount());
        assertEquals(0, service.cameraView.fadeStartTime);
    }
}
