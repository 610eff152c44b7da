package com.evlatix.GPSSpeedLte;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.LinkMovementMethod;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

/**
 * edits the OSM account settings stored in obfuscated application Preferences, keyed by the KeyHolder key.
 */
public class OSMSettings extends Activity implements KeyHolder {
	private Bundle extras;
	EditText userField;
	EditText passwordField;
	CheckBox defaultCheckBox;
	boolean useDefault = true;
	String userName;
	String password;
	private Button okButton;
	private Button cancelButton;
	private boolean showStatusBar = false;
	private TextView aboutText;

	/**
	 * get fields and save name value to Preferences
	 */
	protected final void saveSettings() {
		/**
		 * device id used to key the obfuscation
		 */
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		SharedPreferences osmPrefs = getSharedPreferences("com.d52.OSM", Context.MODE_PRIVATE);
		/**
		 * create obfuscator for password prefs based on device and this app package name
		 */
		Obfuscator mObfuscator = new Obfuscator(keyData, getPackageName(), deviceId);
		ObfuscatedPreferences mAppPrefs = new ObfuscatedPreferences(osmPrefs, mObfuscator);
		mAppPrefs.putString("OSMUser", userName);
		mAppPrefs.putString("OSMPass", password);
		mAppPrefs.putBoolean("OSMDefault", useDefault);
		// Nothing is written until commitEdits is called.
		mAppPrefs.commitEdits();
	}

	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 * @param savedInstanceState
	 *            as arguments when we rotate or restore state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_osmsettings);
		extras = getIntent().getExtras();
		if (extras != null) {
			// The default flag from the extras is always overwritten by the stored value read
			// below. Only showStatusBar comes from the extras.
			useDefault = extras.getBoolean("prfOSMDefault", true);
			showStatusBar = extras.getBoolean("prfStatusBar", false);
		}
		/**
		 * device id used to key the obfuscation
		 */
		String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		SharedPreferences osmPrefs = getSharedPreferences("com.d52.OSM", Context.MODE_PRIVATE);
		/**
		 * create obfuscator for password prefs based on device and this app package name
		 */
		Obfuscator mObfuscator = new Obfuscator(keyData, getPackageName(), deviceId);
		ObfuscatedPreferences mAppPrefs = new ObfuscatedPreferences(osmPrefs, mObfuscator);
		// When the setting has never been saved, the default account is used.
		useDefault = mAppPrefs.getBoolean("OSMDefault", true);
		userName = mAppPrefs.getString("OSMUser");
		password = mAppPrefs.getString("OSMPass");
		/** Show or hide status bar in response to Settings */
		if (showStatusBar) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		defaultCheckBox = (CheckBox) findViewById(R.id.osmdefaultcheckbox);
		userField = (EditText) findViewById(R.id.editText1);
		passwordField = (EditText) findViewById(R.id.editText2);
		aboutText = (TextView) findViewById(R.id.osmaboutText);
		aboutText.setMovementMethod(LinkMovementMethod.getInstance());
		aboutText.setCursorVisible(false);
		aboutText.setFocusableInTouchMode(false);
		okButton = (Button) findViewById(R.id.osmBtn_ok);
		cancelButton = (Button) findViewById(R.id.osmBtn_cancel);
		// In default mode the fields are blanked and disabled, but the stored user and password
		// stay in the preferences.
		if (useDefault) {
			defaultCheckBox.setChecked(true);
			/** clear edittext boxes when using the default user */
			userField.setText("");
			passwordField.setText("");
		} else {
			/** fill edittext boxes with the stored non-default user */
			defaultCheckBox.setChecked(false);
			userField.setText(userName);
			passwordField.setText(password);
		}
		userField.setEnabled(!defaultCheckBox.isChecked());
		passwordField.setEnabled(!defaultCheckBox.isChecked());
		defaultCheckBox.setOnClickListener(new OsmSettingsToggleListener(this));
		okButton.setOnClickListener(new OsmSettingsSaveListener(this));
		cancelButton.setOnClickListener(new OsmSettingsCancelListener(this));
	}
}
