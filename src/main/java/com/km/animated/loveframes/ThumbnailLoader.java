package com.km.animated.loveframes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a picture file scaled so that its longer side is the given size, keeping its shape.
 */
public class ThumbnailLoader {

	private short mSize;

	public ThumbnailLoader(Context context, short size) {
		mSize = size;
	}

	/**
	 * lowQuality decodes RGB_565, else ARGB_8888. Returns null when the file can't be decoded.
	 */
	public Bitmap getBitmap(String path, boolean lowQuality) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longer = Math.max(opts.outWidth, opts.outHeight);
		// Samples a large file down while it stays at least twice the size.
		opts.inSampleSize = 1;
		// For a 1200-pixel side and size 150 the sample goes 2, 4, 8 and stops at 8, since 1200/16
		// = 75. It decodes at 150.
		while (longer / (opts.inSampleSize * 2) >= mSize)
			opts.inSampleSize *= 2;
		opts.inJustDecodeBounds = false;
		opts.inPreferredConfig = lowQuality ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
		Bitmap bmp = BitmapFactory.decodeFile(path, opts);
		if (bmp == null)
			return null;
		longer = Math.max(bmp.getWidth(), bmp.getHeight());
		// Scales exactly, and small pictures are enlarged too: a 300x200 picture at size 150
		// becomes 150x100.
		return Bitmap.createScaledBitmap(bmp, bmp.getWidth() * mSize / longer, bmp.getHeight() * mSize / longer, true);
	}
}
