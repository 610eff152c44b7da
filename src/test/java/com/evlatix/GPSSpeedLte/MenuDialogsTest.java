/*
 * Robolectric tests of the main activity's menus and dialogs, each started through Host with the
 * startup check screens already taken off the queue. Helpers click menu items and dialog buttons
 * and run both loopers after each step; dialogs are looked up by id through the activity's shadow.
 * Limits are checked through Host.warnLevel on the static speed gauge. The last test saves the
 * gauge layout, destroys the activity and builds a new one to check that the layout is read back.
 */
package com.evlatix.GPSSpeedLte;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The options menu, the menu dialog's pages, the speed limit dialog, the dialogs and the gauge layout. */
@RunWith(RobolectricTestRunner.class)
public class MenuDialogsTest {
	private Host host;
	private GPSSpeedLte app;

	@Before
	public void start() {
		host = new Host().startApp();
		app = host.activity;
		while (host.nextStarted() != null) {
			// the check screens the service opened at the start
		}
	}

	/**
	 * Returns the dialog the activity made for this id, or null once it has been removed.
	 */
	private Dialog dialog(int id) {
		return shadowOf(app).getDialogById(id);
	}

	private void menu(int item) {
		shadowOf(app).clickMenuItem(item);
		host.idle();
	}

	/**
	 * Clicks a button of an AlertDialog already shown for this id, then lets the follow-up work
	 * run.
	 */
	private void press(int id, int button) {
		((AlertDialog) dialog(id)).getButton(button).performClick();
		host.idle();
	}

