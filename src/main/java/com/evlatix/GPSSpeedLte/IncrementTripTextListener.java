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
        if ((Integer.parseInt(activity.lowLimitText.getText().toString()) >= 0))
        {
            activity.highLimitText.setText(String.valueOf(Integer.parseInt(activity.lowLimitText.getText().toString()) + 15));
            activity.midLimitText.setText(String.valueOf(Integer.parseInt(activity.lowLimitText.getText().toString()) + 10));
            // This must stay last, because the two lines above read the old low value.
            activity.lowLimitText.setText(String.valueOf(Integer.parseInt(activity.lowLimitText.getText().toString()) + 5));
        }
    }
}
