/*
 * View click handler that dismisses the activity's listDialog and then removes managed dialog 6,
 * so the next showDialog(6) builds it afresh.
 */
package com.evlatix.GPSSpeedLte;

import android.view.View;

final class DismissAndRemoveDialogListener implements View.OnClickListener {

    private GPSSpeedLte activity;

    DismissAndRemoveDialogListener(GPSSpeedLte activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.listDialog.dismiss();
        activity.removeDialog(6);
    }

}
