/*
 * Map overlay with exactly two markers, numbered "1" and "2". Lifting a finger on a marker marks
 * it as the target and starts a countdown. Each time that marker is drawn, its title and
 * coordinates are shown and the countdown drops by one, so the label fades after ten draws. The
 * touch is converted to map pixels so that hit tests match the projected marker positions.
 */
package com.evlatix.GPSSpeedLte;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapView;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public final class TrackLabelOverlay extends ItemizedOverlay<OverlayItem> {

	private OverlayItem firstItem;
	private OverlayItem secondItem;
	private Paint paint;
	private String mode ="1";
	private Point touchPoint = new Point();
	private Point secondItemPoint = new Point();
	private Point firstItemPoint = new Point();
    private MapView.Projection projection;
	/**
	 * 0 for no target, 1 for the first item, 2 for the second. countdown is the number of draws
	 * left for the label.
	 */
	private int state = 0;
	private int countdown = 0;

	public TrackLabelOverlay(Drawable pDefaultMarker,
			ResourceProxy pResourceProxy,
			OverlayItem firstItem,
			OverlayItem secondItem) {
		super(pDefaultMarker, pResourceProxy);
		this.firstItem = firstItem;
		this.secondItem = secondItem;

		this.paint = new Paint();
		paint.setColor(Color.parseColor("#ffffff"));
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setShadowLayer(2.0f, 2.0f, 2.0f, Color.parseColor("#000000"));
		populate();
	}

	/**
	 * Draws the title at the marker, then latitude and longitude 1.1 and 2.2 text heights below
	 * it. Values in E6 are divided to get degrees, so 52520000 becomes 52.52.
	 */
	private void drawLabel(Canvas canvas, String label, GeoPoint geoPoint,
			Point screenPoint) {
		canvas.drawText(label, screenPoint.x, screenPoint.y, paint);

		canvas.drawText(Double.toString(geoPoint.getLatitudeE6() / 1E6),
				screenPoint.x, screenPoint.y + paint.getTextSize() * 11F / 10F, paint);
		canvas.drawText(Double.toString(geoPoint.getLongitudeE6() / 1E6),
				screenPoint.x, screenPoint.y + paint.getTextSize() * 22F / 10F, paint);

	}

	@Override
	protected final void onDrawItem(Canvas canvas,
			OverlayItem item, Point curScreenCoords) {
		super.onDrawItem(canvas, item, curScreenCoords);

		// Text size follows the marker width, so labels scale with the icon.
		paint.setTextSize(mDefaultMarker.getIntrinsicWidth());
		if (item == secondItem) {

			if (state == 2 && countdown>0) {
				drawLabel(canvas, item.mTitle, item.mGeoPoint, curScreenCoords);
				countdown = countdown - 1;
			}
			mode = "2";
		} else {

			if (state == 1 && countdown>0) {
				drawLabel(canvas, item.mTitle, item.mGeoPoint, curScreenCoords);
				countdown = countdown - 1;
			}
			mode = "1";
		}
		// item number above the marker
		canvas.drawText(mode, curScreenCoords.x, curScreenCoords.y - mDefaultMarker.getIntrinsicHeight()
				* 3 / 4, paint);

	}

	/**
	 * Shows the coordinates of a tapped item for the next few redraws.
	 */
	@Override
	public final boolean onTouchEvent(MotionEvent event,
			MapView mapView) {

		final int action = event.getAction();
		final int eventX = (int) event.getX();
		final int eventY = (int) event.getY();

		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_UP:
			projection = mapView.getProjection();
			projection.fromMapPixels(eventX, eventY, touchPoint);

			// Convert the items' GeoPoints to screen pixels
			projection.toMapPixels(secondItem.getPoint(),
					secondItemPoint);
			projection.toMapPixels(firstItem.getPoint(),
					firstItemPoint);

			// Hit offsets are relative to each marker's own pixel position. If both markers are
			// hit, the second test runs last, so the second item wins.
			if (hitTest(firstItem, mDefaultMarker, touchPoint.x
					- firstItemPoint.x,
					touchPoint.y - firstItemPoint.y)) {
				// target the item under the finger
				state = 1;
				countdown = 10;
				mapView.invalidate();
			}

			if (hitTest(secondItem, mDefaultMarker, touchPoint.x
					- secondItemPoint.x, touchPoint.y
					- secondItemPoint.y)) {
				// target the item under the finger
				state = 2;
				countdown = 10;
				mapView.invalidate();
			}
			break;
		default:
			break;
		}

		// The event is passed on to the superclass, so the tap is not consumed here.
		return super.onTouchEvent(event, mapView);
	}

	@Override
	protected final OverlayItem createItem(final int aIndex) {
		switch (aIndex) {
		case 0:
			return firstItem;
		case 1:
			return secondItem;
		default:
			return null;
		}
	}

	@Override
	public int size() {
		return 2;
	}

	@Override
	public boolean onSnapToItem(int x, int y, Point snapPoint, IMapView mapView) {
		return false;
	}
}
