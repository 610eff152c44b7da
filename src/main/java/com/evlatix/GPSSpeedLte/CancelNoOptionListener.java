/*
 * Dialog button handler that cancels the clicked dialog and then passes false to the activity's
 * applyChoice, whatever button index arrives.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;

final class CancelNoOptionListener implements DialogInterface.OnClickListener {

    private GPSSpeedLte activity;

    CancelNoOptionListener(GPSSpeedLte activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        activity.applyChoice(false);
    }
}
