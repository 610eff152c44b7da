/*
 * Dialog button handler that moves from dialog 1 to dialog 3: it cancels the current dialog, shows
 * id 3, then discards id 1 so it is rebuilt later.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;

final class ShowDialog3Listener implements DialogInterface.OnClickListener {

	private GPSSpeedLte owner;

	ShowDialog3Listener(GPSSpeedLte owner) {
		this.owner=owner;
	}

	@SuppressWarnings("deprecation")
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		owner.showDialog(3);
		owner.removeDialog(1);
	}

}
