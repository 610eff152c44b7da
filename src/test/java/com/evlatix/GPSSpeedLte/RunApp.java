/*
 * Renders every screen the app opens and prints it for inspection. run() starts the app through
 * Host and shows the main screen. It then drains the intents the app started, building and showing
 * each target activity except the main one, and prints two feature flags. show() lays the activity
 * out, draws its decor view into a bitmap saved as a PNG, and print() walks the visible view tree.
 */
package com.evlatix.GPSSpeedLte;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a device would (see Host), prints what each screen shows and writes a PNG
 * of it under target/screenshots. Run with: mvn -q test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void run() throws Exception {
		Host host = new Host().startApp();
		show("main", host.activity);
		Intent next;
		// nextStarted() is polled until it returns null, so each queued start is handled once.
		while ((next = host.nextStarted()) != null) {
			System.out.println("The app opens " + next.getComponent().getShortClassName() + " " + next.getExtras());
			if (!next.getComponent().getClassName().equals(GPSSpeedLte.class.getName())) {
				show(next.getComponent().getShortClassName(), Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
			}
		}
		System.out.println("featureReady=" + host.activity.featureReady + " featureLocked=" + host.activity.featureLocked);
	}

	static void show(String name, Activity activity) throws Exception {
		Host.layout(activity);
		View root = activity.getWindow().getDecorView();
		// The layout step gives the decor view its size; Bitmap.createBitmap rejects a zero width
		// or height.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Dots are dropped, so ".MapTrackActivity" becomes MapTrackActivity.png.
		File file = new File("target/screenshots/" + name.replace(".", "") + ".png");
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== " + name + " (" + file + ")");
		print(root, "");
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text + " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
