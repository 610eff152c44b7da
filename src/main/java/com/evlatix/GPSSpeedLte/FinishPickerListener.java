/*
 * Dialog button handler that finishes the file picker activity. The dialog is not cancelled here;
 * only the activity is closed.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;

final class FinishPickerListener implements DialogInterface.OnClickListener {


	private PickFileListActivity activity;

	FinishPickerListener(PickFileListActivity activity) {
		this.activity=activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.activity.finish();
	}

}
