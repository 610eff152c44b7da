/*
 * Edits app settings on a preference screen backed by the SharedPreferences file "temp" and hands
 * them back to the caller as result extras under "prf..." keys. The caller passes the current
 * values in the launch extras, and onCreate converts them into the widgets' units. Each later
 * change is written back into resultExtras, which is then re-attached to resultIntent with
 * RESULT_OK. Changes can arrive through onSharedPreferenceChanged, the over-speed dialog or the
 * image picker result. The result stays RESULT_CANCELED until the first change.
 */
package com.evlatix.GPSSpeedLte;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import java.util.ArrayList;
import java.util.List;

public class GPSSpeedPreferences extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener,
		Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
	private CheckBoxPreference landscapeOnlyPref;
	private CheckBoxPreference statusBarPref;
	private CheckBoxPreference autoGpxUploadPref;
	private CheckBoxPreference localGpxUploadPref;
	private OverSpeedEditTextPreference overSpeedPref;
	private SeekBarPreference gpsSecondsPref;
	private SeekBarPreference gpsMetersPref;
	private SeekBarPreference mapZoomPref;
	private SeekBarPreference mapIntervalPref;
	private PreferenceScreen backgroundPref;
	private ListPreference colorPref;
	private ListPreference fontPref;
	private ListPreference tilePref;
	private ListPreference typePref;
	/**
	 * Reply to the caller; after each save it carries every key currently in resultExtras.
	 */
	private Intent resultIntent;
	private Bundle resultExtras;
	/**
	 * Miles per kilometre: km/h times this gives mph.
	 */
	private static double MPH_FACTOR = 0.621371192;

	/**
	 * Stores one setting, re-attaches the whole bundle to resultIntent and switches the result to
	 * RESULT_OK.
	 */
	private void saveIntExtra(String key, int value) {
		resultExtras.putInt(key, value);
		resultIntent.putExtras(resultExtras);
		setResult(RESULT_OK, resultIntent);
	}

	private void saveBooleanExtra(String key, boolean value) {
		resultExtras.putBoolean(key, value);
		resultIntent.putExtras(resultExtras);
		setResult(RESULT_OK, resultIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    	// 34 is the request code onPreferenceClick uses for the image chooser.
    	if (requestCode == 34) {
    	    Uri uri;
    	    String path = null;
    	    if (resultCode == RESULT_OK) {
    	        uri = data.getData();
    	        // AppUtils is asked for a file path first and the URI's own path is the fallback;
    	        // the summary and "prfBackgroundBitmap" change only if one of them yields a path.
    	        path = AppUtils.getPathFromUri(this, uri);
    	        if(path == null) {
    	        	path = uri.getPath();
    	        }
				if(path != null) {
					backgroundPref.setSummary(path);
					resultExtras.putString("prfBackgroundBitmap", path);
					resultIntent.putExtras(resultExtras);
					setResult(RESULT_OK, resultIntent);
				}
    	    }
    	}
	}

	/** the over-speed dialog reports each close here, also when only its check boxes changed */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning true accepts the dialog's new value so the preference keeps it.
		saveBooleanExtra("prfOSSound", overSpeedPref.getSoundEnabled().booleanValue());
		saveBooleanExtra("prfOSVisual", overSpeedPref.getVisualEnabled().booleanValue());
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This stays the result if the user changes nothing.
		setResult(RESULT_CANCELED);
		// Writes the XML defaults into "temp"; because readAgain is false, this happens only the
		// first time.
		PreferenceManager.setDefaultValues(this, "temp", Context.MODE_PRIVATE, R.xml.preference_layout, false);
		getSharedPreferences("temp", Context.MODE_PRIVATE);
		// Must precede addPreferencesFromResource so the widgets read and persist their values in
		// "temp" rather than the default preference file.
		getPreferenceManager().setSharedPreferencesName("temp");

		addPreferencesFromResource(R.xml.preference_layout);
		resultExtras = new Bundle();
		resultIntent = new Intent();
		tilePref = (ListPreference) getPreferenceScreen().findPreference("tile");
		typePref = (ListPreference) getPreferenceScreen().findPreference("type");
		colorPref = (ListPreference) getPreferenceScreen().findPreference("color");
		fontPref = (ListPreference) getPreferenceScreen().findPreference("font");
		landscapeOnlyPref = (CheckBoxPreference) getPreferenceScreen().findPreference("LandscapeOnly");
		statusBarPref = (CheckBoxPreference) getPreferenceScreen().findPreference("StatusBar");
		autoGpxUploadPref = (CheckBoxPreference) getPreferenceScreen().findPreference("AutoGpxUpload");
		localGpxUploadPref = (CheckBoxPreference) getPreferenceScreen().findPreference("LocalGpxUpload");
		mapZoomPref = (SeekBarPreference) getPreferenceScreen().findPreference("mapZoom");
		mapZoomPref.setUnit(R.string.maps_zoom);
		mapIntervalPref = (SeekBarPreference) getPreferenceScreen().findPreference("mapInterval");
		mapIntervalPref.setUnit(R.string.trp_secs);
		gpsSecondsPref = (SeekBarPreference) getPreferenceScreen().findPreference("GPSSeconds");
		gpsSecondsPref.setUnit(R.string.trp_secs);
		gpsMetersPref = (SeekBarPreference) getPreferenceScreen().findPreference("GPSMeters");
		gpsMetersPref.setUnit(R.string.trp_meters);
		overSpeedPref = (OverSpeedEditTextPreference) getPreferenceScreen().findPreference("osPreference");
		overSpeedPref.setOnPreferenceChangeListener(this);
		backgroundPref = (PreferenceScreen) getPreferenceScreen().findPreference("Background");
		backgroundPref.setOnPreferenceClickListener(this);

		// From here on, edits go into the launch extras, so keys this screen never edits, such as
		// "prfImperial", are returned with the result as well.
		resultExtras = getIntent().getExtras();
		if (resultExtras != null) {
			// The slider counts steps of five metres: "prfMeters" 25 becomes slider 5 and the
			// summary shows 25; 27 also gives 5 through integer division.
			gpsMetersPref.setValue(resultExtras.getInt("prfMeters", 0) / 5);
			gpsMetersPref.setStepFive();
			gpsMetersPref.setSummary(getResources().getString(R.string.gps_updates) + " " + gpsMetersPref.getValue()*5 + " " + getResources().getString(R.string.trp_meters));

			// Milliseconds become whole seconds, so 1000 and 1500 both show 1; a change writes
			// back the slider value times 1000.
			gpsSecondsPref.setValue(resultExtras.getInt("prfMilliseconds", 1000) / 1000);
			gpsSecondsPref.setSummary(getResources().getString(R.string.gps_updates) + " " + gpsSecondsPref.getValue() + " " + getResources().getString(R.string.trp_secs));

			// Zoom is shown one higher than the slider: "prfMapZoom" 16 sets the slider to 15 and
			// the summary reads (16); a change writes back the slider value plus one.
			mapZoomPref.setValue(resultExtras.getInt("prfMapZoom", 16) - 1);
			mapZoomPref.setOffsetOne();
			mapZoomPref.setSummary(getResources().getString(R.string.maps_zoom) + " (" + (mapZoomPref.getValue() + 1) + ")");

			mapIntervalPref.setValue(resultExtras.getInt("prfMapUpdates", 2) - 1);
			mapIntervalPref.setOffsetOne();
			mapIntervalPref.setSummary(getResources().getString(R.string.gps_updates) + " (" + (mapIntervalPref.getValue() + 1) + ") " + getResources().getString(R.string.trp_secs));

			statusBarPref.setChecked(resultExtras.getBoolean("prfStatusBar", false));

			autoGpxUploadPref.setChecked(resultExtras.getBoolean("prfAutoGpxUpload", true));
			localGpxUploadPref.setChecked(resultExtras.getBoolean("prfLocalGpxUpload", false));

			landscapeOnlyPref.setChecked(resultExtras.getBoolean("prfLandscapeOnly", false));

			// "prfOS" is held in metres per second. It is shown as a rounded whole number, in mph
			// when "prfImperial" is true or missing and in km/h otherwise. Example: 20 m/s gives
			// 72 km/h, and 72 times MPH_FACTOR is 44.74, shown as 45.
			overSpeedPref.setValue(String.valueOf((int)Math.round(resultExtras.getFloat("prfOS", 0.0f) * 3600.0f / 1000 * ((resultExtras.getBoolean("prfImperial", true) == true) ? MPH_FACTOR : 1.0))));
			overSpeedPref.setSummary(getResources().getString(R.string.settings_speed) + " " + overSpeedPref.getValue() + " " + ((resultExtras.getBoolean("prfImperial", true) == true) ? getResources().getString(R.string.trp_mph) : getResources().getString(R.string.trp_kmh)));
			overSpeedPref.setSoundEnabled(resultExtras.getBoolean("prfOSSound", false));
			overSpeedPref.setVisualEnabled(resultExtras.getBoolean("prfOSVisual", false));

			// Lists are restored by position, and the summary is set only when that position
			// matches an entry.
			colorPref.setValueIndex(resultExtras.getInt("prfColorIndex", 0));
			if (colorPref.getEntry() != null)
				colorPref.setSummary(colorPref.getEntry().toString());

			backgroundPref.setSummary(resultExtras.getString("prfBackgroundBitmap") != null ? resultExtras.getString("prfBackgroundBitmap") : getResources().getString(R.string.pick_image_using));

			fontPref.setValueIndex(resultExtras.getInt("prfFontIndex", 0));
			if (fontPref.getEntry() != null)
				fontPref.setSummary(fontPref.getEntry().toString());

			// Picking a background image is enabled only when the tile choice is at position 5.
			tilePref.setValueIndex(resultExtras.getInt("prfTileIndex", 0));
			if(tilePref.getEntry() != null && tilePref.findIndexOfValue(tilePref.getValue()) == 5)
				backgroundPref.setEnabled(true);
			else
				backgroundPref.setEnabled(false);
			tilePref.setSummary(tilePref.getEntry().toString());

			typePref.setValueIndex(resultExtras.getInt("prfTypeIndex", 0));
			if (typePref.getEntry() != null)
				typePref.setSummary(typePref.getEntry().toString());
		} else {
			resultExtras = new Bundle();
		}
		// The nested osmScreen launches its own intent, which receives the settings bundle as it
		// stands at this point.
		PreferenceScreen screen = (PreferenceScreen) getPreferenceScreen().findPreference("osmScreen");
		screen.getIntent().putExtras(resultExtras);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The listener is removed while paused, so preference writes are reported only while this
		// screen is in the foreground.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		boolean retv = false;
		// Only the background entry is handled here; other clicks return false and keep their
		// default behaviour.
		if (preference == backgroundPref) {
		    Intent imageIntent = new Intent();
		    imageIntent.setType("image/*");
		    imageIntent.setAction(Intent.ACTION_GET_CONTENT);
		    List<Intent> intentList = new ArrayList<Intent>();
		    PackageManager pm = getPackageManager();
		    // One GET_CONTENT image intent is built for each package that resolves it, except
		    // "com.android.fallback".
		    List<ResolveInfo> list = pm.queryIntentActivities(imageIntent, 0);

		    if(!list.isEmpty()) {
					for (ResolveInfo resInfo : list) {
			      String packageName = resInfo.activityInfo.packageName;
			      if(!packageName.equalsIgnoreCase("com.android.fallback")) {
				      Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				      intent.setType("image/*");
				      intent.setPackage(packageName);
				      intentList.add(intent);
			    	}
			    }
				}

		    // The file picker is added last and receives the current background path as its data,
		    // or null when none is set.
		    Intent fileobjectIntent = new Intent();
		    fileobjectIntent.setData(resultExtras.getString("prfBackgroundBitmap") != null ? Uri.parse(resultExtras.getString("prfBackgroundBitmap")) : null);
		    fileobjectIntent.setClass(this, PickFileListActivity.class);
		    intentList.add(fileobjectIntent);

		    // The first list entry becomes the chooser's main intent and the rest appear as extra
		    // choices; if no image app was found, the file picker alone becomes the main intent
		    // and the extra array is empty.
		    Intent chooserIntent = Intent.createChooser(intentList.remove(0), getString(R.string.pick_image_using));
		    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentList.toArray(new Parcelable[] {}) );

		    backgroundPref.setIntent(chooserIntent);

		    startActivityForResult(chooserIntent, 34);
		    retv = true;
    	}
		return(retv);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate runs before this registration, so the values it loads into the widgets do not
		// trigger any saves.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences settings, String key) {
		// Keys are matched ignoring case; each branch refreshes the summary and saves its "prf"
		// key, storing list choices as their position in the entry values.
		if (key.equalsIgnoreCase("color")) {
			colorPref.setSummary(colorPref.getEntry().toString());
			saveIntExtra("prfColorIndex", colorPref.findIndexOfValue(colorPref.getValue()));
		} else if (key.equalsIgnoreCase("font")) {
			fontPref.setSummary(fontPref.getEntry().toString());
			saveIntExtra("prfFontIndex", fontPref.findIndexOfValue(fontPref.getValue()));
		} else if (key.equalsIgnoreCase("tile")) {
			if(tilePref.findIndexOfValue(tilePref.getValue()) == 5)
				backgroundPref.setEnabled(true);
			else
				backgroundPref.setEnabled(false);
			tilePref.setSummary(tilePref.getEntry().toString());
			saveIntExtra("prfTileIndex", tilePref.findIndexOfValue(tilePref.getValue()));
		} else if (key.equalsIgnoreCase("type")) {
			typePref.setSummary(typePref.getEntry().toString());
			saveIntExtra("prfTypeIndex", typePref.findIndexOfValue(typePref.getValue()));
		} else if (key.equalsIgnoreCase("LandscapeOnly")) {
			saveBooleanExtra("prfLandscapeOnly", landscapeOnlyPref.isChecked());
		} else if (key.equalsIgnoreCase("StatusBar")) {
			saveBooleanExtra("prfStatusBar", statusBarPref.isChecked());
		} else if (key.equalsIgnoreCase("AutoGpxUpload")) {
			saveBooleanExtra("prfAutoGpxUpload", autoGpxUploadPref.isChecked());
		} else if (key.equalsIgnoreCase("LocalGpxUpload")) {
			saveBooleanExtra("prfLocalGpxUpload", localGpxUploadPref.isChecked());
		} else if (key.equalsIgnoreCase("mapZoom")) {
			mapZoomPref.setSummary(getResources().getString(R.string.maps_zoom) + " (" + (mapZoomPref.getValue() + 1) + ")");
			saveIntExtra("prfMapZoom", (mapZoomPref.getValue() + 1));
		} else if (key.equalsIgnoreCase("mapInterval")) {
			mapIntervalPref.setSummary(getResources().getString(R.string.gps_updates) + " (" + (mapIntervalPref.getValue() + 1) + ") " + getResources().getString(R.string.trp_secs));
			saveIntExtra("prfMapUpdates", (mapIntervalPref.getValue() + 1));
		} else if (key.equalsIgnoreCase("GPSMeters")) {
			gpsMetersPref.setSummary(getResources().getString(R.string.gps_updates) + " " + gpsMetersPref.getValue()*5 + " " + getResources().getString(R.string.trp_meters));
			saveIntExtra("prfMeters", gpsMetersPref.getValue()*5);
		} else if (key.equalsIgnoreCase("GPSSeconds")) {
			gpsSecondsPref.setSummary(getResources().getString(R.string.gps_updates) + " " + gpsSecondsPref.getValue() + " " + getResources().getString(R.string.trp_secs));
			saveIntExtra("prfMilliseconds", (gpsSecondsPref.getValue()*1000));
		} else if (key.equalsIgnoreCase("osPreference")) {
			// Both the unit label and the conversion follow "prfImperial", with mph when the key
			// is missing.
			overSpeedPref.setSummary(getResources().getString(R.string.settings_speed) + " " + overSpeedPref.getValue() + " " + ((resultExtras.getBoolean("prfImperial", true) == true) ? getResources().getString(R.string.trp_mph) : getResources().getString(R.string.trp_kmh)));
			// This reverses the onCreate conversion: text 45 in mph gives 45000 / (3600 ×
			// 0.621371192), about 20.12 m/s. The stored text has to be a whole number for
			// Integer.parseInt.
			float os = (float)((Integer.parseInt(overSpeedPref.getValue().toString()) * 1000) / (3600.0 * ((resultExtras.getBoolean("prfImperial", true) == true) ? MPH_FACTOR : 1.0)));
			resultExtras.putFloat("prfOS", os);
			resultIntent.putExtras(resultExtras);
			setResult(RESULT_OK, resultIntent);
			saveBooleanExtra("prfOSSound", overSpeedPref.getSoundEnabled().booleanValue());
			saveBooleanExtra("prfOSVisual", overSpeedPref.getVisualEnabled().booleanValue());
		}
	}
}
