/*
 * Collects two photos for FramesActivity. Photo 1 or Photo 2 sets which slot is being filled and
 * opens an image picker. The picked file goes to the heart crop screen, and its result is read
 * back from temp_img.jpg on external storage. The cropped bitmap is shown on the slot's button and
 * saved as a timestamped PNG in DCIM/AnimatedFrames; that path becomes the slot's image URL. Once
 * both slots hold a path, the frame button passes them to FramesActivity as "image0" and "image1".
 * The slot flags and paths are saved across recreation, so a result that arrives after recreation
 * still fills the right slot.
 */
package com.km.animated.loveframes;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dexati.adclient.Dexati;
import com.dexati.adclient.EndWall;
import com.km.animated.loveframes.crop.CropImage;
import com.km.animated.loveframes.crop.Util;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class MainActivity extends Activity {

	public static final int REQUEST_SCAN_FROM_CAMERA = 1;
	public static final int REQUEST_SELECT_SINGLE_IMAGE = 2;
	/**
	 * After onPhoto1 or onPhoto2, exactly one of these is true. It tells onActivityResult which
	 * button to update and tells saveOutput which path to set.
	 */
	private boolean 	isFirstImage;
	private boolean 	isSecondImage;

	private ImageButton imageButtonPhoto1;
	private ImageButton imageButtonPhoto2;
	private ImageButton imageButtonFrame;

	private ThumbnailLoader 		mloader;

	/**
	 * Crop results come back with 3 when the crop started from the camera path and 4 when it
	 * started from a picked photo. Both are handled alike.
	 */
	private static final int CROP_REQUEST_GALLERY_IMG = 4;
	public static final int CROP_REQUEST = 3;

	protected boolean faceDetection = true;

	/**
	 * Paths of the saved PNGs for each slot, null until saveOutput records one.
	 */
	private String  mImageUrl1;
	private String  mImageUrl2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mloader = new ThumbnailLoader(this, (short)Constants.size);

		imageButtonPhoto1 = (ImageButton) findViewById(R.id.imageButtonPhoto1);
		imageButtonPhoto2 = (ImageButton) findViewById(R.id.imageButtonPhoto2);

		// The system may recreate this activity while the picker or the crop screen is open.
		if (savedInstanceState != null) {
			// The keys match onSaveInstanceState. The buttons are refilled by reloading the saved
			// PNGs, since the bitmaps themselves are not kept.
			isFirstImage = savedInstanceState.getBoolean("isFirstImage");
			isSecondImage = savedInstanceState.getBoolean("isSecondImage");
			mImageUrl1 = savedInstanceState.getString("image0");
			mImageUrl2 = savedInstanceState.getString("image1");
			if (mImageUrl1 != null)
				imageButtonPhoto1.setImageBitmap(mloader.getBitmap(mImageUrl1, false));
			if (mImageUrl2 != null)
				imageButtonPhoto2.setImageBitmap(mloader.getBitmap(mImageUrl2, false));
		}

		Dexati.initialize(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isFirstImage", isFirstImage);
		outState.putBoolean("isSecondImage", isSecondImage);
		outState.putString("image0", mImageUrl1);
		outState.putString("image1", mImageUrl2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean val = false;
		// When the ad client's end flag is set, Back opens the end screen, closes this one and
		// consumes the key. Otherwise the default handling applies.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && Dexati.endAd) {
 			startActivity(new Intent(this, EndWall.class));
			finish();
			val = true;
		} else {
			val = super.onKeyDown(keyCode, event);
		}
		return val;
	}

	public void onViewCreations(View v) {
		startActivity(new Intent(this,GalleryActivity.class));
	}

	public void onPhoto1(View v) {
		isFirstImage = true ;
		isSecondImage = false;
		onClickGallaryBtn();
	}

	public void onPhoto2(View v) {
		isSecondImage = true;
		isFirstImage = false;
		onClickGallaryBtn();
	}

	public void onPhotoFrame(View v) {

		// Both slots must be filled; a single picked photo only shows the toast.
		if(( mImageUrl1 != null ) && (mImageUrl2 != null)  ){
			Intent intent = new Intent();
			intent.setClass(this, FramesActivity.class);
			intent.putExtra("image0", mImageUrl1);
			intent.putExtra("image1", mImageUrl2);
			startActivity(intent);
		}else{
			Toast.makeText(this, "You need to Pick Photo1 and Photo2 Frist.", Toast.LENGTH_SHORT).show();
		}
	}

	public void onClickGallaryBtn()
	{
		// A picker result comes back with REQUEST_SELECT_SINGLE_IMAGE, which starts the crop step;
		// it does not produce a bitmap itself.
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_PICK);
		startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_SELECT_SINGLE_IMAGE);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			// Only crop results yield a bitmap, so a picker result updates no button and saves
			// nothing. Any exception is printed so a bad result does not end the activity.
			if (resultCode == RESULT_OK){
				Uri currImageURI = null;
				if (data != null)
					currImageURI = data.getData();
				Bitmap bitmap = onActivityResult( requestCode, currImageURI, data);
				if(isFirstImage && bitmap != null)
					imageButtonPhoto1.setImageBitmap(bitmap);
				if(isSecondImage && bitmap != null)
					imageButtonPhoto2.setImageBitmap(bitmap);
				if( bitmap != null )
					saveOutput(bitmap);
			} else {
				setResult(RESULT_CANCELED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches on the request code. Picker and camera codes only start the crop screen and
	 * return null; the two crop codes return the cropped bitmap.
	 */
	public Bitmap onActivityResult(int requestCode,Uri currImageURI,Intent data)
	{
		String filePath;
		File f;
		Bitmap bitmap = null;
		switch (requestCode) {
			case REQUEST_SCAN_FROM_CAMERA:
				filePath = ""+Environment.getExternalStorageDirectory();
				filePath += File.separator + "temp_img.jpg";

				f = new File(filePath);

				try {
					currImageURI = Uri.fromFile(f);
					if (currImageURI != null){
						startCropImageActivity(currImageURI.getPath(),CROP_REQUEST,0,data);
						}
					} catch (Exception e) {
					startCropImageActivity(currImageURI.getPath(),CROP_REQUEST,0,data);
					}
					break;

			case REQUEST_SELECT_SINGLE_IMAGE:
				if (currImageURI != null) {
					Cursor cursor = null;
					try {
						// Looks up the picked item's file path in the DATA column. A failed query
						// or empty result lands in the catch and shows a toast, and the cursor is
						// closed in every case.
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						cursor = getContentResolver().query(currImageURI,
								filePathColumn, null, null, null);
						cursor.moveToFirst();

						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						String galleryImageFilePath = cursor.getString(columnIndex);
							startCropImageActivity(galleryImageFilePath,CROP_REQUEST_GALLERY_IMG,0,data);

					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(this, "Could not open the picked photo.", Toast.LENGTH_SHORT).show();
					} finally {
						Util.closeSilently(cursor);
					}
				}
				break;

			case CROP_REQUEST_GALLERY_IMG:
			case CROP_REQUEST:
				// The crop result is read from the fixed temp_img.jpg path, so this case depends
				// on the crop screen having written that file.
				filePath = ""+Environment.getExternalStorageDirectory();
				filePath += File.separator + "temp_img.jpg";
				if( filePath != null ){
					bitmap = mloader.getBitmap(filePath,false);
				}
				break;
		}
		return bitmap;
	}

	/**
	 * Copies any extras from the incoming result and sets the heartCrop flag. It sends the path as
	 * "image-path", or the res value when the path is null. reqCode decides which case later
	 * handles the crop result.
	 */
	public void startCropImageActivity(String path,int reqCode,int res,Intent intent)
	{
		Intent myintent = new Intent();
		if(intent != null && intent.getExtras()!=null)
			myintent.putExtras(intent.getExtras());
		myintent.putExtra("heartCrop", "heartCrop");
		myintent.setClass( this, CropImage.class );
		if (path != null)
			myintent.putExtra("image-path", path);
		else
			myintent.putExtra("res", res);
		startActivityForResult( myintent, reqCode);
	}

	private void saveOutput(Bitmap bitmap) {
		String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "AnimatedFrames";

		File dir = new File(filePath);
		dir.mkdirs();
		// The millisecond timestamp gives each saved crop its own file, so picking photo 2 does
		// not overwrite photo 1.
		filePath += File.separator + System.currentTimeMillis() + ".png";

		Uri tempSaveUri = Uri.fromFile(new File(filePath));
		if (tempSaveUri != null) {
			OutputStream outputStream = null;
			try {
				outputStream = getContentResolver().openOutputStream(tempSaveUri);
				if (outputStream != null) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
				}
				// The path is recorded in the active slot once opening the stream did not throw.
				if(isFirstImage)
					mImageUrl1 = filePath;
				if(isSecondImage)
					mImageUrl2 = filePath;
			} catch (IOException ex) {
				Log.e("TAG", "Cannot open file: " + tempSaveUri, ex);
			} finally {
				Util.closeSilently(outputStream);
			}
		} else {
			Log.e("TAG", "neni definovana adresa pro ulozeni");
		}
	}

	/**
	 * Opens a store listing through a market URI in a new task.
	 */
	public void onAd1(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mah.multiscreen"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void onAd2(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.km.backgroundchange"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void onAd3(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.km.photo.mixer"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void onAd4(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.km.fattenface"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void onAd5(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.km.draw.photoeffects"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	/**
	 * Same pattern as onAd1 with another listing.
	 */
	public void onAd6(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mah.baby.calltalk"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
