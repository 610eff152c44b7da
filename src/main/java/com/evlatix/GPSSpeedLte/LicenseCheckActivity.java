/*
 * Abstract activity base with a salt, a check interval, and static license flags that start valid
 * and unchecked.
 */
package com.evlatix.GPSSpeedLte;

import android.app.Activity;

public abstract class LicenseCheckActivity extends Activity {
	// placeholder salt
	private static byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0 };
	private int CHECK_INTERVAL = 20000;
	static boolean licenseValid = true;
	static boolean licenseChecked = false;
}
