/*
 * Steps the three speed presets down by five, with the old low value becoming the new medium, or
 * resets them to 0, 5 and 10 once the low value is 9 or below.
 */
package com.evlatix.GPSSpeedLte;

import android.view.View;

final class StepValuesClickListener implements View.OnClickListener {
	private GPSSpeedLte activity;
	StepValuesClickListener(GPSSpeedLte activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		// With low 20 the fields become high 25, medium 20, low 15; low is written last because
		// the two lines before it read its old value.
		if (Integer.parseInt(activity.lowSpeedText.getText().toString()) > 9) {
			activity.highSpeedText.setText(String.valueOf(Integer.parseInt(activity.lowSpeedText.getText().toString())+5));
			activity.mediumSpeedText.setText(String.valueOf(Integer.parseInt(activity.lowSpeedText.getText().toString())));
			activity.lowSpeedText.setText(String.valueOf(Integer.parseInt(activity.lowSpeedText.getText().toString())-5));
		} else {
			activity.highSpeedText.setText(String.valueOf(10));
			activity.mediumSpeedText.setText(String.valueOf(5));
			activity.lowSpeedText.setText(String.valueOf(0));		
		}
	}
}
