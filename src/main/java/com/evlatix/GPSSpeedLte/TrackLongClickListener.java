/*
 * Long-press handler for track list rows that logs the file at the pressed position when
 * trackFiles has one; returning false leaves the event unconsumed for other handlers.
 */
package com.evlatix.GPSSpeedLte;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class TrackLongClickListener implements AdapterView.OnItemLongClickListener{
	private MapTrackActivity activity;
	 TrackLongClickListener(MapTrackActivity activity) {
		this.activity = activity;
	}
	
	public final boolean onItemLongClick (AdapterView<?> parent, View view, int pos, long id)
    {
       if (activity.trackFiles.length > pos) {
          Log.v(MapTrackActivity.TAG, "Long click: " + activity.trackFiles[pos]); //$NON-NLS-1$
       }
       return false;
    }
}
