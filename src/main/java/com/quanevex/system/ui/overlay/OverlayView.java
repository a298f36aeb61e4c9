/*
 * Abstract frame layout that places itself and its child views as system windows and redraws
 * itself in a loop while the display is on. Subclasses draw through drawOverlay, and its result
 * decides whether the loop goes on. onDraw counts frames and records the first draw time.
 * scheduleRedraw posts a RedrawTask once, tracked by drawScheduled, plus an immediate invalidate.
 * Display state from OverlayService starts or cancels this loop, and setChildrenVisible shows or
 * hides the view and every child together. All redraw posts go through one handler, which is
 * created on the constructing thread.
 */
package com.quanevex.system.ui.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.text.TextPaint;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A view that's displayed on top of the screen with some transparency.
 */
public abstract class OverlayView extends FrameLayout {

    /**
     * Wall-clock times of the last display off and display on changes that setDisplayState
     * recorded from real screen events, not from user-present broadcasts.
     */
    private long lastDisplayOffTime;
    private long lastDisplayOnTime;

    protected OverlayService service;

    protected TimingState timing;

    protected WindowManager.LayoutParams layoutParams;

    protected Handler handler;

    public TextPaint textPaint;

    /**
     * drawScheduled is true while a RedrawTask is posted. frameCount and firstDrawTime reset when
     * the display turns on, and lastFrameTime is taken on the first frame of each count.
     */
    protected boolean drawScheduled;
    protected int frameCount;
    protected long firstDrawTime;
    public long lastFrameTime;

    /**
     * Reset to zero whenever the display really turns off.
     */
    protected int pendingShowCount;
    /**
     * Views added through addView, each attached straight to the window manager rather than as a
     * layout child; removeOverlayViews detaches them.
     */
    protected List<View> childViews;

    private boolean visible;

    /**
     * Created on first scheduling and then reused, so removeCallbacks can find the instance that
     * was posted.
     */
    private Runnable redrawTask;

    public OverlayView(Context context) {
        super(context, null);

        this.timing = new TimingState();
        this.handler = new Handler();

        this.textPaint = new TextPaint();

        this.pendingShowCount = 0;
        this.childViews = new ArrayList<View>();
        this.visible = true;
    }

    /**
     * Draw the view, returning {@code false} if a scheduled redraw is not needed.
     *
     * @param canvas Current canvas that this view is rendering onto.
     * @return Whether a redraw needs to be scheduled.
     */
    public abstract boolean drawOverlay(Canvas canvas);

    /**
     * Hook for subclasses that process this view becoming visible or invisible.
     *
     * @param visible Whether this view is now visible.
     */
    public void onDisplayStateChanged(boolean visible) {

    }

    /**
     * Removes all views added to the window manager.
     */
    public void removeOverlayViews() {
        // Stops the redraw loop first, so no posted task invalidates views after they leave the
        // window.
        cancelRedraw();

        for (View childView : childViews) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(childView);
        }

