/*
 * Draws CameraOverlayView onto an 800 by 480 bitmap and checks what Robolectric's shadow canvas
 * recorded. It covers when the overlay shows, the start ring animation, the countdown icon and
 * arc, the tilt indicator types, the muted icon and the white flash after a new picture. The
 * service from the inherited helpers supplies the view and the state it draws. An indicator type
 * set in preferences is checked only after settings.reset() is called.
 */
package com.quanevex.silentcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;

import com.quanevex.silentcamera.ui.CameraOverlayView;

import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;


public class CameraOverlayViewTest extends ServiceTestCase {

    private static ShadowCanvas draw(CameraOverlayView view) {
        // 800 by 480 matches the landscape layout, so a full-width rect measures 800.
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888));
        view.drawOverlay(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void shownWhileActiveAndHiddenInPortrait() {
        CameraOverlayView view = launch().cameraView;
        assertEquals(View.VISIBLE, view.getVisibility());

        // Bounds taller than wide hide the overlay, and landscape bounds show it again.
        view.layout(0, 0, 480, 800);
        assertEquals(View.INVISIBLE, view.getVisibility());
        view.layout(0, 0, 800, 480);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void startAnimationPlaysOnceWhenShown() {
        CameraOverlayView view = launch().cameraView;
        assertTrue(view.ringActive);
        // At 500 ms the ring is still animating and draws a path. By 2000 ms it has ended, draws
        // nothing and ringActive is false. Toggling active off and on does not replay it.
        advance(500);
        assertTrue(draw(view).hasDrawnPath());

        advance(1500);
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
        CamLauncherService service = armInLandscape();
        // Halfway through the countdown there is one arc of about 180 degrees over the fading
        // icon, plus the demo text; the corner background is not drawn.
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
        // Right after a launch, with the ringer silenced, the corner background and the audio_off
        // icon are drawn.
        String muted = draw(view).getDescription();
        assertTrue(muted.contains("corner_bg"));
        assertTrue(muted.contains("audio_off"));

        // With the default indicator type a tilt draws horiz_line, and audio_off is no longer
        // drawn.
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
        // Type 3 draws the horizon as 40 lines and keeps audio_off, while type 0 draws no
        // indicator lines at all.
        assertEquals(40, horizon.getLinePaintHistoryCount());
        assertTrue(horizon.getDescription().contains("audio_off"));

        pref("cameraRotationIndicatorTypePref", "0");
        service.settings.reset();
        ShadowCanvas none = draw(view);
        assertEquals(0, none.getLinePaintHistoryCount());
        assertFalse(none.getDescription().contains("horiz_"));

        // setSilentMode(false) removes the muted icon.
        view.setSilentMode(false);
        assertFalse(draw(view).getDescription().contains("audio_off"));
    }

    @Test
    public void newPictureFlashesWhiteFor100msAndVibrates() {
        CamLauncherService service = create();
        // A NEW_PICTURE broadcast with image data vibrates for 30 ms and starts a full-width white
        // flash.
        broadcast(new Intent("com.android.camera.NEW_PICTURE")
                .setDataAndType(Uri.parse("content://media/external/images/media/1"), "image/jpeg"));

        assertEquals(30, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        ShadowCanvas flash = draw(service.cameraView);
        assertEquals(Color.WHITE, flash.getDrawnRect(0).paint.getColor());
        assertEquals(800, flash.getDrawnRect(0).rect.width(), 0);

        // By 150 ms the 100 ms flash is over: no rect is drawn and fadeStartTime is back to 0.
        advance(150);
        assertEquals(0, draw(service.cameraView).getRectPaintHistoryCount());
        assertEquals(0, service.cameraView.fadeStartTime);
    }
}
