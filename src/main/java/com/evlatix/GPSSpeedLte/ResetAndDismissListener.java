/*
 * Click handler that resets the activity and then dismisses menuDialog, so the reset runs while
 * the menu is still showing.
 */
package com.evlatix.GPSSpeedLte;

import android.view.View;

final class ResetAndDismissListener implements View.OnClickListener {

    private GPSSpeedLte activity;

    ResetAndDismissListener(GPSSpeedLte activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.reset();
        activity.menuDialog.dismiss();
    }

}
