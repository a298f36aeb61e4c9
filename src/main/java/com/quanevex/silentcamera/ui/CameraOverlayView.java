/*
 * Draws the camera overlay on top of OverlayView and returns from each drawOverlay call whether
 * another frame is needed. While a launch is running, it dims the screen and draws the IconView's
 * icon with a progress arc that fills over the launch time. Otherwise it draws a fading hint text,
 * an optional ray start animation, a white flash, an ad hide hint that slides in and out, and a
 * corner badge showing either a mute icon or a level indicator. setTilt feeds sensor values that
 * choose the badge's orientation, and onDisplayStateChanged restarts the fade. Portrait sizes are
 * handed to subclasses through onPortraitHide.
 */
package com.quanevex.silentcamera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.quanevex.billing.BillingController;
import com.quanevex.silentcamera.R;
import com.quanevex.silentcamera.settings.CameraState;
import com.quanevex.silentcamera.settings.Settings2;
import com.quanevex.system.monitor.CubeFace;
import com.quanevex.system.ui.DisplayDensity;
import com.quanevex.system.ui.StrokeStyle;
import com.quanevex.system.ui.overlay.OverlayView;
import com.quanevex.ui.easing.Easing;
import com.quanevex.ui.effect.Effect;
import com.quanevex.view.ViewState;

