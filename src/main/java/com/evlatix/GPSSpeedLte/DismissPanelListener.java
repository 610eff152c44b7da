/*
 * View click handler that dismisses the activity's popupDialog; that field must be set before a
 * click arrives, or the call throws NullPointerException.
 */
package com.evlatix.GPSSpeedLte;

import android.view.View;

final class DismissPanelListener implements View.OnClickListener {

	private GPSSpeedLte owner;

	DismissPanelListener(GPSSpeedLte owner) {
		this.owner=owner;
	}

	public final void onClick(View v) {
		owner.popupDialog.dismiss();
	}

}
