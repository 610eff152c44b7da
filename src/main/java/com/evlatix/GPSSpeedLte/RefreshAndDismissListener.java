/*
 * Click handler that refreshes the activity and then dismisses menuDialog, so refresh runs while
 * the menu is still showing.
 */
package com.evlatix.GPSSpeedLte;

import android.view.View;

final class RefreshAndDismissListener implements View.OnClickListener {

    private GPSSpeedLte activity;

    RefreshAndDismissListener(GPSSpeedLte activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.refresh();
        activity.menuDialog.dismiss();
    }
}
