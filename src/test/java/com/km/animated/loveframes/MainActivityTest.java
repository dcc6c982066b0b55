/*
 * Robolectric tests of MainActivity's flow: choosing a photo for each slot, cropping it, passing
 * both photos to FramesActivity, surviving recreation, and the other buttons and the back key.
 * frames and picture are helpers that the other test classes also use. crop writes temp_img.jpg as
 * CropImage's Save does, then delivers RESULT_OK for request code 4 straight to the activity, so
 * no crop screen runs.
 */
package com.km.animated.loveframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.ImageButton;

import com.dexati.adclient.Dexati;
import com.dexati.adclient.EndWall;
import com.km.animated.loveframes.crop.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * The folder where MainActivity stores cropped photos and FramesActivity stores its GIFs.
	 */
	static File frames() {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "AnimatedFrames");
	}

	/** Writes a picture of width w and height 200, left half left, right half right. */
	public static File picture(File file, int w, int left, int right) throws Exception {
		// The height is fixed at 200; e.g. w = 300 gives the left colour in x 0 to 149 and the
		// right colour in x 150 to 299.
		Bitmap bmp = Bitmap.createBitmap(w, 200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(left);
		for (int x = w / 2; x < w; x++)
			for (int y = 0; y < 200; y++)
				bmp.setPixel(x, y, right);
		FileOutputStream out = new FileOutputStream(file);
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	private MainActivity start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.km.animated.loveframes");
		// Checks that the manifest's launcher entry is MainActivity before starting it with that
		// same intent.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	/** Answers the crop result for the current slot with a cropped picture of one colour. */
	private void crop(MainActivity activity, int color) throws Exception {
		picture(new File(Environment.getExternalStorageDirectory(), "temp_img.jpg"), 300, color, color);
		// Called directly, as the system would call it after the crop screen closes; the request
		// code must match the one MainActivity uses for crops.
		activity.onActivityResult(4, Activity.RESULT_OK, null);
	}

	@Test
	public void startShowsThePhotoSlots() {
		MainActivity activity = start();
		assertTrue(activity.findViewById(R.id.imageButtonPhoto1).isShown());
		assertTrue(activity.findViewById(R.id.imageButtonPhoto2).isShown());
	}

	@Test
	public void pickedAndCroppedPhotoFillsItsSlot() throws Exception {
		MainActivity activity = start();
		ShadowActivity shadow = shadowOf(activity);
		activity.onPhoto1(null);
		ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
		// The picker is wrapped in a chooser, so the ACTION_PICK intent sits in EXTRA_INTENT.
		assertEquals(MainActivity.REQUEST_SELECT_SINGLE_IMAGE, picker.requestCode);
		assertEquals(Intent.ACTION_PICK, ((Intent) picker.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		File photo = picture(new File(activity.getCacheDir(), "photo.png"), 300, Color.RED, Color.RED);
		Uri uri = Uri.parse("content://picker/7");
		// The picked content URI resolves through this cursor's DATA column to the file path that
		// MainActivity then hands to CropImage.
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
		cursor.setResults(new Object[][] { { photo.getPath() } });
		shadowOf(activity.getContentResolver()).setCursor(uri, cursor);
		shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));

		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(photo.getPath(), crop.intent.getStringExtra("image-path"));
		// MainActivity asks CropImage for a heart-shaped crop.
		assertTrue(crop.intent.hasExtra("heartCrop"));

		// The crop result is 500×200, so the slot's image is scaled to Constants.size wide and
		// Constants.size × 200 / 500 high, keeping its shape.
		picture(new File(Environment.getExternalStorageDirectory(), "temp_img.jpg"), 500, Color.RED, Color.RED);
		shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
		Bitmap shown = ((BitmapDrawable) ((ImageButton) activity.findViewById(R.id.imageButtonPhoto1)).getDrawable()).getBitmap();
		assertEquals(Constants.size, shown.getWidth());
		assertEquals(Constants.size * 200 / 500, shown.getHeight());
		assertEquals(Color.RED, shown.getPixel(125, 50));
		// Storing the slot writes one digits-named PNG into the frames folder.
		assertEquals(1, frames().list().length);
		assertTrue(frames().list()[0].matches("\\d+\\.png"));
	}

	@Test
	public void makeFramesNeedsBothPhotos() throws Exception {
		MainActivity activity = start();
		ShadowActivity shadow = shadowOf(activity);
		activity.onPhoto1(null);
		crop(activity, Color.RED);
		shadow.clearNextStartedActivities();
		activity.onPhotoFrame(null);
		// With only one slot filled, the frames button shows a toast and starts nothing.
		assertEquals("You need to Pick Photo1 and Photo2 Frist.", ShadowToast.getTextOfLatestToast());
		assertNull(shadow.getNextStartedActivity());

		activity.onPhoto2(null);
		crop(activity, Color.BLUE);
		shadow.clearNextStartedActivities();
		activity.onPhotoFrame(null);
		Intent frames = shadow.getNextStartedActivity();
		assertEquals(FramesActivity.class.getName(), frames.getComponent().getClassName());
		// With both slots filled there are two stored PNGs, and FramesActivity gets a separate
		// existing path for each.
		assertEquals(2, frames().list().length);
		assertTrue(new File(frames.getStringExtra("image0")).exists());
		assertTrue(new File(frames.getStringExtra("image1")).exists());
		assertNotEquals(frames.getStringExtra("image0"), frames.getStringExtra("image1"));
	}

	@Test
	public void slotsSurviveRecreationWhileCropping() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Slot 1 is filled; slot 2 is then chosen but not yet answered when the activity is
		// recreated.
		controller.get().onPhoto1(null);
		crop(controller.get(), Color.RED);
		controller.get().onPhoto2(null);
		// After recreation, slot 1 still shows red and the pending crop answer still goes to slot
		// 2, so the two paths differ.
		MainActivity activity = controller.recreate().get();
		Bitmap shown = ((BitmapDrawable) ((ImageButton) activity.findViewById(R.id.imageButtonPhoto1)).getDrawable()).getBitmap();
		assertEquals(Color.RED, shown.getPixel(125, 50));
		crop(activity, Color.BLUE);
		shadowOf(activity).clearNextStartedActivities();
		activity.onPhotoFrame(null);
		Intent frames = shadowOf(activity).getNextStartedActivity();
		assertEquals(FramesActivity.class.getName(), frames.getComponent().getClassName());
		assertNotEquals(frames.getStringExtra("image0"), frames.getStringExtra("image1"));
	}

	@Test
	public void buttonsOpenCreationsAndPromotions() {
		MainActivity activity = start();
		activity.onViewCreations(null);
		assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// This button opens a store listing with ACTION_VIEW.
		activity.onAd3(null);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.km.photo.mixer", market.getDataString());
	}

	@Test
	public void backKeyOpensEndWallOnlyWithEndAd() {
		MainActivity activity = start();
		// Back is consumed both times; without the end-ad flag nothing starts and the activity
		// stays open.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		// The flag is static, so the finally block resets it to keep it from leaking into other
		// tests.
		Dexati.endAd = true;
		try {
			assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertEquals(EndWall.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
			assertTrue(activity.isFinishing());
		} finally {
			Dexati.endAd = false;
		}
	}
}
