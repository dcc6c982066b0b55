package com.km.animated.loveframes;

import android.graphics.Bitmap;

import com.km.animated.loveframes.crop.Util;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Writes bitmaps as the frames of an animated GIF, each shown for half a second, through the
 * GIF89a encoder of com.squareup:gifencoder (at most 256 colours a frame, LZW-compressed).
 * The first frame sets the image size.
 */
public class AnimatedGifEncoder {

	/**
	 * Negative until setRepeat; it is handed to GifEncoder when the first frame arrives.
	 */
	private int mRepeat = -1;
	private OutputStream mOut;
	private GifEncoder mEncoder;
	private final ImageOptions mOptions = new ImageOptions().setDelay(500, TimeUnit.MILLISECONDS);

	/**
	 * Number of times the GIF plays again; 0 loops forever. Set before the first frame.
	 */
	public void setRepeat(int iter) {
		mRepeat = iter;
	}

	/**
	 * Returns false for a null stream; later calls then do nothing.
	 */
	public boolean start(OutputStream os) {
		mOut = os;
		return os != null;
	}

	public boolean addFrame(Bitmap im) {
		if (mOut == null)
			return false;
		int w = im.getWidth();
		int h = im.getHeight();
		// One ARGB int a pixel, so a 480x800 frame takes 384000 ints.
		int[] pixels = new int[w * h];
		im.getPixels(pixels, 0, w, 0, 0, w, h);
		try {
			// The encoder is made at the first frame because it takes the size and repeat count
			// when built, so setRepeat after this point has no effect.
			if (mEncoder == null)
				mEncoder = new GifEncoder(mOut, w, h, mRepeat);
			mEncoder.addImage(pixels, w, mOptions);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Writes the trailer and closes the stream.
	 */
	public boolean finish() {
		// With no frame added nothing is written and the stream is left open.
		if (mEncoder == null)
			return false;
		try {
			mEncoder.finishEncoding();
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			Util.closeSilently(mOut);
		}
	}
}
