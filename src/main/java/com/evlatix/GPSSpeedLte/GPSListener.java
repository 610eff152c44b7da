/*
 * Shows a screen from the noads layout listing four values read from the launching intent's
 * extras: "fullname", "mver", "mhash" and "mcrc".
 */
package com.evlatix.GPSSpeedLte;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GPSListener extends Activity {
	private Bundle extras;
	private int hash = 0;
	private long crc = 0;
	private String fullName;
	private String version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.noads);

		extras = getIntent().getExtras();
		// With no extras the two strings stay null and are shown as the text "null", and hash and
		// crc show 0; a key missing from present extras gives the same output.
		if (extras != null) {
			fullName = extras.getString("fullname");
			version = extras.getString("mver");
			hash = extras.getInt("mhash");
			crc = extras.getLong("mcrc");
		}

		TextView tv = findViewById(R.id.na_fullname);
		tv.setText(fullName != null ? fullName : "null");

		tv = findViewById(R.id.na_version);
		tv.setText(version != null ? version : "null");

		tv = findViewById(R.id.na_hash);
		tv.setText(Integer.toString(hash));

		tv = findViewById(R.id.na_crc);
		tv.setText(Long.toString(crc));
	}
}
