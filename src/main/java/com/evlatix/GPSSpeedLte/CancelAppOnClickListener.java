/*
 * Dialog button handler that just cancels the dialog it was clicked in and leaves the activity
 * running.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;

final class CancelAppOnClickListener implements android.content.DialogInterface.OnClickListener {
	private GPSSpeedLte activity;
	 CancelAppOnClickListener(GPSSpeedLte activity) {
		this.activity = activity;
	}	public final void onClick(DialogInterface dialog, int which){
         dialog.cancel();
      }
}
