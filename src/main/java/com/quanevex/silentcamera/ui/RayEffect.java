/*
 * Draws a radial burst of 32 rays around the canvas center, which CameraOverlayView uses as its
 * start animation. draw scales the given fraction by 1.5 and returns whether the effect is still
 * running: an inner area of three quarters of that value grows until it covers the canvas, and
 * then endPaint fills everything and false is returned.
 */
package com.quanevex.silentcamera.ui;

import android.graphics.Canvas;

import com.quanevex.ui.effect.Effect;
import com.quanevex.ui.shape.TrapezoidDrawer;

public final class RayEffect extends Effect {
	protected TrapezoidDrawer drawer = new TrapezoidDrawer();

	@Override
	public final boolean draw(Canvas canvas, float rippleFraction) {
		rippleFraction = rippleFraction * 1.5f;
		
		float innerRadius = rippleFraction * 0.75f;
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		float right = width;
		float bottom = height;
		boolean running;

		// A non-positive fraction fills the canvas with startPaint and still reports running.
		if (rippleFraction <= 0) {
			if (drawer.startPaint != null)
				canvas.drawRect(0, 0, right, bottom, drawer.startPaint);
			running = true;
		} else {
			float spanX = right;
			float spanY = bottom;
			float minSpan;
			if (spanX < spanY)
				minSpan = spanX;
			else
				minSpan = spanY;

			// Finished once the inner area covers the whole canvas
			if (innerRadius >= (float) Math.sqrt(spanX * spanX + spanY * spanY) / minSpan) {
				if (drawer.endPaint != null)
					canvas.drawRect(0, 0, right, bottom, drawer.endPaint);
				running = false;
			} else {
				if (innerRadius < 0)
					innerRadius = 0;

				canvas.save();
				canvas.translate(right / 2, bottom / 2);
				// After this step one unit equals half the short side; for example, 540 px on a
				// 1080x1920 canvas.
				canvas.scale(minSpan / 2, minSpan / 2);

				// Half of the 11.25 degree step between the 32 rays
				float sin = (float) Math.sin(0.09817477315664291);
				float cos = (float) Math.cos(0.09817477315664291);
				for (int i = 0; i < 32; i++) {
					// Each of the 32 wedges draws endPaint from the center out to innerRadius and
					// startPaint from the scaled fraction out to 4. It then draws a gradient
					// between the two in a frame scaled to the ray length, before turning 11.25
					// degrees to the next wedge.
					drawer.drawTrapezoid(canvas, 0, innerRadius, cos, sin, drawer.endPaint);
					drawer.drawTrapezoid(canvas, rippleFraction, 4, cos, sin, drawer.startPaint);
					if (rippleFraction > innerRadius) {
						canvas.save();
						canvas.translate(innerRadius, 0);
						float rayLength = rippleFraction - innerRadius;
						canvas.scale(rayLength, rayLength);
						drawer.drawTrapezoid(canvas, 0, 1, cos, sin / rayLength * innerRadius / cos, sin / rayLength * rippleFraction / cos,
								drawer.gradientPaint);
						canvas.restore();
					}
					canvas.rotate(11.25f);
				}
				canvas.restore();
				running = true;
			}
		}

		return running;
	}
}
