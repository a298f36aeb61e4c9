/*
 * Holds a timestamp that OverlayView resets to -1 before each draw.
 */
package com.quanevex.system.ui.overlay;

public final class TimingState {

    long timestamp;

    protected TimingState() {
        super();
    }
}
