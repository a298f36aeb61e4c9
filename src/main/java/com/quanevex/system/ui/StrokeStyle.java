/*
 * Holds a white, anti-aliased stroke paint 10 pixels wide and a shadow paint that is not set.
 * copyAlpha copies the alpha of a source paint onto a target, and uses fully opaque 255 when the
 * source is null.
 */
package com.quanevex.system.ui;

import android.graphics.Color;
import android.graphics.Paint;

public final class StrokeStyle {
    public Paint shadowPaint;
    private int strokeWidth;
    private int strokeColor;
    public Paint strokePaint;

    public StrokeStyle() {
        this.shadowPaint = null;
        this.strokeWidth = 10;
        this.strokeColor = Color.WHITE;
        this.strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setColor(this.strokeColor);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(this.strokeWidth);
    }

    public static void copyAlpha(Paint target, Paint source) {
        if (source != null) {
            target.setAlpha(source.getAlpha());
        } else {
            target.setAlpha(255);
        }

    }
}
