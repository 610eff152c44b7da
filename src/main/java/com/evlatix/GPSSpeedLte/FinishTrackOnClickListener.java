/*
 * Dialog button handler that ends the map track activity with finish, regardless of the button
 * index.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;

final class FinishTrackOnClickListener implements android.content.DialogInterface.OnClickListener {
	private MapTrackActivity activity;
	 FinishTrackOnClickListener(MapTrackActivity activity) {
		this.activity = activity;
	}
	
	public final void onClick(DialogInterface dialog, int which){
        activity.finish();
     }
}
