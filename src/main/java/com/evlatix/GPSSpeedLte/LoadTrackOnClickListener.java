/*
 * Dialog item handler that starts a new RouteLoadTask on the chosen entry of trackFiles, keeps it
 * as the activity's trackTask, records the index as selectedIndex and dismisses the list.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;

final class LoadTrackOnClickListener implements android.content.DialogInterface.OnClickListener {
	private MapTrackActivity activity;
	 LoadTrackOnClickListener(MapTrackActivity activity) {
		this.activity = activity;
	}
	
	  public final void onClick(DialogInterface dialog, int which) {
          activity.trackTask = new RouteLoadTask (activity, activity);
          activity.trackTask.execute (new String[] {activity.trackFiles[which]});  
          activity.selectedIndex = which;
          dialog.dismiss();
		
	}
}
