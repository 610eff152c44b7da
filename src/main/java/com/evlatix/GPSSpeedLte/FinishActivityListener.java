/*
 * Dialog button handler that cancels its dialog, then finishes the owning activity, which closes
 * that screen.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;

final class FinishActivityListener implements DialogInterface.OnClickListener {
	private GPSSpeedLte owner;
	
	FinishActivityListener(GPSSpeedLte owner) {
		this.owner=owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		owner.finish();
	}
}
