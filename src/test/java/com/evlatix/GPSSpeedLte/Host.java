package com.evlatix.GPSSpeedLte;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Environment;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Does what the device does for the app and no more: installs the package's signature, mounts
 * storage, grants the location permission the user grants, creates RouteService and connects
 * its binder for bindService, starts GPSSpeedLte, and hands started screens on.
 */
final class Host {
	/** the re-signed build's certificate: not the one the app expects */
	static final Signature SIGNATURE = new Signature("3082025d308201c6a00302010202044f");

	final Application app = RuntimeEnvironment.getApplication();
	RouteService service;
	ActivityController<GPSSpeedLte> controller;
	GPSSpeedLte activity;

	/**
	 * Signature, storage and permission are set before startApp builds the service and the
	 * activity that read them.
	 */
	Host() {
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		info.signatures = new Signature[] { SIGNATURE };
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		resetStatics();
	}

	/** the statics live as long as the process; each run starts as a fresh process would */
	static void resetStatics() {
		GPSSpeedLte.distanceA = GPSSpeedLte.distanceB = GPSSpeedLte.maxSpeedA = GPSSpeedLte.maxSpeedB = 0;
		GPSSpeedLte.timeA = GPSSpeedLte.timeB = 0;
		GPSSpeedLte.tripB = false;
		GPSSpeedLte.lastBearing = GPSSpeedLte.bearing = 0;
		GPSSpeedLte.lastLatitude = GPSSpeedLte.lastLongitude = 0;
		GPSSpeedLte.displaySpeeds = new int[4];
		GPSSpeedLte.bearings = new float[2];
		// licenseValid starts true and licenseChecked false, as before any check has run.
		LicenseCheckActivity.licenseValid = true;
		LicenseCheckActivity.licenseChecked = false;
	}

	/** starts the service and connects its binder for bindService */
	Host startService() {
		service = Robolectric.buildService(RouteService.class).create().get();
		// Without this mapping, bindService would not deliver the service's binder, and the
		// activity would never connect.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RouteService.class),
				service.onBind(new Intent(app, RouteService.class)));
		return this;
	}

	Host startApp() {
		startService();
		controller = Robolectric.buildActivity(GPSSpeedLte.class).setup();
		activity = controller.get();
		idle();
		return this;
	}

	/** the device closes the app: the activity ends and the service is unbound */
	void stopApp() {
		controller.pause().stop().destroy();
		service.onUnbind(new Intent(app, RouteService.class));
		idle();
	}

	/** lays the screen out at the display's size, as the device's window does */
	static void layout(Activity activity) {
		View root = activity.getWindow().getDecorView();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		int height = activity.getResources().getDisplayMetrics().heightPixels;
		// EXACTLY specs force the root to the display size, so view positions match a full screen.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
	}

	/** runs the UI thread until the condition holds, for work done on background threads */
	static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about 5 s, before it times out.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
	}

	/** lets the service's thread and the UI thread run until both are idle */
	void idle() {
		// Three rounds, because work on one looper can post to the other: service replies reach
		// the UI, and UI requests reach the service.
		for (int i = 0; i < 3; i++) {
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// The service's thread is found by its name, "RouteService". Under any other name
				// its messages would stay unrun here.
				if (thread instanceof HandlerThread && "RouteService".equals(thread.getName()) && thread.isAlive()) {
					Looper looper = ((HandlerThread) thread).getLooper();
					if (looper != null) {
						shadowOf(looper).idle();
					}
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** the next screen the app asked for; one for the main activity is handed to it */
	Intent nextStarted() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Intents for GPSSpeedLte itself are delivered through newIntent, as on a device; others
		// are only returned.
		if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(GPSSpeedLte.class.getName())) {
			controller.newIntent(intent);
			idle();
		}
		return intent;
	}

	/** a canvas that keeps the texts drawn on it, and the colours of its circles */
	static final class TextCanvas extends Canvas {
		final List<String> texts = new ArrayList<String>();

		TextCanvas() {
			super(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
		}

		@Override
		public void drawCircle(float cx, float cy, float radius, Paint paint) {
			// Circles are recorded as their colour in hex, e.g. opaque red as ffff0000, so a flash
			// can be found among the texts.
			texts.add(Integer.toHexString(paint.getColor()));
		}
	}

	/** the highest speed at which the gauge, its visual warning on, does not yet flash red */
	static int warnLevel(GaugeView gauge) {
		gauge.setAlarmEnabled(true);
		// Returns 0 when nothing below 200 flashes. Each speed is drawn twice, since the flash may
		// fall on either draw.
		for (int speed = 1; speed < 200; speed++) {
			for (int draw = 0; draw < 2; draw++) { // a flash lasts one draw
				TextCanvas canvas = new TextCanvas();
				gauge.draw(canvas, new Paint(), speed);
				if (canvas.texts.contains("ffff0000")) {
					return speed - 1;
				}
			}
		}
		return 0;
	}
}
