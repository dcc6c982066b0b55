/*
 * Robolectric tests of GalleryActivity over the shared DCIM/AnimatedFrames folder. One test fills
 * the folder with two digit-named GIFs, a love.gif and a digit-named PNG, plus coloured JPEG
 * thumbnails for the two GIFs. It then checks which files are listed, their order, the first
 * thumbnail and what a tap shares. The other test expects the empty text when nothing has been
 * saved.
 */
package com.km.animated.loveframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	@Test
	public void listsTheSavedGifsNewestFirstAndSharesOne() throws Exception {
		File dir = MainActivityTest.frames();
		dir.mkdirs();
		for (String name : new String[] { "1700000000001.gif", "1700000000002.gif", "love.gif", "1700000000003.png" })
			new File(dir, name).createNewFile();
		MainActivityTest.picture(new File(dir, "1700000000001.jpg"), 300, Color.BLUE, Color.BLUE);
		MainActivityTest.picture(new File(dir, "1700000000002.jpg"), 300, Color.RED, Color.RED);

		GalleryActivity activity = Robolectric.setupActivity(GalleryActivity.class);
		GridView grid = (GridView) activity.findViewById(R.id.gridView);
		assertEquals(2, grid.getAdapter().getCount());
		assertFalse(activity.findViewById(R.id.textEmpty).isShown());
		ImageView thumb = (ImageView) grid.getAdapter().getView(0, null, grid);
		// Position 0 holds the larger number, 1700000000002.gif, so its thumbnail is the red
		// picture.
		assertEquals(Color.RED, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getPixel(10, 10));

		// Tapping position 0 shares that GIF file itself, not its thumbnail.
		grid.performItemClick(thumb, 0, 0);
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(dir, "1700000000002.gif")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void withNoneSavedItSaysSo() {
		GalleryActivity activity = Robolectric.setupActivity(GalleryActivity.class);
		assertTrue(activity.findViewById(R.id.textEmpty).isShown());
	}
}
