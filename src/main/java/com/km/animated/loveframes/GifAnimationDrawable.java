package com.km.animated.loveframes;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.km.animated.loveframes.crop.Util;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Plays a GIF file: every frame is decoded up front, through the GIF89a decoder of
 * com.github.bumptech.glide:gifdecoder, into a bitmap frame with its delay.
 */
public class GifAnimationDrawable extends AnimationDrawable implements GifDecoder.BitmapProvider {

	public GifAnimationDrawable(File f) throws IOException {
		// The whole file is held in memory for the decoder.
		byte[] data = new byte[(int) f.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(f));
		try {
			in.readFully(data);
		} finally {
			Util.closeSilently(in);
		}
		GifHeader header = new GifHeaderParser().setData(data).parseHeader();
		// Anything whose header doesn't parse is rejected before decoding.
		if (header.getStatus() != GifDecoder.STATUS_OK)
			throw new IOException("Not a GIF: " + f);
		StandardGifDecoder decoder = new StandardGifDecoder(this, header, ByteBuffer.wrap(data));
		for (int i = 0; i < header.getNumFrames(); i++) {
			// The decoder starts before the first frame, so advance comes before each
			// getNextFrame.
			decoder.advance();
			// The delay is in milliseconds and becomes the frame's duration; a frame from
			// AnimatedGifEncoder plays for 500.
			addFrame(new BitmapDrawable(null, decoder.getNextFrame()), decoder.getNextDelay());
		}
	}

	// The decoder's buffers: each frame gets a bitmap of its own, and nothing is reused.
	public Bitmap obtain(int width, int height, Bitmap.Config config) {
		return Bitmap.createBitmap(width, height, config);
	}

	public void release(Bitmap bitmap) {
	}

	public byte[] obtainByteArray(int size) {
		return new byte[size];
	}

	public void release(byte[] bytes) {
	}

	public int[] obtainIntArray(int size) {
		return new int[size];
	}

	public void release(int[] array) {
	}
}
