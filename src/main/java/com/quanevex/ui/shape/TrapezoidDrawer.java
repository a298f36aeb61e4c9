package com.quanevex.ui.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

/**
 * Helper for drawing horizontal trapezoids; also prepares solid and gradient paints.
 */
public final class TrapezoidDrawer {

    public Paint gradientPaint;

    public Paint startPaint;
    public Paint endPaint;

    private Path path;

    private int startColor;
    private int endColor;

    public TrapezoidDrawer() {
        this.path = new Path();

        this.startColor = Color.TRANSPARENT;
        this.endColor = Color.BLACK;

        // -16777216 is the 0xFF000000 alpha mask, so a paint is made only for a color that is not
        // fully transparent. With these defaults, endPaint stays null.
        if ((this.endColor & -16777216) != 0) {
            this.startPaint = new Paint();
            this.startPaint.setColor(this.endColor);
        }

        if ((this.startColor & -16777216) != 0) {
            this.endPaint = new Paint();
            this.endPaint.setColor(this.startColor);
        }

        this.gradientPaint = new Paint();
        this.gradientPaint.setColor(Color.RED);
        int[] colors = new int[]{this.startColor, this.endColor};
        // The gradient spans only x = 0 to 1. With CLAMP, the end color continues beyond that
        // span.
        LinearGradient gradient = new LinearGradient(0.0F, 0.0F, 1.0F, 0.0F, colors, null, Shader.TileMode.CLAMP);
        this.gradientPaint.setShader(gradient);
    }

    /**
     * Draws a trapezoid, symmetric around the x axis, to the canvas.
     *
     * @param canvas Canvas to render onto.
     * @param left Position of the left edge, before scaling.
     * @param right Position of the right edge, before scaling.
     * @param scale Value the edge positions are multiplied by.
     * @param leftHalfHeight Half height of the left edge.
     * @param rightHalfHeight Half height of the right edge.
     * @param paint Paint to fill with; nothing is drawn if {@code null}.
     */
    public final void drawTrapezoid(Canvas canvas, float left, float right, float scale, float leftHalfHeight, float rightHalfHeight, Paint paint) {
        // Needs left < right; an empty or reversed span draws nothing.
        if (paint != null && left < right) {
            this.path.reset();
            // Points run top-left, top-right, bottom-right, bottom-left, and drawPath closes the
            // fill. Only x is scaled. For example, left 1, right 3, scale 10 and half heights 2
            // and 4 give (10,-2), (30,-4), (30,4), (10,2).
            this.path.moveTo(left * scale, -leftHalfHeight);
            this.path.lineTo(right * scale, -rightHalfHeight);
            this.path.lineTo(right * scale, rightHalfHeight);
            this.path.lineTo(left * scale, leftHalfHeight);
            canvas.drawPath(this.path, paint);
        }
    }

    /**
     * Draws a trapezoid whose edge half heights grow linearly with the edge positions.
     *
     * @param canvas Canvas to render onto.
     * @param left Position of the left edge, before scaling.
     * @param right Position of the right edge, before scaling.
     * @param scale Value the edge positions are multiplied by.
     * @param slope Half height per unit of position.
     * @param paint Paint to fill with; nothing is drawn if {@code null}.
     */
    public final void drawTrapezoid(Canvas canvas, float left, float right, float scale, float slope, Paint paint) {
        // For example, slope 0.5 with left 2 and right 6 gives half heights 1 and 3, a wedge that
        // would meet at x = 0.
        this.drawTrapezoid(canvas, left, right, scale, slope * left, slope * right, paint);
    }

}
