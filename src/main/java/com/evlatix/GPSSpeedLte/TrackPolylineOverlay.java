/*
 * Overlay that draws a recorded route as a polyline. The constructor turns the route's [longitude,
 * latitude] coordinate pairs into E6 GeoPoints once. Each draw projects every point to map pixels
 * and joins each point to the next, so n points give n-1 segments.
 */
package com.evlatix.GPSSpeedLte;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

public final class TrackPolylineOverlay extends Overlay {
    private Route track;
    private Paint paint;
    private ArrayList<GeoPoint> points;
    private String colorHex = "#A24ED1";

    public TrackPolylineOverlay(Context context, Route track) {
        super(context);
        paint = new Paint();
        paint.setColor(Color.parseColor(colorHex));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5);
        this.track = track;
        points = new ArrayList<GeoPoint>();
        if (track.coordinates.length > 0) {
            for (int i = 0; i < track.coordinates.length; i++) {
            	//loss of precision
            	points.add(new GeoPoint((int)( track.coordinates[i][1]*1E6), (int)(track.coordinates[i][0]*1E6)));
            }
        }
    }

    /**
     * Draw the track
     */
    @Override
    protected final void draw(Canvas canvas, MapView mapview, boolean shadow) {
        // A track with one point draws nothing, because segments start from the second point.
        if (points.size() > 0) {
            int prvLon = -1;
            int prvLat = -1;
            for (int i = 0; i < points.size(); i++) {

                Point point = new Point();
                // Points are projected again on every draw, so the line follows zoom and panning.
                MapView.Projection projection = mapview.getProjection();
                projection.toMapPixels(points.get(i), point);
                int lon = point.x;
                int lat = point.y;

                // draw a segment at each GPS point
                if (i > 0) {
                    canvas.drawLine(prvLon, prvLat, lon, lat, paint);
                }
                prvLon = lon;
                prvLat = lat;
            }
        }
    }
}
