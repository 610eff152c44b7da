/*
 * Dialog button handler that cancels its dialog, then asks the main activity to reload the route
 * by passing true to reloadRoute.
 */
package com.evlatix.GPSSpeedLte;

import android.content.DialogInterface;

final class ReloadRouteListener implements DialogInterface.OnClickListener  {


	private GPSSpeedLte owner;
	
	ReloadRouteListener(GPSSpeedLte owner) {
		this.owner=owner;
	}


	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		owner.reloadRoute(true);
	}

}
