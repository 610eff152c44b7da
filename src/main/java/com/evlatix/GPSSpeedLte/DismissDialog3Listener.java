/*
 * Dialog button handler that cancels its dialog, then drops dialog id 3 from the activity so the
 * next showDialog(3) builds it afresh.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;

final class DismissDialog3Listener implements DialogInterface.OnClickListener {

	private GPSSpeedLte owner;

	DismissDialog3Listener(GPSSpeedLte owner) {
		this.owner=owner;
	}

	@SuppressWarnings("deprecation")
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		owner.removeDialog(3);
	}
}
