/*
 * View click handler that shows dialog 9 and then dismisses the activity's popupDialog panel,
 * which must already be set.
 */
package com.evlatix.GPSSpeedLte;

import android.view.View;

final class ShowDialog9DismissListener implements View.OnClickListener  {

	private GPSSpeedLte owner;
	
	ShowDialog9DismissListener(GPSSpeedLte owner) {
		this.owner=owner;
	}
	
	public final void onClick(View v) {
		owner.showDialog(9);
		owner.popupDialog.dismiss();
	}

}
