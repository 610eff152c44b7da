/*
 * View click handler that shows dialog 9 and discards dialog 1, so dialog 1 is rebuilt the next
 * time it is shown.
 */
package com.evlatix.GPSSpeedLte;

import android.view.View;

final class ShowDialog9Listener implements View.OnClickListener {

	private GPSSpeedLte owner;
	
	ShowDialog9Listener(GPSSpeedLte owner) {
		this.owner=owner;
	}
	
	@Override
	public final void onClick(View v) {
		owner.showDialog(9);
		owner.removeDialog(1);
	}

}
