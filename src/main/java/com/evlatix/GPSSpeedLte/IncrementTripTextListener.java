/*
 * Click handler that raises the three speed-limit fields of the activity in one step, all computed
 * from the current low value.
 */
package com.evlatix.GPSSpeedLte;

import android.view.View;

final class IncrementTripTextListener implements View.OnClickListener {

    private GPSSpeedLte activity;

    IncrementTripTextListener(GPSSpeedLte activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // raise all three limits by 5, each relative to the lowest one
        if ((Integer.parseInt(activity.lowSpeedText.getText().toString()) >= 0))
        {
            activity.highSpeedText.setText(String.valueOf(Integer.parseInt(activity.lowSpeedText.getText().toString()) + 15));
            activity.mediumSpeedText.setText(String.valueOf(Integer.parseInt(activity.lowSpeedText.getText().toString()) + 10));
            // Low is rewritten last because the two lines above still read its old value.
            activity.lowSpeedText.setText(String.valueOf(Integer.parseInt(activity.lowSpeedText.getText().toString()) + 5));
        }
    }
}
