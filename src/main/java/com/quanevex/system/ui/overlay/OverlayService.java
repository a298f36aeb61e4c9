/*
 * Service that places overlay views in system windows and keeps them in step with the screen. On
 * creation it builds the notification through the base class, creates a main-looper handler,
 * registers for screen off, screen on and user present broadcasts, and adds the first overlay from
 * the subclass. Screen events are passed on to every overlay's display state, and onDestroy
 * unregisters the receiver and removes each overlay's windows.
 */
package com.quanevex.system.ui.overlay;

import android.app.Notification;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;

import com.quanevex.system.monitor.ScreenState;
import com.quanevex.system.monitor.ScreenStateReceiver;
import com.quanevex.system.ui.AutoForegroundService;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayService extends AutoForegroundService {

    protected Handler handler;

    protected List<OverlayView> overlays;

    private ScreenStateReceiver screenReceiver;

    public OverlayService() {
        overlays = new ArrayList<OverlayView>();
    }

    public abstract OverlayView createOverlay(Context context);

    /**
     * Screen off stops drawing and screen on restarts it. User present passes the receiver's
     * screen-on reading with the broadcast marker, so an unlock seen while the screen reads off
     * only stores the state.
     */
    public void onScreenState(ScreenState state, boolean isScreenOn) {
        if (state.equals(ScreenState.off)) {
            for (OverlayView overlay : overlays) {
                overlay.setDisplayState(false, false);
            }
        } else if (state.equals(ScreenState.on)) {
            for (OverlayView overlay : overlays) {
                overlay.setDisplayState(true, false);
            }
        } else if (state.equals(ScreenState.userPresent)) {
            for (OverlayView overlay : overlays) {
                overlay.setDisplayState(isScreenOn, true);
            }
        }
    }

    @Override
    public abstract Notification buildNotification();

    /**
     * Creates and shows a view from a subclass.
     */
    public void addOverlay() {
        OverlayView overlay = createOverlay(this);
        if (overlay != null) {

            overlay.setService(this);
            // Overlays start hidden. The window is added with the overlay itself as its view, and
            // the overlay is then tracked so that screen events and destruction reach it.
            overlay.setChildrenVisible(false);
            overlay.addWindowView(overlay);
            overlays.add(overlay);
        } else {
            Log.w("OverlayService", "No overlay view created");
        }
    }

    public final void setOverlaysVisible(boolean visible) {
        for (OverlayView overlay : overlays) {
            overlay.setChildrenVisible(visible);
        }
    }

    public final void applyOverlaysVisible(boolean visible) {
        for (OverlayView overlay : overlays) {
            overlay.setChildrenVisible(visible);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        handler = new Handler(getBaseContext().getMainLooper());

        screenReceiver = new OverlayScreenReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.USER_PRESENT");
        registerReceiver(
            screenReceiver,
            filter
        );

        addOverlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        handler = null;

        // Unregisters the receiver that onCreate registered, so onCreate must have run first.
        unregisterReceiver(screenReceiver);

        for (OverlayView overlay : overlays) {
            overlay.removeOverlayViews();
        }

        overlays.clear();
    }
}
