/*
 * Hosts an osmdroid MapView and, once enabled, rotates the whole map drawing to follow the
 * direction of travel or a given heading. Callers push bearing, heading, zoom and flip state
 * through synchronized setters. On each frame, dispatchDraw uses those values to centre an
 * oversized square map on the view and turn the canvas before the child draws. Enabling sizes the
 * map to the screen diagonal so that the map still covers the screen at any angle.
 * updateRotationOffset stores heading minus bearing, and the bearing-based rotation adds that
 * offset back.
 */
package com.evlatix.GPSSpeedLte;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.osmdroid.views.MapView;

/**
 * subclass of View group for rotating against user's current 'bearing'
 *
 */
public final class RotatedMapView extends FrameLayout{

	/**
	 * Side of the square map in pixels. It is computed only while enabled and stays 0 until then.
	 */
	private int squareSize=0;
	private float rotation=0;
	private boolean enabled=false;
	private boolean flipped=false;
	private long lastDrawTime=0;

	/**
	 * A negative bearing or heading means the value is unknown. The drawing and offset code check
	 * for >= 0 before using either one.
	 */
	private float bearing=0;
	private float zoom=0;
	private float heading=0;

	private float rotationOffset=0;
	private MapView mapView;

	public RotatedMapView(Context context) {
		super(context);
		mapView = new MapView(context,null);
		mapView.setLayoutParams(createLayoutParams());
		addView(mapView);
	}

	private FrameLayout.LayoutParams createLayoutParams() {
		LayoutParams layoutParams;
		if (enabled) {
			Display display=((Activity) getContext()).getWindowManager().getDefaultDisplay();
			int width=display.getWidth();
			int height=display.getHeight();
			// Example: a 480x800 display gives sqrt(800*800 + 480*480) = sqrt(870400), about
			// 932.95, which the cast truncates to 932.
			int hypotenuse=(int)(Math.sqrt(height*height+width*width));
			squareSize=hypotenuse;
			layoutParams=new FrameLayout.LayoutParams(squareSize,squareSize);
		}
		else
		{
			layoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		}
		return layoutParams;
	}

	public final synchronized void enable() {
		this.enabled=true;
		// The constructor built its params while enabled was still false, so they were
		// fill-parent. enable must rebuild them to get the square size.
		this.mapView.setLayoutParams(createLayoutParams());
		this.mapView.invalidate();
	}

	public final synchronized void setBearing(float bearing)
	{
		this.bearing=bearing;
	}

	public final synchronized void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}

	public final synchronized float getRotationOffset()
	{
		return rotationOffset;
	}

	public final synchronized void setZoom(float zoom){
		this.zoom=zoom;
	}

	public final synchronized void updateRotationOffset() {
		// if heading & bearing are not known, refuse to update
		if (zoom>=1.0f && heading>=0 && bearing>=0)
		{
			rotationOffset=heading-bearing;
		}
	}

	public final synchronized void setHeading(float heading)
	{
		this.heading=heading;
	}
	
	public final synchronized MapView getMapView()
	{
		return mapView;
	}

	@Override
	protected final void dispatchDraw(Canvas canvas) {
		try {
			// The draw time is recorded on every frame, even while rotation is off.
			lastDrawTime=System.currentTimeMillis();
			// This early return still passes through finally, so a disabled view draws its child
			// unrotated.
			if (! enabled) return;
	
			if (bearing>=0 || (zoom>=1.0f && heading>=0)) {
	
				int w=canvas.getWidth();
				int h=canvas.getHeight();
	
				int deltaX=squareSize/2;
				int deltaY=squareSize/2;
	
				int pivotX=w/2;
				int pivotY=h/2;
				// Moves the square's centre onto the view's centre. Example: a 480x800 view with
				// squareSize 932 is translated by (240-466, 400-466) = (-226, -66).
				canvas.translate(pivotX-deltaX, pivotY-deltaY);
	
				// Heading wins only when zoom is strictly above 1. At zoom exactly 1 with a known
				// heading and an unknown bearing, neither branch assigns rotation, so the previous
				// frame's value is reused.
				if (heading>=0 && zoom>1.0f) {
					rotation=-heading;
				} else  {
					if (bearing>=0) {
						Configuration config = getResources().getConfiguration();
						boolean isLandscape=(config.orientation==Configuration.ORIENTATION_LANDSCAPE);

						// Example: bearing 45 and offset 20 give -65 in portrait. In landscape
						// they give -(45+20+90) = -155, and the +90 below brings that back to -65.
						// With offset 0, landscape stays at -135.
						rotation=bearing+rotationOffset+(isLandscape?90:0);
						rotation=-rotation;
						if (rotationOffset!=0 && isLandscape) rotation+=90;
					}
				}
	
				// after the translation the map's centre lies at (deltaX, deltaY)
				if (flipped) {
					// The mirror and the turn both pivot on the map's centre, so a flipped map
					// stays in place and only its vertical direction reverses.
					canvas.scale(1.0f, -1.0f, deltaX, deltaY);  
					canvas.rotate(rotation, deltaX, deltaY);
				} else {
					canvas.rotate(rotation, deltaX, deltaY);
				}
			}
			
		} catch (Exception e) {			
			// Any failure while setting up the transform is logged, and the child is still drawn
			// in finally.
			Log.e("RotatedMapView",e.getMessage());
		} finally {
			// Runs on every path, including the disabled return and the exception path, so the map
			// is always drawn.
			super.dispatchDraw(canvas);
		}
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}
}
