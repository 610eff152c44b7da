/*
 * Click handler for the file picker's up button: it moves the listing one directory up, but stops
 * at the storage path and at the file system root.
 */
package com.evlatix.GPSSpeedLte;

import android.view.View;

import java.io.File;

final class ParentDirectoryListener implements View.OnClickListener {

	private PickFileListActivity activity;
	
	ParentDirectoryListener(PickFileListActivity activity) {
		this.activity=activity;
	}
	public final void onClick(View v) {
		// This is a plain string comparison. If storagePath is /mnt/sdcard and currentPath is
		// /mnt/sdcard/gpx, one tap loads /mnt/sdcard and a second tap does nothing.
		if (!activity.currentPath.equals(activity.storagePath)) {
			// the file system's root has no parent
			if (new File(activity.currentPath).getParentFile() != null && (new File(activity.currentPath).getParentFile()).isDirectory()){
				// The adapter is told its data is stale before loadDirectory refills the list.
				// currentPath then takes the path that loadDirectory hands back.
				activity.fileAdapter.notifyDataSetInvalidated();
				activity.currentPath=activity.loadDirectory((new File(activity.currentPath).getParentFile()).toString());
			}
		}
	}
}
