/*
 * Turns location provider callbacks into speed, acceleration, distance and trip figures on the
 * activity and on static GPSSpeedLte fields, and reports the GPS state to the activity's handler.
 * Each fix with bearing and speed is first posted as micro-degree coordinates; then, once a
 * previous fix exists, the arc to it is checked against angle and accuracy bounds before speeds
 * are derived. Trips A and B accumulate in parallel. The first fix, with prevLatitude still zero,
 * only seeds the previous-fix fields. sendStatusMessage turns a status code into GPS flags, view
 * updates and a handler message.
 */
package com.evlatix.GPSSpeedLte;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

final class LocationUpdateListener implements LocationListener {

    private GPSSpeedLte activity;

    LocationUpdateListener(GPSSpeedLte activity) {
        this.activity = activity;
    }

    /**
     * Zeroes only the newest slot of each history; older entries keep their values.
     */
    private void resetSpeedReadings() {
        activity.speeds[0] = 0.0f;
        activity.accelerations[0] = 0.0f;
        GPSSpeedLte.displaySpeeds[0] = 0;
    }

    /**
     * Codes 1 to 3 set gpsEnabled and gpsFixed and refresh the indicator before sending message
     * 40. Code 4 refreshes trip stats and speed views and sends message 30. Any other code only
     * logs and sends nothing. The hasMessages check only logs a pending duplicate; the message is
     * sent anyway.
     */
    private void sendStatusMessage(int gpsStatus) {
        Message msg = Message.obtain();

        switch (gpsStatus) {
            case 1:
                activity.gpsEnabled = false;
                activity.gpsFixed = false;
                activity.updateGpsIndicator();
                msg.arg1 = 40;
                msg.what = 40;
                if (GPSSpeedLte.debug || activity.verboseLog) {
                    if (activity.handler.hasMessages(msg.what)) {
                        Log.e(GPSSpeedLte.TAG, String.format("***msgUpdate: DoCalcs MSG_GPS_RED hasMessages type %d", msg.what));
                    }
                }
                activity.handler.sendMessage(msg);
                break;
            case 2:
                activity.gpsEnabled = true;
                activity.gpsFixed = false;
                activity.updateGpsIndicator();
                msg.arg1 = 40;
                msg.what = 40;
                if (GPSSpeedLte.debug || activity.verboseLog) {
                    if (activity.handler.hasMessages(msg.what)) {
                        Log.e(GPSSpeedLte.TAG, String.format("***msgUpdate: DoCalcs MSG_GPS_YELLOW hasMessages type %d", msg.what));
                    }
                }
                activity.handler.sendMessage(msg);
                break;
            case 3:
                activity.gpsEnabled = true;
                activity.gpsFixed = true;
                activity.updateGpsIndicator();
                msg.arg1 = 40;
                msg.what = 40;
                if (GPSSpeedLte.debug || activity.verboseLog) {
                    if (activity.handler.hasMessages(msg.what)) {
                        Log.e(GPSSpeedLte.TAG, String.format("***msgUpdate: DoCalcs MSG_GPS_GREEN hasMessages type %d", msg.what));
                    }
                }
                activity.handler.sendMessage(msg);
                break;
            case 4:
                activity.updateTripStats();
                activity.updateSpeedViews();
                msg.arg1 = 30;
                msg.what = 30;
                if (GPSSpeedLte.debug || activity.verboseLog) {
                    if (activity.handler.hasMessages(msg.what)) {
                        Log.e(GPSSpeedLte.TAG, String.format("***msgUpdate: DoCalcs hasMessages type %d", msg.what));
                    }
                }
                activity.handler.sendMessage(msg);
                break;
            default:
                if (GPSSpeedLte.debug || activity.verboseLog) {
                    Log.e(GPSSpeedLte.TAG, String.format("***msgUpdate: DoCalcs Invalid message type %d", gpsStatus));
                }
                break;
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        int pointRequest = 0;

        if ((location != null) && (location.hasBearing()) && (location.hasSpeed())) {
            // activity.gpsSpeed and lastBearing still hold the previous fix at this point, because
            // both are updated further down. A bearing within 1 degree and a speed within 0.5 m/s
            // of them count as the same point, request 10; otherwise request 2.
            if ((Math.abs(GPSSpeedLte.lastBearing - location.getBearing()) < 1.0) && (Math.abs(this.activity.gpsSpeed - location.getSpeed()) < 0.5f)) {
                this.activity.samePointCount++;
                if (GPSSpeedLte.debug || activity.verboseLog) {
                    Log.v(GPSSpeedLte.TAG, String.format("same bearing/speed: for (%d) points %.1f/%.1f : %.3f/%.3f",
                            this.activity.samePointCount, GPSSpeedLte.lastBearing, location.getBearing(), this.activity.gpsSpeed, location.getSpeed()));
                }
                pointRequest = 10;
            } else {
                // bearings[0] is still the previous fix's bearing here, so lastBearing trails by
                // one fix.
                GPSSpeedLte.lastBearing = GPSSpeedLte.bearings[0];
                pointRequest = 2;
            }
            // Coordinates are sent as truncated micro-degrees, for example 48.8566 becomes
            // 48856600.
            activity.postLocationUpdate(pointRequest, (int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
        }

        // Speed and distance can only be worked out once a previous fix exists, which the code
        // signals with a set (nonzero) prevLatitude. Until then, the else branch below only seeds the
        // previous-fix fields.
        if ((location != null && this.activity.prevLatitude != 0.0)) {
            this.activity.latitude = location.getLatitude();
            GPSSpeedLte.lastLatitude = location.getLatitude();
            this.activity.longitude = location.getLongitude();
            GPSSpeedLte.lastLongitude = location.getLongitude();
            this.activity.fixTime = location.getTime();
            this.activity.accuracy = location.getAccuracy();
            this.activity.gpsSpeed = location.getSpeed();
            if (location.hasBearing()) {
                this.activity.compass.setHasBearing(true);
                this.activity.compass.setBearing(location.getBearing());
                GPSSpeedLte.bearings[1] = GPSSpeedLte.bearings[0];
                GPSSpeedLte.bearings[0] = location.getBearing();
            } else {
                this.activity.compass.setHasBearing(false);
            }
            // Location times are in milliseconds, so fixInterval is too.
            this.activity.fixInterval = this.activity.fixTime - this.activity.prevFixTime;
            // central angle between the previous and the current fix (spherical law of cosines);
            // rounding can leave the cosine of a zero step a hair above 1, where acos gives NaN
            this.activity.arcAngle = Math.acos(Math.min(1.0, Math.sin((this.activity.prevLatitude * Math.PI) / 180.00) * Math.sin((this.activity.latitude * Math.PI) / 180.00) + Math.cos((this.activity.prevLatitude * Math.PI) / 180.00) * Math.cos((this.activity.latitude * Math.PI) / 180.00) * Math.cos(((this.activity.longitude * Math.PI) / 180.00) - ((this.activity.prevLongitude * Math.PI) / 180.00))));
            // A speed sample is taken only when the arc lies strictly between the two angle bounds
            // and both the current and previous accuracy are above 0 and below 16; any other fix
            // goes to the else branch.
            if ((this.activity.arcAngle > 8.709542e-008) && (this.activity.arcAngle < 1.7419084e-005) && (this.activity.accuracy > 0.0) && (this.activity.accuracy < 16.0) && (this.activity.prevAccuracy > 0.0) && (this.activity.prevAccuracy < 16.0)) {
                // Each history shifts one slot toward the end, with the newest value at index 0;
                // index 0 is overwritten below.
                for (int i = this.activity.speeds.length - 1; i > 0; i--) {
                    this.activity.speeds[i] = this.activity.speeds[i - 1];
                }
                for (int i = this.activity.accelerations.length - 1; i > 0; i--) {
                    this.activity.accelerations[i] = this.activity.accelerations[i - 1];
                }
                GPSSpeedLte.displaySpeeds[3] = GPSSpeedLte.displaySpeeds[2];
                GPSSpeedLte.displaySpeeds[2] = GPSSpeedLte.displaySpeeds[1];
                GPSSpeedLte.displaySpeeds[1] = GPSSpeedLte.displaySpeeds[0];
                this.activity.rawSpeeds[3] = this.activity.rawSpeeds[2];
                this.activity.rawSpeeds[2] = this.activity.rawSpeeds[1];
                this.activity.rawSpeeds[1] = this.activity.rawSpeeds[0];
                // The speed derived from the arc replaces the provider's speed only when it
                // exceeds gpsSpeed by less than speedTolerance relative to it. Example: derived
                // 12, gps 10 gives (12-10)/10 = 0.2. With gpsSpeed 0 the ratio is infinite or NaN,
                // the test fails and gpsSpeed is used.
                if (((this.activity.arcAngle * GPSSpeedLte.earthRadius * 1000.0 * 1000.0 / this.activity.fixInterval) - this.activity.gpsSpeed) / this.activity.gpsSpeed < GPSSpeedLte.speedTolerance) {
                    this.activity.speeds[0] = (float) ((this.activity.arcAngle * GPSSpeedLte.earthRadius * 1000.0 * 1000.0) / this.activity.fixInterval);
                } else {
                    if (GPSSpeedLte.debug || activity.verboseLog) {
                        Log.d(GPSSpeedLte.TAG, String.format("CHECK-raw: %.4f gps2spd: %.4f",
                                (float) ((this.activity.arcAngle * GPSSpeedLte.earthRadius * 1000.0 * 1000.0) / this.activity.fixInterval), this.activity.gpsSpeed));
                    }
                    this.activity.speeds[0] = this.activity.gpsSpeed;
                }
                GPSSpeedLte.graphGauge.pushSpeedSample(this.activity.speeds[0]);
                // The provider's speed in m/s times 3.6 gives km/h, which is then divided by
                // earthRadius, the same scaling that leaves distanceA and distanceB as sums of arc
                // angles.
                this.activity.rawSpeeds[0] = (this.activity.gpsSpeed * 3600.0f) / (1000.0 * GPSSpeedLte.earthRadius);
                // Truncated rather than rounded: 9.99 m/s gives 35.964, shown as 35 km/h.
                GPSSpeedLte.displaySpeeds[0] = GPSSpeedLte.useImperial == false ? (int) (this.activity.speeds[0] * 3600.0f / 1000.0f) : (int) (this.activity.speeds[0] * 3600.0f / 1000.0f * GPSSpeedLte.imperialFactor);
                // Acceleration is the speed change between two accepted samples, not divided by
                // the time between them.
                this.activity.accelerations[0] = this.activity.speeds[0] - this.activity.speeds[1];
                GPSSpeedLte.graphGauge.pushRateSample(this.activity.accelerations[0]);
                GPSSpeedLte.distanceA += this.activity.arcAngle;
                GPSSpeedLte.distanceB += this.activity.arcAngle;
                // maxSpeedA and maxSpeedB are kept in the rawSpeeds scaling, not in display units.
                if (this.activity.rawSpeeds[0] > GPSSpeedLte.maxSpeedA) {
                    GPSSpeedLte.maxSpeedA = this.activity.rawSpeeds[0];
                }
                if (this.activity.rawSpeeds[0] > GPSSpeedLte.maxSpeedB) {
                    GPSSpeedLte.maxSpeedB = this.activity.rawSpeeds[0];
                }
                GPSSpeedLte.timeA += this.activity.fixInterval;
                GPSSpeedLte.timeB += this.activity.fixInterval;
                // Intervals go into 1 s, 2 s or 3 s buckets; 1500 and 2000 ms count as 1 s, 2001
                // ms as 2 s, while 1000 ms or less and 4001 ms or more are counted nowhere.
                if ((this.activity.fixInterval > 1000.0) && (this.activity.fixInterval < 2001.0)) {
                    this.activity.fixes1sA++;
                    this.activity.fixes1sB++;
                }
                if ((this.activity.fixInterval > 2000.0) && (this.activity.fixInterval < 3001.0)) {
                    this.activity.fixes2sA++;
                    this.activity.fixes2sB++;
                }
                if ((this.activity.fixInterval > 3000.0) && (this.activity.fixInterval < 4001.0)) {
                    this.activity.fixes3sA++;
                    this.activity.fixes3sB++;
                }
                this.sendStatusMessage(4);
            } else {
                // A usable accuracy with an arc below the lower bound means the vehicle is
                // stopped; a usable accuracy with an arc too large or an accuracy of 16 or more
                // leaves the previous speeds untouched.
                if ((this.activity.accuracy != 0.0) && // only use spd reading when accuracy is nozero
                        !(this.activity.accuracy > 24.0)) { // and less than 24 meters
                    if (this.activity.arcAngle < 8.709542e-008) {
                        resetSpeedReadings(); // vehicle is stopped
                    }
                } else {
                    // Zero accuracy or worse than 24 m clears the current speed and reports
                    // enabled without a fix.
                    resetSpeedReadings();
                    this.sendStatusMessage(2);
                }
            }
            // The current fix becomes the previous one whether or not it produced a speed, so the
            // next arc is always measured from the latest fix.
            this.activity.prevLatitude = this.activity.latitude;
            this.activity.prevLongitude = this.activity.longitude;
            this.activity.prevFixTime = this.activity.fixTime;
            this.activity.prevAccuracy = this.activity.accuracy;
            // The fixed status is re-sent on every qualifying fix unless the indicator is already
            // INVISIBLE.
            if ((!this.activity.gpsFixed || this.activity.gpsIndicator.getVisibility() != View.INVISIBLE)) {
                this.activity.gpsFixed = true;
                this.sendStatusMessage(3);
            }
        } else if (location != null) {
            // latitude, longitude and fixTime are not set on this path; only the previous-fix
            // fields and the bearing history are seeded.
            this.activity.prevLatitude = location.getLatitude();
            this.activity.prevLongitude = location.getLongitude();
            this.activity.prevFixTime = location.getTime();
            this.activity.prevAccuracy = location.getAccuracy();
            if (location.hasBearing()) {
                this.activity.compass.setHasBearing(true);
                this.activity.compass.setBearing(location.getBearing());
                GPSSpeedLte.bearings[1] = GPSSpeedLte.bearings[0];
                GPSSpeedLte.bearings[0] = location.getBearing();
            } else {
                this.activity.compass.setHasBearing(false);
            }
            this.sendStatusMessage(2);
        }
    }

    @Override
    public final void onProviderDisabled(String provider) {
        // Status 1 marks GPS off first; the reset and status 4 then redraw the stats and speed
        // views with the current speed zeroed.
        activity.onGpsDisabled();
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.sendStatusMessage(1);
        resetSpeedReadings();
        this.sendStatusMessage(4);
    }

    @Override
    public final void onProviderEnabled(String provider) {

        activity.onGpsEnabled();
        // The screen is kept on again, and status 2 shows the provider as on but without a fix
        // until a qualifying location arrives.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.sendStatusMessage(2);
    }

    @Override
    public final void onStatusChanged(String provider, int status, Bundle extras) {
        // A missing satellites extra gives Integer.MIN_VALUE, which is stored and posted as well.
        activity.satellites = extras.getInt("satellites", Integer.MIN_VALUE);
        activity.postLocationUpdate(1, activity.satellites, 0);
    }
}
