/*
 * Button handler that closes whichever dialog it is attached to by cancelling it, so any cancel
 * listener on that dialog also runs.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

	private GPSSpeedLte owner;

	CancelDialogListener(GPSSpeedLte owner) {
		this.owner=owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
