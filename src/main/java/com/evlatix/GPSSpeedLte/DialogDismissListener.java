/*
 * View click handler that dismisses the activity's shared settingsDialog, which must already exist
 * when the click arrives.
 */
package com.evlatix.GPSSpeedLte;

import android.view.View;

final class DialogDismissListener implements View.OnClickListener {

    private GPSSpeedLte activity;

    DialogDismissListener(GPSSpeedLte activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.settingsDialog.dismiss();
    }
}
