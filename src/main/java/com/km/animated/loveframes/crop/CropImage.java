/*
 * Lets the user choose a square region of a picture and saves it as a JPEG. onCreate loads the
 * picture, scaled so its longer side matches the screen's longer side, or else a resource. It
 * hands the picture to the CropView and centres a box 80% of the shorter side. If loading fails,
 * the activity finishes at once with RESULT_CANCELED. The view keeps the box in bitmap pixels and
 * maps it to the screen only to draw it and to turn drags into bitmap distances. onSave copies the
 * boxed pixels into a new square bitmap, clipped to the heart when asked, then writes
 * temp_img.jpg.
 */
package com.km.animated.loveframes.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.animated.loveframes.R;
import com.km.animated.loveframes.ThumbnailLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows the picture from image-path (else the resource res) with a square crop box that the user
 * drags. Save writes the boxed part as JPEG to temp_img.jpg on external storage; with the
 * heartCrop extra the box is a heart and the saved crop is white outside it.
 */
public class CropImage extends Activity {

	private CropView mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop);

		String path = getIntent().getStringExtra("image-path");
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Bitmap bitmap;
		if (path != null)
			bitmap = new ThumbnailLoader(this, (short) Math.max(dm.widthPixels, dm.heightPixels)).getBitmap(path, false);
		else
			bitmap = BitmapFactory.decodeResource(getResources(), getIntent().getIntExtra("res", 0));
		if (bitmap == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		mView = (CropView) findViewById(R.id.cropView);
		mView.mBitmap = bitmap;
		mView.mHeart = getIntent().hasExtra("heartCrop");
		// E.g. a 400×200 bitmap gets a 160-pixel box at (120, 20), centred in both directions.
		float side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 0.8f;
		mView.mBox = new RectF(0, 0, side, side);
		mView.mBox.offset((bitmap.getWidth() - side) / 2f, (bitmap.getHeight() - side) / 2f);
	}

	public void onSave(View v) {
		int side = Math.round(mView.mBox.width());
		Rect src = new Rect();
		mView.mBox.round(src);
		Rect dst = new Rect(0, 0, side, side);
		Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		if (mView.mHeart) {
			// The white fill covers the whole canvas before the clip, so once the picture is drawn
			// inside the heart, white stays only outside it.
			canvas.drawColor(Color.WHITE);
			canvas.clipPath(heart(new RectF(dst)));
		}
		canvas.drawBitmap(mView.mBitmap, src, dst, null);

		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "temp_img.jpg"));
			out.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
			// RESULT_OK is set only when the file opens; on an IOException the activity still
			// finishes and the caller sees the default RESULT_CANCELED.
			setResult(RESULT_OK);
		} catch (IOException ex) {
			Log.e("TAG", "Cannot save the crop", ex);
		} finally {
			Util.closeSilently(outputStream);
		}
		finish();
	}

	public void onCancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * A heart that fills the square r.
	 */
	static Path heart(RectF r) {
		Path p = new Path();
		// The outline is built in a unit square: curves run from the notch at (0.5, 0.25) out to x
		// 0 near y 0.3, down to the point at (0.5, 1), and back up the right side.
		p.moveTo(0.5f, 0.25f);
		p.cubicTo(0.5f, 0f, 0f, 0f, 0f, 0.3f);
		p.cubicTo(0f, 0.6f, 0.5f, 0.8f, 0.5f, 1f);
		p.cubicTo(0.5f, 0.8f, 1f, 0.6f, 1f, 0.3f);
		p.cubicTo(1f, 0f, 0.5f, 0f, 0.5f, 0.25f);
		p.close();
		Matrix m = new Matrix();
		// Scaling before translating maps the unit square onto r; e.g. with r = (120, 20, 280,
		// 180), the point (0.5, 1) lands at (200, 180).
		m.setScale(r.width(), r.height());
		m.postTranslate(r.left, r.top);
		p.transform(m);
		return p;
	}

	/**
	 * Draws the picture fitted to the view with the crop box over it; a drag moves the box,
	 * which stays inside the picture. The box is kept in the picture's pixels.
	 */
	public static class CropView extends View {

		Bitmap mBitmap;
		boolean mHeart;
		RectF mBox;
		/**
		 * Maps bitmap pixels to view pixels, fitting the whole picture centred with its shape
		 * kept.
		 */
		private final Matrix mMatrix = new Matrix();
		private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		/**
		 * The last touch position in view pixels, so each move shifts the box by the change since
		 * the previous event.
		 */
		private float mLastX, mLastY;

		public CropView(Context context, AttributeSet attrs) {
			super(context, attrs);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(3);
			mPaint.setColor(Color.YELLOW);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			if (mBitmap != null)
				mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()), new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (mBitmap == null)
				return;
			canvas.drawBitmap(mBitmap, mMatrix, null);
			RectF r = new RectF();
			mMatrix.mapRect(r, mBox);
			if (mHeart)
				canvas.drawPath(heart(r), mPaint);
			else
				canvas.drawRect(r, mPaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (mBitmap == null)
				return false;
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				// With a uniform scale, mapRadius(1) gives the view pixels per bitmap pixel; e.g.
				// a 400-wide bitmap in an 800-wide view gives 2, so a 100-pixel finger move shifts
				// the box 50 bitmap pixels.
				float scale = mMatrix.mapRadius(1f);
				mBox.offset((event.getX() - mLastX) / scale, (event.getY() - mLastY) / scale);
				// Clamps the left and top so the box stays inside the bitmap; the box fits because
				// it starts at 80% of the shorter side.
				mBox.offsetTo(Math.max(0, Math.min(mBox.left, mBitmap.getWidth() - mBox.width())),
						Math.max(0, Math.min(mBox.top, mBitmap.getHeight() - mBox.height())));
				invalidate();
			}
			// These are updated on every event, including DOWN, so a drag starts from the finger's
			// first position and not from where the previous gesture ended.
			mLastX = event.getX();
			mLastY = event.getY();
			return true;
		}
	}
}
