package com.quanevex.system.ui.overlay;

/**
 * Self-reposting invalidation loop. It runs until cancelRedraw removes it from the view's handler.
 */
final class RedrawTask implements Runnable {

    final OverlayView view;

    RedrawTask(OverlayView view) {
        super();

        this.view = view;
    }

    @Override
    public final void run() {
        // Invalidate the view again to schedule another redraw
        view.postInvalidate();

        // Repeats every 100 ms until removed from the handler
        view.handler.postDelayed(this, 100);
    }
}
