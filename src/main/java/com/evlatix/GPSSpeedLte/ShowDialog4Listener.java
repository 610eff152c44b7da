/*
 * Dialog button handler that moves from dialog 3 to dialog 4: it cancels the current dialog, shows
 * id 4, then discards id 3 so it is rebuilt later.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;

final class ShowDialog4Listener implements DialogInterface.OnClickListener  {

	private GPSSpeedLte owner;
	
	ShowDialog4Listener(GPSSpeedLte owner) {
		this.owner=owner;
	}

	@SuppressWarnings("deprecation")
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		owner.showDialog(4);
		owner.removeDialog(3);
	}

}
