/*
 * Checks the settings screens against the values that reach the app. GPSSpeedPreferences is built
 * from an intent whose extras seed its fields. It is driven by tapping rows and dialog buttons and
 * judged by the result intent it sets. One test feeds that result back to the main screen, then
 * recreates the main screen to see the values last. Other tests cover the OSM account screen, the
 * preferences wrapper and the file picker's folder browsing.
 */
package com.evlatix.GPSSpeedLte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings and their round trip to the main screen, the OSM account screen and the file picker. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private Host host;

	@Before
	public void start() {
		host = new Host();
	}

	private GPSSpeedPreferences preferences(Intent intent) {
		return Robolectric.buildActivity(GPSSpeedPreferences.class, intent).setup().get();
	}

	/** taps the preference's row, as a user does */
	private void tap(GPSSpeedPreferences screen, String key) {
		Preference preference = screen.findPreference(key);
		ListView list = screen.getListView();
		// The row holding the preference is found by identity and passed to onItemClick, the same
		// path a touch on the row takes.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				screen.getPreferenceScreen().onItemClick(list, null, i, i);
			}
		}
		host.idle();
	}

	private void press(AlertDialog dialog, int... buttons) {
		for (int id : buttons) {
			dialog.findViewById(id).performClick();
		}
	}

	private String overSpeed(GPSSpeedPreferences screen) {
		return ((TextView) ((OverSpeedEditTextPreference) screen.findPreference("osPreference")).getDialog().findViewById(R.id.editOverSpeed1))
				.getText().toString();
	}

	@Test
	public void settingsChangedOnTheirScreenChangeTheMainScreen() {
		host.startApp();
		GPSSpeedLte main = host.activity;
		main.onNewIntent(new Intent().putExtra("fullname", "Settings"));
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		GPSSpeedPreferences screen = preferences(request);

		tap(screen, "osPreference");
		AlertDialog dialog = (AlertDialog) ((OverSpeedEditTextPreference) screen.findPreference("osPreference")).getDialog();
		// Two decrements leave 0, so the field stops at zero here. The next presses give 0 + 5 + 5
		// + 5 + 1 - 5 = 11.
		press(dialog, R.id.osbtn_minus1, R.id.osbtn_minus5);
		assertEquals("0", overSpeed(screen));
		press(dialog, R.id.osbtn_plus5, R.id.osbtn_plus5, R.id.osbtn_plus5, R.id.osbtn_plus1, R.id.osbtn_minus5);
		assertEquals("11", overSpeed(screen));
		// Nine more +5 presses and one -1 take 11 to 55 km/h, which the result carries as 55 / 3.6
		// = 15.28 m/s.
		press(dialog, R.id.osbtn_plus5, R.id.osbtn_plus5, R.id.osbtn_plus5, R.id.osbtn_plus5, R.id.osbtn_plus5, R.id.osbtn_plus5,
				R.id.osbtn_plus5, R.id.osbtn_plus5, R.id.osbtn_plus5, R.id.osbtn_minus1);
		((CheckBox) dialog.findViewById(R.id.oscbSound)).setChecked(true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle();
		((ListPreference) screen.findPreference("color")).setValue("#FFFFFF00");
		((ListPreference) screen.findPreference("tile")).setValue("Dark");

		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(15.28f, result.getFloatExtra("prfOS", 0), 0.01f); // 55 km/h
		assertTrue(result.getBooleanExtra("prfOSSound", false));
		// The result carries list indices, not the chosen strings: 2 for the colour and 1 for the
		// tile.
		assertEquals(2, result.getIntExtra("prfColorIndex", -1));
		assertEquals(1, result.getIntExtra("prfTileIndex", -1));

		// Receiving the result applies it to the main screen's limit, sound flag, text colour and
		// static fill flag.
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, result);
		assertEquals(15.28f, main.speedLimit, 0.01f);
		assertTrue(main.soundWarning);
		assertEquals(0xFFFFFF00, main.speedText.getCurrentTextColor());
		assertTrue(GPSSpeedLte.fillBackground);

		// the speed kept, only the check boxes changed
		main.onNewIntent(new Intent().putExtra("fullname", "Settings"));
		request = shadowOf(main).getNextStartedActivityForResult().intent;
		screen = preferences(request);
		tap(screen, "osPreference");
		dialog = (AlertDialog) ((OverSpeedEditTextPreference) screen.findPreference("osPreference")).getDialog();
		((CheckBox) dialog.findViewById(R.id.oscbSound)).setChecked(false);
		((CheckBox) dialog.findViewById(R.id.oscbVisual)).setChecked(true);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle();
		shadowOf(main).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		assertFalse(main.soundWarning);
		assertTrue(main.visualWarning);

		// The main screen is destroyed and built again; the limit and colour index it reads show
		// that the settings outlive the instance.
		host.controller.pause().stop().destroy();
		main = Robolectric.buildActivity(GPSSpeedLte.class).setup().get();
		assertEquals(15.28f, main.speedLimit, 0.01f);
		assertEquals(2, main.colorIndex);
	}

	@Test
	public void speedsAreShownInTheChosenUnitAndStoredInMetresPerSecond() {
		// The speed is given in metres per second. 10 m/s is 22.37 mph, shown as 22, and exactly
		// 36 km/h once imperial is off.
		Intent intent = new Intent().putExtra("prfOS", 10f).putExtra("prfImperial", true);
		assertEquals("22", ((OverSpeedEditTextPreference) preferences(intent).findPreference("osPreference")).getValue());
		GPSSpeedPreferences screen = preferences(intent.putExtra("prfImperial", false));
		OverSpeedEditTextPreference overSpeed = (OverSpeedEditTextPreference) screen.findPreference("osPreference");
		assertEquals("36", overSpeed.getValue());
		tap(screen, "osPreference");
		AlertDialog dialog = (AlertDialog) overSpeed.getDialog();
		((TextView) dialog.findViewById(R.id.editOverSpeed1)).setText(""); // an emptied field
		// With the field emptied, none of the four buttons puts a number back, and confirming
		// keeps the stored 36.
		press(dialog, R.id.osbtn_plus1, R.id.osbtn_plus5, R.id.osbtn_minus1, R.id.osbtn_minus5);
		assertEquals("", overSpeed(screen));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle();
		assertEquals("36", overSpeed.getValue());
		tap(screen, "osPreference");
		((TextView) overSpeed.getDialog().findViewById(R.id.editOverSpeed1)).setText("90");
		((AlertDialog) overSpeed.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.idle();
		// 90 km/h is stored as 90 / 3.6 = 25 m/s.
		assertEquals(25f, shadowOf(screen).getResultIntent().getFloatExtra("prfOS", 0), 0.001f);
	}

	@Test
	public void seekBarsCountInTheirSteps() {
		// The seek bars count in steps: 25 m shows as progress 5 (5 m a step), zoom 16 as 15
		// (offset by one), and 3000 ms as 3 (one second a step).
		GPSSpeedPreferences screen = preferences(new Intent().putExtra("prfMeters", 25).putExtra("prfMapZoom", 16).putExtra("prfMilliseconds", 3000));
		SeekBarPreference meters = (SeekBarPreference) screen.findPreference("GPSMeters");
		assertEquals(5, meters.getValue());
		assertTrue(meters.getSummary().toString().contains(" 25 "));
		assertEquals(15, ((SeekBarPreference) screen.findPreference("mapZoom")).getValue());
		assertEquals(3, ((SeekBarPreference) screen.findPreference("GPSSeconds")).getValue());
		tap(screen, "GPSMeters");
		// Progress 6 gives 6 × 5 = 30 m, and zoom progress 9 gives 9 + 1 = 10, as the result
		// extras show.
		meters.onProgressChanged(null, 6, true);
		tap(screen, "mapZoom");
		((SeekBarPreference) screen.findPreference("mapZoom")).onProgressChanged(null, 9, true);
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals(30, result.getIntExtra("prfMeters", 0));
		assertEquals(10, result.getIntExtra("prfMapZoom", 0));
	}

	@Test
	public void backgroundPictureIsPickedThroughTheChooser() {
		GPSSpeedPreferences screen = preferences(new Intent().putExtra("prfTileIndex", 5));
		assertTrue(screen.findPreference("Background").isEnabled());
		screen.onPreferenceClick(screen.findPreference("Background"));
		Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The picked file URI comes back as its path in prfBackgroundBitmap.
		shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/pics/a.jpg")));
		assertEquals("/sdcard/pics/a.jpg", shadowOf(screen).getResultIntent().getStringExtra("prfBackgroundBitmap"));
	}

	@Test
	public void osmAccountIsStoredObfuscatedAndShownAgain() {
		OSMSettings osm = Robolectric.buildActivity(OSMSettings.class).setup().get();
		assertTrue(osm.defaultCheckBox.isChecked());
		assertFalse(osm.userField.isEnabled());
		osm.defaultCheckBox.performClick();
		assertTrue(osm.userField.isEnabled() && osm.passwordField.isEnabled());
		osm.userField.setText("rider");
		osm.passwordField.setText("s3cret");
		((Button) osm.findViewById(R.id.osmBtn_ok)).performClick();
		assertTrue(osm.isFinishing());
		String stored = host.app.getSharedPreferences("com.d52.OSM", Context.MODE_PRIVATE).getAll().toString();
		// The stored map's text must contain neither the user nor the password, nor even "false",
		// so none of them is kept as plain text.
		assertFalse(stored, stored.contains("rider") || stored.contains("s3cret") || stored.contains("false"));

		osm = Robolectric.buildActivity(OSMSettings.class).setup().get();
		assertFalse(osm.defaultCheckBox.isChecked());
		assertEquals("rider", osm.userField.getText().toString());
		assertEquals("s3cret", osm.passwordField.getText().toString());
		osm.userField.setText("other");
		osm.defaultCheckBox.performClick();
		((Button) osm.findViewById(R.id.osmBtn_cancel)).performClick();
		osm = Robolectric.buildActivity(OSMSettings.class).setup().get();
		assertEquals("rider", osm.userField.getText().toString());
	}

	@Test
	public void obfuscatedValuesReadBackOnlyUnderTheirOwnKey() {
		// Both wrappers share the file "x", the key data and "a.b"; only the last string differs.
		ObfuscatedPreferences mine = new ObfuscatedPreferences(host.app.getSharedPreferences("x", 0), new Obfuscator(KeyHolder.keyData, "a.b", "dev1"));
		mine.putString("user", "rider");
		mine.putBoolean("flag", false);
		mine.commitEdits();
		assertEquals("rider", mine.getString("user"));
		assertFalse(mine.getBoolean("flag", true));
		ObfuscatedPreferences other = new ObfuscatedPreferences(host.app.getSharedPreferences("x", 0), new Obfuscator(KeyHolder.keyData, "a.b", "dev2"));
		// Under the other last string, the user reads as null and the flag falls back to its
		// default of true.
		assertEquals(null, other.getString("user"));
		assertTrue(other.getBoolean("flag", true));
	}

	private PickFileListActivity picker(String path) {
		PickFileListActivity picker = Robolectric.buildActivity(PickFileListActivity.class, new Intent().setData(Uri.parse("file://" + path))).setup().get();
		waitForList(picker);
		return picker;
	}

	private void waitForList(PickFileListActivity picker) {
		try {
			// The progress bar turning INVISIBLE marks a finished listing. An interrupt becomes an
			// AssertionError, so callers need not declare it.
			Host.waitFor(() -> picker.progressBar.getVisibility() == View.INVISIBLE);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void filePickerBrowsesFoldersAndReturnsThePickedImage() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File pics = new File(root, "pics");
		new File(pics, "sub").mkdirs();
		for (String name : new String[] { "a.jpg", "b.PNG", "c.txt", "sub/d.tile" }) {
			new File(pics, name).createNewFile();
		}
		PickFileListActivity picker = picker(pics + "/a.jpg");
		assertEquals(pics.getPath(), picker.currentPath);
		// b.PNG is listed and c.txt is not, so the extension match ignores case and leaves text
		// files out. Folders carry a trailing slash.
		assertEquals(3, picker.fileNames.size());
		assertTrue(picker.fileNames.containsAll(java.util.Arrays.asList("a.jpg", "b.PNG", "sub/")));
		assertEquals(PickFileListActivity.FOLDER_TYPE, (int) picker.fileInfos.get(picker.fileNames.indexOf("sub/")));

		shadowOf(picker.getListView()).performItemClick(picker.fileNames.indexOf("sub/"));
		waitForList(picker);
		assertEquals(java.util.Arrays.asList("d.tile"), picker.fileNames);
		// LL3 goes up one folder: from sub to pics, then from pics to the storage root. There it
		// is hidden, and a click leaves the path unchanged.
		picker.findViewById(R.id.LL3).performClick();
		waitForList(picker);
		picker.findViewById(R.id.LL3).performClick(); // up to the storage root
		waitForList(picker);
		assertEquals(root.getPath(), picker.currentPath);
		assertEquals(View.GONE, picker.findViewById(R.id.LL3).getVisibility());
		picker.findViewById(R.id.LL3).performClick(); // not above the root
		assertEquals(root.getPath(), picker.currentPath);

		// Picking a file finishes the picker with that file's path as result data.
		shadowOf(picker.getListView()).performItemClick(picker.fileNames.indexOf("pics/"));
		waitForList(picker);
		shadowOf(picker.getListView()).performItemClick(picker.fileNames.indexOf("a.jpg"));
		assertTrue(picker.isFinishing());
		assertEquals(pics + "/a.jpg", shadowOf(picker).getResultIntent().getData().toString());

		assertEquals(0, picker("/no/such/folder/x.jpg").fileNames.size());
		picker = picker("/");
		// At "/" the up click leaves the path unchanged.
		picker.findViewById(R.id.LL3).performClick(); // the file system's root has no parent
		assertEquals("/", picker.currentPath);
	}
}
