/*
 * Dialog button handler that dismisses the dialog, discards the activity's managed dialog 8, and
 * then passes the clicked index to userConfirmLoad.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;

final class DismissAndRemoveDialogListener2 implements android.content.DialogInterface.OnClickListener {
	private GPSSpeedLte activity;
	 DismissAndRemoveDialogListener2(GPSSpeedLte activity) {
		this.activity = activity;
	}
	
	 public final void onClick(DialogInterface dialog, int which) {
		 dialog.dismiss();
		 activity.removeDialog(8);
		 activity.userConfirmLoad(which);
			
	}
}
