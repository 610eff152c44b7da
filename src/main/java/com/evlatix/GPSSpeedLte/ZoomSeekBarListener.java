/*
 * On every seek bar change, whether from the user or from code, sets the shared static mapZoom to
 * one above the bar position, updates the zoom label and sends message 60 to the activity's
 * handler. Touch start and stop are ignored.
 */
package com.evlatix.GPSSpeedLte;

import android.os.Message;
import android.widget.SeekBar;

final class ZoomSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private GPSSpeedLte activity;
	 ZoomSeekBarListener(GPSSpeedLte activity) {
		this.activity = activity;
	}
	
	 public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		 Message msg;
		 if (GPSSpeedLte.debug || activity.verboseLog) {
			 System.out.println("seek: progress changed, value:" + progress);
		 }
		 // The bar starts at 0, so the zoom is kept one higher: progress 0 gives zoom 1, progress
		 // 15 gives 16.
		 GPSSpeedLte.mapZoom = progress;
		 GPSSpeedLte.mapZoom++;
		 activity.mapZoomLabel.setText(activity.getString(R.string.maps_zoom) + "(" + GPSSpeedLte.mapZoom + ")");
		 msg = Message.obtain();
		 msg.arg1 = 60;
		 msg.what = 60;
		 activity.handler.sendMessage(msg);
	}

	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
