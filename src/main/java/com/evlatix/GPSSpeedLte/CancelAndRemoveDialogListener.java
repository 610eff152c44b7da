/*
 * Dialog button handler that cancels the clicked dialog, then has the activity discard its managed
 * dialog 8, so a later showDialog(8) builds it afresh.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;

final class CancelAndRemoveDialogListener implements android.content.DialogInterface.OnClickListener {
	private GPSSpeedLte activity;
	 CancelAndRemoveDialogListener(GPSSpeedLte activity) {
		this.activity = activity;
	}
	
	 public final void onClick(DialogInterface dialog, int which) {
		 dialog.cancel();
		 activity.removeDialog(8);
	}
}
