/*
 * Dialog button handler that finishes the activity on any button, without cancelling or dismissing
 * the dialog itself first.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;

final class FinishActivityListener2 implements DialogInterface.OnClickListener {

    private GPSSpeedLte activity;

    FinishActivityListener2(GPSSpeedLte activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
