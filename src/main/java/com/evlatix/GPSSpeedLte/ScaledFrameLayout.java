/*
 * Frame layout that, when flipped, draws its children mirrored top to bottom about its own centre,
 * and draws them unchanged otherwise. Its scale and flip values are read and set through
 * synchronized accessors.
 */
package com.evlatix.GPSSpeedLte;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * subclass of View group that can mirror its content vertically
 *
 */
public class ScaledFrameLayout extends FrameLayout{

	public ScaledFrameLayout(Context context, AttributeSet attrs) {
		super (context, attrs);
	}
	
	/**
	 * No setter exists for this value, so the horizontal factor stays 1 and only the vertical
	 * direction changes.
	 */
	private float horizontalScale=1.0f;
	public final synchronized float getVerticalScale() {
		return verticalScale;
	}

	public final synchronized void setVerticalScale(float verticalScale) {
		this.verticalScale = verticalScale;
	}

	private float verticalScale=1.0f;
	private boolean flipped=false;

	public final synchronized void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int pivotX=getMeasuredWidth()/2;
		int pivotY=getMeasuredHeight()/2;

		// Saving and restoring around the children's drawing keeps the mirror from carrying over
		// to anything the canvas draws after this layout.
		canvas.save();
		if (flipped) {
			// With scale 1 and a height of 400, pivotY is 200, so a child drawn at y 50 appears at
			// y 350. A verticalScale above 1 also stretches the children.
			canvas.scale(horizontalScale, -verticalScale, pivotX, pivotY);
		}
		super.dispatchDraw(canvas);
		canvas.restore();
	}
}
