/*
 * Paints a heads-up display from state held in static fields of GPSSpeedLte: the HUD switch,
 * background choice and alpha, per-gauge enable flags, the bearing and the displayed speeds. With
 * the HUD on it draws a background, then the compass, graph, trip and speed gauges in that order,
 * and finally the ImageView's own drawable on top. With the HUD off, only that drawable appears.
 */
package com.evlatix.GPSSpeedLte;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GPSSpeedLte$HudImageView extends ImageView {
        public GPSSpeedLte$HudImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onDetachedFromWindow(){
            super.onDetachedFromWindow();
            // Dropping both drawables on detach leaves the view holding no image references.
            this.setImageDrawable(null);
            this.setBackgroundDrawable(null);
            System.gc();
        }


        @Override
        protected void onDraw(Canvas canvas) {
            canvas.save();
            if (GPSSpeedLte.hudEnabled == false) {
                // Draw nothing
            } else {

                GPSSpeedLte.textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                // setColor(0) gives transparent black and must come before setAlpha, which then
                // changes only the alpha, so the fill is black at backgroundAlpha.
                GPSSpeedLte.textPaint.setColor(0);
                GPSSpeedLte.textPaint.setAlpha(GPSSpeedLte.backgroundAlpha);

                // The background drawable is used only when tileIndex is 5, and it takes
                // precedence over the plain filled rectangle.
                if (GPSSpeedLte.tileIndex == 5 && GPSSpeedLte.backgroundDrawable != null) {
                	GPSSpeedLte.backgroundDrawable.draw(canvas);
                } else if (GPSSpeedLte.fillBackground == true){
                	canvas.drawRect(0, 0, getMeasuredWidth() , getMeasuredHeight() , GPSSpeedLte.textPaint);
               }

                // A disabled gauge still draws its background, so every gauge frame stays visible;
                // gauges painted later cover earlier ones.
                if (GPSSpeedLte.compassEnabled == true) {
                    GPSSpeedLte.compassGauge.draw(canvas, GPSSpeedLte.fontPaint, (int) GPSSpeedLte.bearing);
                } else {
                    GPSSpeedLte.compassGauge.drawBackground(canvas, GPSSpeedLte.fontPaint);
                }

                if (GPSSpeedLte.graphEnabled == true) {
                    GPSSpeedLte.graphGauge.draw(canvas, GPSSpeedLte.fontPaint);
                } else {
                    GPSSpeedLte.graphGauge.drawBackground(canvas, GPSSpeedLte.fontPaint);
                }

                if (GPSSpeedLte.tripEnabled == true) {
                    GPSSpeedLte.tripGauge.draw(canvas, GPSSpeedLte.fontPaint);
                } else {
                    GPSSpeedLte.tripGauge.drawBackground(canvas, GPSSpeedLte.fontPaint);
                }

                if (GPSSpeedLte.speedEnabled == true) {
                    // Only the first entry of displaySpeeds is passed to the speed gauge.
                    GPSSpeedLte.speedGauge.draw(canvas, GPSSpeedLte.fontPaint, GPSSpeedLte.displaySpeeds[0]);
                } else {
                    GPSSpeedLte.speedGauge.drawBackground(canvas, GPSSpeedLte.fontPaint);
                }
            }
            super.onDraw(canvas);
            canvas.restore();
        }
    }