	private String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * Sends a single-pointer touch to the HUD view at the given coordinates, so the gauges react
	 * as they would to a finger.
	 */
	private void touch(int action, float x, float y) {
		View hud = app.findViewById(R.id.hud);
		hud.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void optionsMenuOpensEachScreenThroughTheService() {
		// Each menu item first asks for a check screen; the limit item's carries fullname Limit
		// and then opens dialog 11.
		menu(R.id.menu_limit);
		assertEquals("Limit", host.nextStarted().getStringExtra("fullname"));
		assertTrue(dialog(11).isShowing());
		menu(R.id.menu_about);
		host.nextStarted();
		assertTrue(dialog(12).isShowing());
		// Help in the about dialog opens dialog 9 and closes dialog 12.
		dialog(12).findViewById(R.id.aboutHelp).performClick();
		assertTrue(dialog(9).isShowing());
		assertFalse(dialog(12).isShowing());
		menu(R.id.menu_settings);
		// Settings asks for two screens: its check screen, then the preferences screen with a
		// prfMilliseconds extra of 1000.
		host.nextStarted();
		Intent settings = host.nextStarted();
		assertEquals(GPSSpeedPreferences.class.getName(), settings.getComponent().getClassName());
		assertEquals(1000, settings.getIntExtra("prfMilliseconds", 0));
		menu(R.id.menu_mirror);
		// Mirroring starts no screen; it only changes the layout, so the view is laid out before
		// its position is read.
		assertNull(host.nextStarted());
		Host.layout(app);
		int height = ((View) app.speedText.getParent()).getHeight();
		assertTrue(app.speedText.getTop() + app.speedText.getHeight() / 2 < height / 2); // a mirror image has it at the top
		menu(R.id.menu_mirror);
		Host.layout(app);
		// Mirroring a second time puts the speed text back at the bottom of its parent.
		assertEquals(height, app.speedText.getBottom());
	}

	@Test
	public void speedDialogSetsTheLimitAndShiftsThePresets() {
		app.showDialog(11);
		app.lowSpeedText.performClick();
		// warnLevel finds the highest speed that is not yet flashed red, so the low preset gives a
		// limit of 30 in the unit shown.
		assertEquals(30, Host.warnLevel(GPSSpeedLte.speedGauge)); // whole in the unit shown
		app.showDialog(11);
		app.highSpeedText.performClick();
		assertEquals(70, Host.warnLevel(GPSSpeedLte.speedGauge));
		app.showDialog(11);
		app.mediumSpeedText.performClick();
		// The medium preset of 50 km/h is kept in metres per second: 50 / 3.6 = 13.89.
		assertEquals(13.89f, app.speedLimit, 0.01f);
		assertEquals(50, Host.warnLevel(GPSSpeedLte.speedGauge));
		assertFalse(app.speedDialog.isShowing());
		View minus = app.speedDialog.findViewById(R.id.speedMinus), plus = app.speedDialog.findViewById(R.id.speedPlus);
		// Each minus click lowers the presets by 5; after five of them they read 5 10 15.
		for (int i = 0; i < 5; i++) {
			minus.performClick();
		}
		assertEquals("5 10 15", app.lowSpeedText.getText() + " " + app.mediumSpeedText.getText() + " " + app.highSpeedText.getText());
		minus.performClick();
		assertEquals("0 5 10", app.lowSpeedText.getText() + " " + app.mediumSpeedText.getText() + " " + app.highSpeedText.getText());
		plus.performClick();
		assertEquals("5 10 15", app.lowSpeedText.getText() + " " + app.mediumSpeedText.getText() + " " + app.highSpeedText.getText());
		minus.performClick();
		assertEquals("0 5 10", app.lowSpeedText.getText() + " " + app.mediumSpeedText.getText() + " " + app.highSpeedText.getText());

		app.toggleSpeedUnits();
		// 10 mph is kept as 4.47 metres per second, 10 times 0.447.
		app.highSpeedText.performClick(); // 10 mph
		assertEquals(4.47f, app.speedLimit, 0.01f);
		assertEquals(10, Host.warnLevel(GPSSpeedLte.speedGauge));
		// Two plus clicks raise the high preset by 10, to 20 mph.
		plus.performClick();
		plus.performClick();
		app.highSpeedText.performClick();
		assertEquals(20, Host.warnLevel(GPSSpeedLte.speedGauge));
	}

	@Test
	public void menuPagesDoTheirActions() {
		app.showDialog(10);
		assertEquals("Track map", app.cycleView.getText().toString());
		app.menuButton.performClick();
		// While the features are locked the page's action shows dialog 1 instead.
		assertTrue(dialog(1).isShowing()); // locked: this build's check fails
		for (int i = 0; i < 3; i++) {
			app.cycleView.performClick();
		}
		assertEquals("Trip A", app.menuButton.getText().toString());
		app.menuButton.performClick();
		assertTrue(GPSSpeedLte.tripB);
		assertEquals("B", app.tripLabel.getText().toString());
		assertEquals("Trip B", app.menuButton.getText().toString());
		app.cycleView.performClick();
		dialog(1).dismiss();
		app.menuButton2.performClick(); // meter picture: locked
		assertTrue(dialog(1).isShowing());
		assertNull(shadowOf(app).peekNextStartedActivity());
		app.showDialog(10);
		app.cycleView.performClick();
		app.cycleView.performClick();
		// Six cycle clicks in all lead to page 6 (the page is kept while the dialog is shown
		// again); one more wraps back to 0.
		assertEquals(6, app.menuPage);
		app.currentSpeed = 10;
		app.menuButton.performClick();
		assertTrue(GPSSpeedLte.useImperial);
		// A speed of 10 metres per second shows as 22 mph and as 36 km/h once the units are
		// switched back.
		assertEquals("22", app.speedText.getText().toString());
		assertEquals(22, GPSSpeedLte.displaySpeeds[0]); // the speed gauge shows the same figure
		app.menuButton.performClick();
		assertEquals("36 36", app.speedText.getText() + " " + GPSSpeedLte.displaySpeeds[0]);
		app.menuButton.performClick();
		app.cycleView.performClick();
		assertEquals(0, app.menuPage);

		app.featureLocked = false; // the test's own assignment; nothing in the app unlocks it here
		app.menuButton.performClick();
		assertEquals(MapTrackActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void dialogsRunTheirListeners() {
		// Distances are in units of the earth's radius, so 0.001 shows as 6.38 km below.
		GPSSpeedLte.distanceA = GPSSpeedLte.distanceB = 0.001;
		app.reset();
		// The negative button of the reset dialog clears trip A only.
		press(5, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, GPSSpeedLte.distanceA, 0);
		assertEquals(0.001, GPSSpeedLte.distanceB, 0);
		app.showDialog(4);
		assertTrue(text(dialog(4), android.R.id.message).contains("Trip B: 6.38 km"));
		// The positive button of dialog 4 clears trip B.
		press(4, AlertDialog.BUTTON_POSITIVE);
		assertEquals(0, GPSSpeedLte.distanceB, 0);
		app.showDialog(6);
		// With no fix yet the status dialog shows a dash for the satellites.
		assertTrue(text(app.listDialog, R.id.statusText).startsWith("Satellites: -"));
		app.listDialog.findViewById(R.id.statusClose).performClick();
		assertNull(dialog(6));
		app.showDialog(8);
		shadowOf((AlertDialog) dialog(8)).clickOnItem(3);
		assertEquals(3, app.typeIndex);
		// Back opens dialog 2, and its positive button finishes the activity.
		app.onBackPressed();
		press(2, AlertDialog.BUTTON_POSITIVE);
		assertTrue(app.isFinishing());
	}

	@Test
	public void gaugesMoveByTouchAndKeepTheSavedLayout() {
		// A press and drag from 80,80 to 100,120 moves the speed gauge just as dragTo does.
		touch(MotionEvent.ACTION_DOWN, 80, 80);
		touch(MotionEvent.ACTION_MOVE, 100, 120);
		touch(MotionEvent.ACTION_UP, 100, 120);
		assertEquals(20, GPSSpeedLte.speedGauge.getLeft(), 0);
		assertEquals(40, GPSSpeedLte.speedGauge.getTop(), 0);
		// A tap at 240,80 with no move turns the compass gauge off.
		touch(MotionEvent.ACTION_DOWN, 240, 80);
		touch(MotionEvent.ACTION_UP, 240, 80);
		assertFalse(GPSSpeedLte.compassEnabled);
		// The layout is saved before the activity is destroyed, so the new activity below reads it
		// back; resetSettings then puts the speed gauge back at 0,0.
		app.saveSettings();

		host.controller.pause().stop().destroy();
		app = Robolectric.buildActivity(GPSSpeedLte.class).setup().get();
		assertEquals(20, GPSSpeedLte.speedGauge.getLeft(), 0);
		assertFalse(GPSSpeedLte.compassEnabled);
		app.resetSettings();
		assertEquals(0, GPSSpeedLte.speedGauge.getLeft(), 0);
		assertEquals(0, GPSSpeedLte.speedGauge.getTop(), 0);
	}
}
