/*
 * Dialog button handler that finishes the map track activity, whichever button or item was
 * clicked.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;

final class FinishTrackConfirmListener implements android.content.DialogInterface.OnClickListener{
	private MapTrackActivity activity;
	 FinishTrackConfirmListener(MapTrackActivity activity) {
		this.activity = activity;
	}	

	public final void onClick(DialogInterface dialog, int which) {
    	activity.finish();
    }
}
