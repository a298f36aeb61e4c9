package com.quanevex.ui.effect;

import android.graphics.Canvas;

/**
 * An animation drawn frame by frame onto a canvas.
 */
public abstract class Effect {

    /**
     * Draws one frame.
     *
     * @param canvas Canvas to render onto.
     * @param fraction How far the effect has run.
     * @return Whether the effect is still running.
     */
    public abstract boolean draw(Canvas canvas, float fraction);
}
