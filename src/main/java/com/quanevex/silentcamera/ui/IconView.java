/*
 * Holds the state CameraOverlayView needs to draw the launch icon: the icon bitmap and its bounds,
 * paints for the icon and the caption, the progress arc style, a cached premium flag, and the
 * CameraState and Settings2 singletons. It overrides no drawing method; CameraOverlayView reads
 * and writes these package-private fields during each frame.
 */
package com.quanevex.silentcamera.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.view.View;

import com.quanevex.silentcamera.R;
import com.quanevex.silentcamera.settings.CameraState;
import com.quanevex.silentcamera.settings.Settings2;
import com.quanevex.system.ui.DisplayDensity;
import com.quanevex.system.ui.StrokeStyle;

public final class IconView extends View {
	/**
	 * Set once BillingController is available, so that isPurchased is queried only a single time.
	 */
	boolean premiumChecked;
	boolean premium;

	CameraState cameraState = CameraState.getInstance();
	Bitmap iconBitmap;
	RectF iconBounds = new RectF();

	StrokeStyle progressArcs = new StrokeStyle(); 
	
	Paint iconPaint = new Paint();
	TextPaint textPaint = new TextPaint();

	/**
	 * Field initializers run after super(context), so getContext() is already valid here.
	 */
	Settings2 settings = Settings2.getInstance(getContext());

	public IconView(Context context) {
		super(context);

		iconBitmap = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.icon)).getBitmap();

		// The caption size of 14 is scaled by density, so it keeps roughly the same physical size
		// on every screen.
		textPaint.setTextSize(14 * DisplayDensity.getScaledDensity(getContext()));
		textPaint.setColor(Color.WHITE);
	}
}
