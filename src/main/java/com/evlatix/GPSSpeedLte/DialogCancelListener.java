/*
 * Dialog button handler whose only action is cancelling the clicked dialog; the button index and
 * the stored activity play no part.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {

    private GPSSpeedLte activity;

    DialogCancelListener(GPSSpeedLte activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