public abstract class CameraOverlayView extends OverlayView {
	/**
	 * Loads the settings singleton, the hint string and the bitmaps once, and sets startTime so
	 * the text fade begins at construction.
	 */
	public CameraOverlayView(Context context) {
		super(context);

		setClickable(false);
		settings = Settings2.getInstance(getContext());
		text = "";
		hideHint = getResources().getText(R.string.admob_click_to_hide).toString();
		startTime = getCurrentTime();
		ringEffect = new RayEffect();
		// Each drawable must be a BitmapDrawable, or the cast throws here.
		cornerBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.corner_bg)).getBitmap();
		audioOffBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.audio_off)).getBitmap();
		horizBgBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.horiz_bg)).getBitmap();
		horizLineBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.horiz_line)).getBitmap();
		horizArrowBitmap = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.horiz_arrow)).getBitmap();

		// drawOverlay reads this view's paints, bitmap and bounds directly rather than letting it
		// draw itself.
		indicator = new IconView(getContext());
	}

	//
	//
	//

	@Override
	public final void removeOverlayViews() {
		// A failing reset is logged and swallowed so super.removeOverlayViews() still runs;
		// nulling the field makes a second call skip this block.
		if (adController != null) {
			try {
				adController.reset();
			} catch (Throwable e) {
				Log.e("CamOverlayView", "Failed to destroy admob: " + e.getMessage());
			}
			adController = null;
		}

		super.removeOverlayViews();
	}

	//
	//
	//

	/**
	 * Called when the view turns portrait
	 * 
	 * @param w the new width of the screen
	 * @param h the new height of the screen
	 * @param oldWidth the old width of the screen
	 * @param oldHeight the old height of the screen
	 */
	public abstract void onPortraitHide(int w, int h, int oldWidth, int oldHeight);

	//
	//
	//

	/**
	 * Tilt information
	 */
	private float tiltX, tiltY, tiltZ;
	/**
	 * Only the side faces LEFT, RIGHT, TOP and BOTTOM ever reach this field, and it sets how the
	 * corner badge is turned; lastOrientation tracks every face, FRONT and BACK included, so that
	 * changes can be detected.
	 */
	private CubeFace activeOrientation = CubeFace.RIGHT;
	private CubeFace lastOrientation = CubeFace.RIGHT;
	private CameraState cameraState = CameraState.getInstance();
	public Settings2 settings;
	/**
	 * Read by onSizeChanged to decide whether children are shown again on a landscape size.
	 */
	private boolean viewEnabled;
	private String text, hideHint;
	private boolean silentMode;
	/**
	 * Base time for the text fade and for the ring progress; it is reset whenever the display is
	 * enabled.
	 */
	private long startTime;
	private Effect ringEffect;
	private Bitmap cornerBitmap, audioOffBitmap, horizBgBitmap, horizLineBitmap, horizArrowBitmap;

	private IconView indicator;

	/**
	 * The hide hint is drawn only while this is non-null and adLoadedTime is non-zero.
	 */
	public ViewState adController;
	public long adLoadedTime;
	public boolean trialFlag;
	/**
	 * Set by onDisplayStateChanged when a start animation was requested, and cleared once the ring
	 * effect reports that it has finished.
	 */
	public boolean ringActive;
	public boolean showStartAnimation;

	/**
	 * The time at which the fade effect was started, or zero when no fade is running
	 */
	public long fadeStartTime;

	//
	//
	//

	/**
	 * Updates the tilt vector and the resulting device orientation
	 * 
	 * @param X the tilt along the x axis
	 * @param Y the tilt along the y axis
	 * @param Z the tilt along the z axis
	 */
	public final void setTilt(float X, float Y, float Z) {
		tiltX = X;
		tiltY = Y;
		tiltZ = Z;

		// The dominant axis decides the face
		float absX = Math.abs(tiltX);
		float absY = Math.abs(tiltY);
		float absZ = Math.abs(tiltZ);
		CubeFace orientation;
		// The axis with the largest magnitude wins. For example, X=2, Y=9, Z=1 gives TOP because Y
		// is positive. On a tie between X and Y, the Y/Z branch is used, and a tie between Y and Z
		// gives FRONT or BACK.
		if (absX > absY) {
			if (absX > absZ)
				orientation = tiltX > 0 ? CubeFace.RIGHT : CubeFace.LEFT;
			else
				orientation = tiltZ > 0 ? CubeFace.FRONT : CubeFace.BACK;
		} else if (absY > absZ)
			orientation = tiltY > 0 ? CubeFace.TOP : CubeFace.BOTTOM;
		else
			orientation = tiltZ > 0 ? CubeFace.FRONT : CubeFace.BACK;

		// A flat face (FRONT or BACK) leaves activeOrientation unchanged, so the badge keeps its
		// last side. Resetting lastFrameTime starts the 1 s corner slide-in in drawOverlay.
		if (orientation != lastOrientation) {
			lastOrientation = orientation;

			if (orientation != CubeFace.FRONT) {
				if (orientation != CubeFace.BACK) {
					if (activeOrientation != orientation) {
						activeOrientation = orientation;
						lastFrameTime = System.currentTimeMillis();
					}
				}
			}

			postInvalidate();
		}

		// Redraws on every sensor update, except on FRONT and BOTTOM, so the level indicator
		// follows the tilt continuously.
		if (orientation != CubeFace.FRONT && orientation != CubeFace.BOTTOM)
			postInvalidate();
	}

	@Override
	public final void onDisplayStateChanged(boolean enabled) {
		// Resetting startTime restarts the text fade-in. A requested start animation plays once
		// from here.
		if (enabled) {
			startTime = getCurrentTime();
			if (showStartAnimation) {
				showStartAnimation = false;
				ringActive = true;
			}
		}
	}

	@Override
	public final boolean drawOverlay(Canvas canvas) {
		boolean fullSizeInvalidate = false;

		// Dims the screen at half the icon alpha and turns a portrait canvas by 90 degrees, so the
		// icon layout is always computed in landscape.
		if (indicator != null) {
			IconView icon = indicator;
			if (icon.cameraState.launchStartTime != 0) {
				int iconAlpha = (int) (255 * Easing.easeOut(icon.cameraState.fadeProgress, 3));
				canvas.drawColor(Color.argb(iconAlpha / 2, 0, 0, 0));
				canvas.save();
				if (canvas.getWidth() < canvas.getHeight()) {
					canvas.rotate(90);
					canvas.translate(0, -canvas.getWidth());
				}

				int width = canvas.getWidth();
				int height = canvas.getHeight();
				// getWidth and getHeight ignore the canvas transform, so height ends up as the
				// long side in both branches. For example, 1080x1920 gives shortSide 1080 and
				// height 1920.
				int shortSide;
				if (width < height)
					shortSide = width;
				else {
					shortSide = height;
					height = width;
				}

				// The fraction of the launch time that has elapsed. For example, 1500 ms with the
				// default launch time of 3000 gives 0.5, which is a 180 degree sweep.
				float progress = (float) (System.currentTimeMillis() - icon.cameraState.launchStartTime) / icon.settings.getLaunchTime();
				boolean iconInvalidate = !(progress > 1);
				float centerX = height / 2;
				float centerY = shortSide / 2;
				// height/20 is integer division, so 1920 gives 96, which is then scaled by
				// density.
				float radius = height / 20 * DisplayDensity.getScaledDensity(icon.getContext());

				// Slide the icon away once the launch time has passed
				if (progress >= 1)
					centerY += shortSide * Easing.easeIn(progress - 1, 2);

				icon.iconPaint.setAlpha(iconAlpha);
				icon.iconBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
				canvas.drawBitmap(icon.iconBitmap, null, icon.iconBounds, icon.iconPaint);

				StrokeStyle arcs = icon.progressArcs;
				canvas.save();
				float sweep = progress * 360;
				// Both arcs start at the top (270 degrees). The shadow covers the remaining part
				// counter-clockwise, and the stroke covers the elapsed part clockwise.
				if (arcs.shadowPaint != null) {
					StrokeStyle.copyAlpha(arcs.shadowPaint, icon.iconPaint);
					canvas.drawArc(icon.iconBounds, 270, -(360 - sweep), false, arcs.shadowPaint);
				}
				StrokeStyle.copyAlpha(arcs.strokePaint, icon.iconPaint);
				canvas.drawArc(icon.iconBounds, 270, sweep, false, arcs.strokePaint);
				canvas.restore();

				// After the launch time has passed, frames continue only while the icon center is
				// still above the bottom edge.
				if (centerY < shortSide)
					iconInvalidate = true;

				icon.textPaint.setTextAlign(Paint.Align.CENTER);
				// The billing check is retried every frame until a BillingController exists, then
				// cached. Owning the "full" purchase hides the demo caption.
				if (!icon.premiumChecked) {
					BillingController controller = BillingController.getInstance();
					if (controller != null) {
						icon.premiumChecked = true;
						icon.premium = controller.isPurchased("full");
					}
				}
				if (!icon.premium)
					canvas.drawText("Demo version", centerX, 1.3f * radius + centerY, icon.textPaint);

				canvas.restore();
				fullSizeInvalidate = iconInvalidate;
			}
		}

		if (cameraState.launchStartTime == 0) {
			boolean invalidate = false;
			int w = canvas.getWidth();
			int h = canvas.getHeight();
			boolean isPortrait = w < h;
			float scrSize = Math.max(w, h);

			long time = getCurrentTime();
			// Time since startTime in units of 1.2 s; it drives both the text fade and the ring.
			float alphaSeconds = (time - startTime) / 1200f;
			float animFactor = Easing.clamp((Easing.easeIn(alphaSeconds, 3) + Easing.easeOut(alphaSeconds, 3)) / 2, 5);
			// Rises over 1 s after the last face change, and keeps frames coming while it is below
			// 1.
			float rotationFactor = Easing.clamp((time - lastFrameTime) / 1000f, 1);

			if (rotationFactor < 1)
				invalidate = true;

			Context ctx = getContext();
			if (DisplayDensity.density == 0)
				DisplayDensity.density = ctx.getResources().getDisplayMetrics().density;
			final float density = DisplayDensity.density;
			final float easedRotationFactor = Easing.easeOut(rotationFactor, 3);
			// For a long side of 1920 at density 2, cornerSize is 76, cornerPadding is 153 and
			// cornerX is 45.
			final int cornerSize = (int) (scrSize * density / 50);
			final int cornerPadding = (int) (scrSize * density / 25);
			final int cornerX = cornerPadding * 30 / 100;
			// Shrinks from cornerPadding to 0 as the rotation eases in, so the badge slides up
			// from below the edge after each face change.
			final int cornerFadeOffset = (int) (cornerPadding - cornerPadding * easedRotationFactor);

			// Rises as 300·animFactor, and above 0.8 it falls as 255 − (animFactor − 0.8)·120; for
			// example, 0.5 gives 150. It is limited to 0..255 further down.
			int textAlpha = (int) (300 * animFactor);
			if (animFactor > 0.8f)
				textAlpha = (int) (255 - (animFactor - 0.8f) * 120);

			// A white rectangle fades from opaque to clear over 100 ms. Once outside that window
			// the start time is cleared, but this frame still asks for another.
			if (fadeStartTime != 0) {
				float fadeFrame = (float) (time - fadeStartTime) / 100;
				boolean fadeVisible;

				if (fadeFrame < 0 || fadeFrame > 1)
					fadeVisible = false;
				else {
					fadeVisible = true;
					Paint p = new Paint();
					p.setColor(Color.argb((int) ((1 - fadeFrame) * 255), 255, 255, 255));
					canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), p);
				}

				if (!fadeVisible)
					fadeStartTime = 0;

				invalidate = true;
			}

			if (ringActive) {
				// Squaring ringFade makes the ray effect start slowly; a false result from the
				// effect ends the ring.
				float ringFade = alphaSeconds / 1.2f;
				if (ringEffect.draw(canvas, ringFade * ringFade))
					invalidate = true;
				else
					ringActive = false;
			}

			if (textAlpha < 0)
				textAlpha = 0;
			if (textAlpha > 255)
				textAlpha = 255;

			if (textAlpha > 0)
				invalidate = true;

			textPaint.setARGB(textAlpha, 255, 255, 255);
			textPaint.setTextSize(34);
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setAntiAlias(true);

			float lineOffset = 0, lineAngle = 0;
			// Requires all three axes to be non-zero, so nothing tilt-based is drawn before the
			// first non-zero setTilt.
			boolean hasTilt = tiltX != 0 && tiltY != 0 && tiltZ != 0;

			if (hasTilt) {
				lineOffset = Math.abs(tiltZ);
				lineAngle = (float) Math.atan2(tiltX, tiltY);
				
				if (isPortrait)
					lineAngle = (float) (lineAngle + Math.PI / 2);

				// Type 3 draws a horizon of 20 segments through the middle, shifted along its
				// normal by tiltZ. Alpha grows from 20 at the two central segments to 236 at i=−10
				// and i=9. Each segment is drawn black, then white one pixel higher, for contrast.
				if (settings.getRotationIndicatorType() == 3) {
					float lineScale = (w < h ? w : h) / 2;
					float lineSin = (float) Math.sin(-lineAngle);
					float lineCos = (float) Math.cos(-lineAngle);
					int lineCenterX = (int) (w / 2 - tiltZ * lineCos * lineScale / 5);
					int lineCenterY = (int) (h / 2 + tiltZ * lineSin * lineScale / 5);

					textPaint.setStrokeWidth(1);
					for (int i = -10; i < 10; i++) {
						float iPlus1 = i + 1;
						int alpha = (i < 0 ? -i - 1 : i) * 24 + 20; 
						float startX = lineCenterX - lineSin * lineScale * i / 10;
						float startY = lineCenterY - lineCos * lineScale * i / 10;
						float endX = lineCenterX - lineSin * lineScale * iPlus1 / 10;
						float endY = lineCenterY - lineCos * lineScale * iPlus1 / 10;
						textPaint.setColor(Color.BLACK);
						textPaint.setAlpha(alpha);
						canvas.drawLine(startX, startY, endX, endY, textPaint);
						textPaint.setColor(Color.WHITE);
						textPaint.setAlpha(alpha);
						canvas.drawLine(startX, startY - 1, endX, endY - 1, textPaint);
					}
				}
			}
			
			textPaint.setColor(Color.WHITE);
			textPaint.setAlpha(textAlpha);
			canvas.save();

			// Works out to 150 + textAlpha/3 in integer steps; for example, 255 gives 235.
			int shadowAlpha = 150 + textAlpha * 2 / 6;
			textPaint.setAlpha(shadowAlpha);
			textPaint.setShadowLayer(6, 0, 0, Color.BLACK);

			if (adController != null && adLoadedTime != 0) {
				String txt = hideHint;
				if (adLoadedTime == 0)
					txt = txt + "(Not loaded)";

				// For the first 7 s the hint slides in: waitTime/2500, clamped, reaches 1 at 2.5
				// s. After that waitTime becomes 9500 − elapsed, so 8250 ms gives 1250 and a
				// factor of 0.5 as the hint slides back out; redraws stop after 9.5 s.
				long waitTime = System.currentTimeMillis() - adLoadedTime;
				if (waitTime < 7000)
					invalidate = true;
				else {
					waitTime = 2500 - waitTime + 7000;
					if (waitTime >= 0)
						invalidate = true;
				}

				float waitFactor = (waitTime / 2500f);
				waitFactor = Easing.clamp(waitFactor, 1);

				float textBase = isPortrait ? (w * 2 / 10) : (h * 2 / 10);
				float actualOffset = textBase * Easing.easeOut(waitFactor, 2);
				canvas.drawText(txt, w / 2, actualOffset, textPaint);
			}

			int addRotation = 0;
			int canvasRotation = 0;

			// In portrait only the badge is turned, through addRotation. In landscape the whole
			// canvas is moved so the badge corner follows activeOrientation, and h takes the width
			// for the ±90 degree cases so the bottom edge stays correct. RIGHT needs no transform.
			if (isPortrait) {
				if (activeOrientation == CubeFace.LEFT)
					addRotation = 270;
				else if (activeOrientation == CubeFace.TOP)
					addRotation = 0;
				else if (activeOrientation == CubeFace.BOTTOM)
					addRotation = 180;
				else
					addRotation = 90;
			} else {
				if (activeOrientation == CubeFace.LEFT) {
					canvas.translate(w, h);
					canvas.rotate(180);
					canvasRotation = 180;
				} else if (activeOrientation == CubeFace.TOP) {
					canvas.rotate(-90);
					canvas.translate(-h, 0);
					h = w;
					canvasRotation = -90;
				} else if (activeOrientation == CubeFace.BOTTOM) {
					h = w;
					canvas.rotate(90);
					canvas.translate(0, -w);
					canvasRotation = 90;
				} else
					canvas.translate(0, 0);
			}

			// The badge center sits 35% of cornerPadding above the bottom edge; iconY adds the
			// slide-in offset.
			final int cornerY = h - cornerPadding * 35 / 100;
			final int iconY = cornerY + cornerFadeOffset;

			textPaint.setAlpha(255);

			// Draw corner icon
			canvas.drawBitmap(cornerBitmap, null, new Rect(0, h - cornerPadding + cornerFadeOffset, cornerPadding, cornerFadeOffset + h),
					textPaint);

			boolean drawTilt = false;
			// The level indicator is used only for types 1 and 2 and only while |tiltZ| < 6;
			// otherwise silentMode shows the mute icon in its place.
			int type = settings.getRotationIndicatorType();
			if (hasTilt)
				if ((lineOffset < 6) && (type == 1 || type == 2))
					drawTilt = true;

			if (!drawTilt && silentMode) {
				int mutedWidth = cornerSize;
				int mutedHeight = mutedWidth * audioOffBitmap.getHeight() / audioOffBitmap.getWidth();
				canvas.drawBitmap(audioOffBitmap, null, new Rect(cornerX - mutedWidth / 2, iconY - mutedHeight / 2, cornerX + mutedWidth / 2,
						iconY + mutedHeight / 2), textPaint);
			}

			if (hasTilt && drawTilt) {
				// 50 to 250
				textPaint.setAlpha((int) ((0.8f / (lineOffset + 0.8f)) * 200 + 50));

				canvas.save();
				canvas.translate(cornerX, iconY);
				canvas.rotate(addRotation);

				int bgWidth = cornerSize;
				int bgHeight = horizBgBitmap.getHeight() * bgWidth / horizBgBitmap.getWidth();

				if (type == 1) {
					canvas.drawBitmap(horizBgBitmap, null, new Rect(-bgWidth / 2, -bgHeight / 2, bgWidth / 2, bgHeight / 2), textPaint);

					// 57.29578 converts radians to degrees. Subtracting the canvas and badge
					// rotations keeps the line level against the device tilt, and tiltZ shifts it
					// across the badge.
					canvas.rotate(57.29578f * lineAngle + 90 - canvasRotation - addRotation);
					canvas.translate(0, tiltZ * (DisplayDensity.getScaledDensity(getContext()) * 4));

					int lineHeight = horizLineBitmap.getHeight() * bgWidth / horizLineBitmap.getWidth();
					canvas.drawBitmap(horizLineBitmap, null, new Rect(-bgWidth / 2, -lineHeight / 2, bgWidth / 2, lineHeight / 2), textPaint);
					canvas.restore();
					invalidate = true;
				} else {
					int lineVert;

					// Type 2 uses a vertical offset taken from the angle and draws the arrows only
					// while that offset stays within half the badge width.
					if (activeOrientation == CubeFace.TOP || activeOrientation == CubeFace.BOTTOM)
						lineVert = (int) (Math.sin(lineAngle) * bgWidth);
					else
						lineVert = (int) -(Math.cos(lineAngle) * bgWidth);

					if (lineVert > -bgWidth / 2 && lineVert < bgWidth / 2) {
						int halfWidth = bgWidth / 2;
						int drawY = -bgHeight * 1 / 4;

						canvas.drawCircle(0, 0, DisplayDensity.getScaledDensity(getContext()) * 1, textPaint);
						canvas.save();
						canvas.translate(0, tiltZ * (DisplayDensity.getScaledDensity(getContext()) * 3));
						canvas.drawBitmap(horizArrowBitmap, null, new Rect(-halfWidth, drawY - lineVert, 0, drawY
								+ halfWidth - lineVert), textPaint);
						canvas.rotate(180);
						canvas.drawBitmap(horizArrowBitmap, null, new Rect(-halfWidth, -halfWidth / 2 - lineVert, 0, halfWidth / 2 - lineVert),
								textPaint);
						canvas.restore();
						invalidate = true;
					}
				}
			}

			canvas.restore();

			// Any animation still running above forces a full-size redraw.
			if (invalidate)
				fullSizeInvalidate = true;
		}

		return fullSizeInvalidate;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Portrait sizes are left to the subclass; a landscape size shows the children again only
		// while the view is enabled.
		if (h > w) {
			onPortraitHide(w, h, oldw, oldh);
		} else {
			if (viewEnabled) {
				postInvalidate();
				setChildrenVisible(true);
			}
		}
	}

	public void setSilentMode(boolean isSilent) {
		silentMode = isSilent;
	}

	/**
	 * Sets if the overlay view is enabled
	 * 
	 * @param enabled {@code true} to enable the overlay view, else {@code false}
	 */
	public void setViewEnabled(boolean enabled) {
		viewEnabled = enabled;
	}

	/**
	 * Enables the overlay view and shows its window, or disables and hides it
	 * 
	 * @param enabled {@code true} while an auto launch is armed or the camera is active
	 */
	public final void setActive(boolean enabled) {
		// Sets the enabled flag used by onSizeChanged and shows or hides the children to match.
		setViewEnabled(enabled);
		setChildrenVisible(enabled);
	}
}
