/*
 * Forwards each screen state change from the ScreenStateReceiver base to the owning
 * OverlayService, together with the base's current screen-on reading.
 */
package com.quanevex.system.ui.overlay;

import com.quanevex.system.monitor.ScreenState;
import com.quanevex.system.monitor.ScreenStateReceiver;

final class OverlayScreenReceiver extends ScreenStateReceiver {

    final OverlayService overlayService;

    OverlayScreenReceiver(OverlayService overlayService) {
        super();

        this.overlayService = overlayService;
    }

    @Override
    public final void onScreenState(ScreenState state) {
        overlayService.onScreenState(state, isScreenOn());
    }
}
