/*
 * Robolectric tests that follow FramesActivity from two generated photos to a saved GIF. start
 * writes two single-coloured 300×200 PNGs to the cache and passes their paths as image0 and
 * image1. apply clicks Apply with the AsyncTask work run on the calling thread, then drains the
 * main looper, so the GIF is written and shown before the assertions. The tests check the GIF
 * file, its four 480×800 frames, where each photo lands, sharing, saving, the page indicator's
 * link to the chosen frame style, and the refusal of a non-GIF file.
 */
package com.km.animated.loveframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class FramesActivityTest {

	private static final int PHOTO1 = Color.BLACK;
	private static final int PHOTO2 = 0xFF840084;

	private ActivityController<FramesActivity> start() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		Intent intent = new Intent()
				.putExtra("image0", MainActivityTest.picture(new File(dir, "0.png"), 300, PHOTO1, PHOTO1).getPath())
				.putExtra("image1", MainActivityTest.picture(new File(dir, "1.png"), 300, PHOTO2, PHOTO2).getPath());
		return Robolectric.buildActivity(FramesActivity.class, intent).setup();
	}

	/** Clicks Apply and runs its task in place. */
	private static void apply(FramesActivity activity) {
		// The task's background work runs inline on the test thread; the idle that follows
		// delivers onPostExecute and any posted UI updates.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
		activity.findViewById(R.id.buttonApply).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Bitmap frame(GifAnimationDrawable gif, int i) {
		return ((BitmapDrawable) gif.getFrame(i)).getBitmap();
	}

	@Test
	public void withoutBothPhotosItFinishes() {
		// With only image0 given, the activity must finish during setup.
		FramesActivity activity = Robolectric.buildActivity(FramesActivity.class, new Intent().putExtra("image0", "a.png")).setup().get();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void applyPlaysTheGifThatShareSendsAndSaveKeeps() throws Exception {
		FramesActivity activity = start().get();
		activity.findViewById(R.id.imageButtonShare).performClick();
		// Before Apply has made a GIF, Share starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());

		apply(activity);
		File dir = MainActivityTest.frames();
		File love = new File(dir, "love.gif");
		assertTrue(new File(dir, "preview.jpg").exists());
		// NETSCAPE2.0 names the GIF looping extension, so its presence shows a repeat count was
		// written.
		assertTrue(new String(Files.readAllBytes(love.toPath()), StandardCharsets.ISO_8859_1).contains("NETSCAPE2.0"));
		assertTrue(activity.findViewById(R.id.imageButtonSave).isShown());
		GifAnimationDrawable gif = (GifAnimationDrawable) ((ImageView) activity.findViewById(R.id.imageView1)).getDrawable();
		// Four frames of 500 ms each, the delay AnimatedGifEncoder sets on every frame.
		assertEquals(4, gif.getNumberOfFrames());
		assertEquals(500, gif.getDuration(3));
		Bitmap first = frame(gif, 0);
		assertEquals(480, first.getWidth());
		assertEquals(800, first.getHeight());
		float[][] points = Constants.points[0];
		// Constants.points[style][photo] holds the x and y of a spot where that photo shows; with
		// flat colours, the pixel there must equal the photo's colour exactly.
		assertEquals(PHOTO1, first.getPixel((int) points[0][0], (int) points[0][1]));
		assertEquals(PHOTO2, first.getPixel((int) points[1][0], (int) points[1][1]));
		// The corner shows the frame's own colour, red for style 0, and it must differ in frame 1,
		// so the frames are not all alike.
		assertEquals(Color.RED, first.getPixel(5, 5));
		assertFalse(first.getPixel(5, 5) == frame(gif, 1).getPixel(5, 5));

		activity.findViewById(R.id.imageButtonShare).performClick();
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(love), send.getParcelableExtra(Intent.EXTRA_STREAM));

		activity.findViewById(R.id.imageButtonSave).performClick();
		assertTrue(activity.isFinishing());
		// After Save, love.gif is gone and the folder holds exactly one digits-named .gif and the
		// .jpg of the same name, with no preview.jpg; sorting puts the .gif first.
		assertFalse(love.exists());
		String[] names = dir.list();
		Arrays.sort(names);
		assertEquals(2, names.length);
		assertTrue(names[0].matches("\\d+\\.gif"));
		assertEquals(names[0].replace(".gif", ".jpg"), names[1]);
	}

	@Test
	public void theChosenPageMovesTheDotAndGivesItsStyle() throws Exception {
		ActivityController<FramesActivity> controller = start();
		FramesActivity activity = controller.get();
		((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
		Field current = CirclePageIndicator.class.getDeclaredField("mCurrentPage");
		current.setAccessible(true);
		assertEquals(2, current.get(activity.findViewById(R.id.indicator)));

		apply(activity);
		Bitmap first = frame((GifAnimationDrawable) ((ImageView) activity.findViewById(R.id.imageView1)).getDrawable(), 0);
		// With style 2 chosen, the first frame's corner is green and photo 1 sits at style 2's
		// first point.
		assertEquals(Color.GREEN, first.getPixel(5, 5));
		assertEquals(PHOTO1, first.getPixel((int) Constants.points[2][0][0], (int) Constants.points[2][0][1]));
		// The banner follows the activity to its end.
		controller.pause().stop().destroy();
	}

	@Test(expected = IOException.class)
	public void aFileThatIsNotAGifThrows() throws Exception {
		File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.gif");
		FileWriter writer = new FileWriter(text);
		writer.write("not a gif");
		writer.close();
		// The text has no GIF header, so the parser's status is not OK and the constructor throws
		// IOException before any decoding.
		new GifAnimationDrawable(text);
	}
}
