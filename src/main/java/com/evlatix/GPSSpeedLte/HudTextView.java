/*
 * TextView that can draw its text mirrored top to bottom about its centre; the scale and flip
 * setters are synchronized and take effect on the next draw.
 */
package com.evlatix.GPSSpeedLte;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class HudTextView extends TextView {
	private float horizontalScale = 1.0f;

	private float verticalScale = 1.0f;

	private boolean flipped = false;

	public HudTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final synchronized float getVerticalScale() {
		return verticalScale;
	}

	public final synchronized void setVerticalScale(float verticalScale) {
		this.verticalScale = verticalScale;
	}

	public final synchronized void setFlipped(boolean isFlipped) {
		flipped = isFlipped;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w2 = getMeasuredWidth() / 2;
		int h2 = getMeasuredHeight() / 2;
		canvas.save();

		if (flipped) {
			// A negative vertical scale pivoted at the centre mirrors the text: with height 100, y
			// 10 lands at y 90. horizontalScale has no setter and stays 1.
			canvas.scale(horizontalScale, -verticalScale, w2, h2);
		}
		super.onDraw(canvas);
		canvas.restore();
	}
}
