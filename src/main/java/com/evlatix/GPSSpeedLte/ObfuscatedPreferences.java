package com.evlatix.GPSSpeedLte;

import android.content.SharedPreferences;

/**
 * SharedPreferences whose values are stored obfuscated; edits are kept until commitEdits.
 */
public final class ObfuscatedPreferences {
	private SharedPreferences preferences;
	private Obfuscator obfuscator;
	private SharedPreferences.Editor editor;

	public ObfuscatedPreferences(SharedPreferences preferences, Obfuscator obfuscator) {
		this.preferences = preferences;
		this.obfuscator = obfuscator;
	}

	public final void putString(String key, String value) {
		// One editor is kept open across puts, so every change up to commitEdits lands in a single
		// commit.
		if (editor == null) {
			editor = preferences.edit();
		}
		// A null value is put as null, which removes the key on commit.
		editor.putString(key, value == null ? null : obfuscator.obfuscate(value));
	}

	public final void putBoolean(String key, boolean value) {
		putString(key, String.valueOf(value));
	}

	/** @return the stored value, or null when it is missing or does not read back */
	public final String getString(String key) {
		String stored = preferences.getString(key, null);
		return stored == null ? null : obfuscator.unobfuscate(stored);
	}

	public final boolean getBoolean(String key, boolean defaultValue) {
		String value = getString(key);
		// Stored text other than "true" (in any case) reads as false, not as the default.
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	public final void commitEdits() {
		if (editor != null) {
			editor.commit();
			// Dropping the editor makes the next put start a new batch.
			editor = null;
		}
	}
}
