/*
 * Dialog button handler that closes the map track activity by finishing it, whatever button was
 * pressed.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;

final class  FinishTrackDialogListener implements android.content.DialogInterface.OnClickListener{
	private MapTrackActivity activity;
	 FinishTrackDialogListener(MapTrackActivity activity) {
		this.activity = activity;
	}
	
	 public final void onClick(DialogInterface dialog, int which){
        activity.finish();
     }
}
