/*
 * Dialog button handler that finishes the GPSSpeedLte activity, whichever button or item was
 * clicked.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;

final class FinishAppOnClickListener implements android.content.DialogInterface.OnClickListener {
	private GPSSpeedLte activity;
	 FinishAppOnClickListener(GPSSpeedLte activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which){
        activity.finish();
     }
}
