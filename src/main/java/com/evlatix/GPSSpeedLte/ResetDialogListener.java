/*
 * Dialog button handler that clears the main activity's track statistics first and only then
 * cancels the dialog.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;

final class ResetDialogListener implements DialogInterface.OnClickListener {
	
	private GPSSpeedLte owner;

	ResetDialogListener(GPSSpeedLte owner) {
		this.owner=owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		owner.resetTrackStats();
		dialog.cancel();
	}
}
