/*
 * Robolectric tests of CropImage: a drag moves the box before Save, a heart crop whitens the
 * corners, and Cancel or an undecodable file give RESULT_CANCELED with nothing saved. start passes
 * a picture path and, when asked, the heartCrop extra. click presses Save or Cancel by position in
 * the button bar. Colours are compared with a tolerance because the crop is saved as JPEG.
 */
package com.km.animated.loveframes.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.km.animated.loveframes.MainActivityTest;
import com.km.animated.loveframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

	private CropImage start(File picture, boolean heart) {
		Intent intent = new Intent().putExtra("image-path", picture.getPath());
		if (heart)
			intent.putExtra("heartCrop", "heartCrop");
		CropImage activity = Robolectric.buildActivity(CropImage.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Clicks the button at index i of the button bar (0 Save, 1 Cancel). */
	private void click(Activity activity, int i) {
		// Relies on the layout placing the button bar as the second child of the crop view's
		// parent.
		ViewGroup bar = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.cropView).getParent()).getChildAt(1);
		bar.getChildAt(i).performClick();
	}

	private static File saved() {
		return new File(Environment.getExternalStorageDirectory(), "temp_img.jpg");
	}

	private static void assertNear(int expected, int actual) {
		// The summed RGB difference must stay under 60, which absorbs JPEG colour shifts; the
		// failure message is the actual colour in hex.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual)) + Math.abs(Color.blue(expected) - Color.blue(actual)) < 60);
	}

	@Test
	public void saveWritesTheBoxMovedByADrag() throws Exception {
		// Red left half, blue right half; the centred box straddles the colour boundary until it
		// is moved.
		File picture = MainActivityTest.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"), 400, Color.RED, Color.BLUE);
		CropImage activity = start(picture, false);
		View view = activity.findViewById(R.id.cropView);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 100, 0));
		// Moving 190 view pixels left shifts the box left by that distance divided by the view's
		// scale, clamped at the bitmap's left edge.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100, 0));
		click(activity, 0);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		Bitmap crop = BitmapFactory.decodeFile(saved().getPath());
		// Save always writes a square.
		assertEquals(crop.getWidth(), crop.getHeight());
		// Left of the centre the picture is red, right of it blue: the box moved left.
		assertNear(Color.RED, crop.getPixel(crop.getWidth() * 3 / 4, crop.getHeight() / 2));
	}

	@Test
	public void heartCropIsWhiteOutsideTheHeart() throws Exception {
		File picture = MainActivityTest.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"), 400, Color.BLUE, Color.BLUE);
		click(start(picture, true), 0);
		Bitmap crop = BitmapFactory.decodeFile(saved().getPath());
		// The corners of the square lie outside the heart, so they must be white; the centre lies
		// inside it and keeps the picture's blue.
		assertNear(Color.WHITE, crop.getPixel(2, 2));
		assertNear(Color.WHITE, crop.getPixel(crop.getWidth() - 3, crop.getHeight() - 3));
		assertNear(Color.BLUE, crop.getPixel(crop.getWidth() / 2, crop.getHeight() / 2));
	}

	@Test
	public void cancelAndAnUndecodablePictureSaveNothing() throws Exception {
		File picture = MainActivityTest.picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"), 400, Color.BLUE, Color.BLUE);
		CropImage activity = start(picture, true);
		click(activity, 1);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());

		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.txt");
		FileWriter writer = new FileWriter(text);
		writer.write("not a picture");
		writer.close();
		// A text file can't be decoded, so the activity finishes in onCreate with RESULT_CANCELED.
		activity = start(text, false);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
		// Neither the canceled run nor the undecodable one wrote temp_img.jpg.
		assertFalse(saved().exists());
	}
}
