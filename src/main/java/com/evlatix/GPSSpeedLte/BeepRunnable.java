package com.evlatix.GPSSpeedLte;

import android.media.AudioManager;
import android.media.ToneGenerator;

final class BeepRunnable implements Runnable {
	private GPSSpeedLte activity;
	 BeepRunnable(GPSSpeedLte activity) {
		this.activity = activity;
	}	
	
	public void run() {
		// A new generator is made on each run, at volume 100 on the notification stream, and
		// released once its beep has played: releasing it at once cuts the beep off.
		ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP);

        activity.handler.postDelayed(toneGenerator::release, 200);
		
	}
}
