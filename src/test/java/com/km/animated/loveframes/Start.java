/*
 * Runs the app under Robolectric as a launcher would. It reads the launcher intent from the
 * manifest, starts whichever activity that intent names and lets the main looper settle. It then
 * draws the window's decor view into a bitmap and writes it as target/start.png.
 */
package com.km.animated.loveframes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * The start, not a test: starts the activity that the manifest's launcher intent names, as a
 * phone's launcher would, and draws its window into target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.km.animated.loveframes");
		// The class is looked up by name from the intent, so a change of launcher activity in the
		// manifest needs no change here; asSubclass throws if the class is not an Activity.
		Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(start, launch).setup().get();
		// Drains queued main-thread work so the drawn screen includes any posted updates.
		shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(screen));
		// The path is relative to the test run's working directory, and the target folder must
		// already exist or opening the stream throws.
		FileOutputStream out = new FileOutputStream("target/start.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Started " + start.getName() + "; its screen is in target/start.png");
	}
}