        childViews.clear();
    }

    /**
     * Records a display state change. Turning the display on resets the frame timing and
     * schedules redraws; turning it off stops them. A user-present broadcast while on only
     * increments {@code pendingShowCount}.
     *
     * @param visible Whether the display is on.
     * @param userPresentBroadcast Whether the change comes from a user-present broadcast.
     */
    public final void setDisplayState(boolean visible, boolean userPresentBroadcast) {
        this.visible = visible;

        // With the display off, a user-present broadcast changes nothing but the stored flag. A
        // real off records the time, clears the show count, stops the loop and posts one last
        // invalidate.
        if (!visible) {
            if (!userPresentBroadcast) {
                lastDisplayOffTime = getCurrentTime();
                pendingShowCount = 0;
                cancelRedraw();
                postInvalidate();
            }
        } else {
            if (userPresentBroadcast) {
                pendingShowCount++;
            } else {
                lastDisplayOnTime = getCurrentTime();
                firstDrawTime = 0;
                // If a redraw is still pending, the frame count carries on, so onDraw keeps the
                // earlier lastFrameTime.
                if (!drawScheduled) {
                    frameCount = 0;
                }
                scheduleRedraw();
            }
        }
    }

    /**
     * Adds a view to the window.
     *
     * @param view The view to be added to this overlay view.
     */
    public final void addWindowView(View view) {
        int rootX;
        int rootY;

        int type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        ViewGroup.LayoutParams viewParams = view.getLayoutParams();

        if (viewParams != null) {
            rootX = viewParams.width;
            rootY = viewParams.height;
        } else {
            rootX = ViewGroup.LayoutParams.MATCH_PARENT;
            rootY = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        // Window type is a priority phone window when this overlay is clickable and a system
        // overlay when neither it nor the view is. Otherwise it is a toast window where that type
        // is usable, and it stays a priority phone window where it is not.
        boolean clickable = isClickable();

        if (!clickable) {
            if (!view.isClickable()) {
                type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            } else {
                // A clickable child uses a toast window, except on API 15 and 17
                boolean toastTypeUsable;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        toastTypeUsable = false;
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        toastTypeUsable = false;
                    } else {
                        toastTypeUsable = true;
                    }
                } else {
                    toastTypeUsable = true;
                }

                if (toastTypeUsable) {
                    type = WindowManager.LayoutParams.TYPE_TOAST;
                }
            }
        }

        // Windows that are not interactive ignore focus and touch. If either this overlay or the
        // view is clickable, the window receives touches, including outside touches and the touch
        // that wakes the device. Both kinds lay out full screen and show over the lock screen.
        int flags = !isClickable() && !view.isClickable() ?
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                : WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING
            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
            | WindowManager.LayoutParams.FLAG_FULLSCREEN
            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
            | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

        // Width and height come from the view's layout params, or MATCH_PARENT when it has none.
        layoutParams = new WindowManager.LayoutParams(rootX, rootY, 0, 0, type
            , flags, PixelFormat.TRANSLUCENT);
        // Subclasses choose the window position by overriding getViewGravity; the default is top,
        // centred horizontally.
        layoutParams.gravity = getViewGravity();

        // A view that already has a parent is taken out of the window manager first, so calling
        // this again re-adds it with the new parameters.
        if (view.getParent() != null) {
            windowManager.removeView(view);
        }

        windowManager.addView(view, layoutParams);
    }

    @Override
    public void addView(View view) {
        // Children take this overlay's current visibility and become separate windows. The
        // contains check keeps a view that is added again from being tracked twice.
        view.setVisibility(getVisibility());

        addWindowView(view);

        if (!childViews.contains(view)) {
            childViews.add(view);
        }
    }

    public final void setChildrenVisible(boolean visible) {
        // Hiding cancels the redraw loop even when the visibility does not change. Showing does
        // not restart the loop; only setDisplayState and onDraw schedule redraws.
        int val = visible ? View.VISIBLE : View.INVISIBLE;

        if (!visible) {
            cancelRedraw();
        }

        // Views are touched only on a real change. Runtime exceptions thrown while changing
        // visibility are logged and not rethrown.
        if (val != this.getVisibility()) {
            try {

                setVisibility(val);

                for (View childView : childViews) {
                    childView.setVisibility(val);
                }
            } catch (RuntimeException e) {
                Log.e("OverlayView", "setVisibility exception: " + e.getMessage());
            }
        }
    }

    protected long getLastDisplayOffTime() {
        return lastDisplayOffTime;
    }

    protected long getLastDisplayOnTime() {
        return lastDisplayOnTime;
    }

    protected int getViewGravity() {
        return Gravity.TOP | Gravity.CENTER_HORIZONTAL;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isInEditMode()) {
            canvas.drawColor(Color.GRAY); // Shows the view's area in the layout editor
        }

        // A frameCount of zero marks the first frame since a reset, so lastFrameTime is set only
        // then. firstDrawTime uses zero the same way.
        long currentTime = OverlayView.getCurrentTime();
        if (frameCount == 0) {
            lastFrameTime = currentTime;
        }

        if (firstDrawTime == 0) {
            firstDrawTime = currentTime;
        }

        frameCount++;

        // A true result from the subclass keeps the loop running; false, or an exception caught in
        // drawSafely, stops it.
        if (drawSafely(canvas)) {
            scheduleRedraw();
        } else {
            cancelRedraw();
        }
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    private boolean drawSafely(Canvas canvas) {
        // Setting the shared timing timestamp to -1 before every drawOverlay call means a value
        // from an earlier frame never carries into this one.
        timing.timestamp = -1;

        try {
            return drawOverlay(canvas);
        } catch (Exception e) {
            Log.e("OverlayView", "drawView failed", e);
        }

        return false;
    }

    public void setService(OverlayService overlayService) {
        this.service = overlayService;
    }

    @Override
    public void setVisibility(int visibility) {
        boolean visible = visibility == View.VISIBLE;
        // The hook runs before the change is applied, and only when the visibility value really
        // differs. GONE counts as not visible.
        if (this.getVisibility() != visibility) {
            onDisplayStateChanged(visible);
        }

        super.setVisibility(visibility);
    }

    private void scheduleRedraw() {
        // Posting only once keeps several RedrawTask chains from stacking up. The first repeat
        // comes after 20 ms, and the task then reposts itself every 100 ms. Every call still posts
        // an invalidate.
        if (!drawScheduled) {
            if (redrawTask == null) {
                redrawTask = new RedrawTask(this);
            }
            handler.postDelayed(redrawTask, 20);
            drawScheduled = true;
        }

        postInvalidate();

    }

    private void cancelRedraw() {
        // removeCallbacks drops the pending RedrawTask, which ends its chain of reposts.
        if (drawScheduled) {
            handler.removeCallbacks(redrawTask);
            drawScheduled = false;
        }
    }
}
