/*
 * Lists the .gif files in DCIM/AnimatedFrames whose names are all digits, sorted in reverse name
 * order, in a grid that shows an empty-state text when there are none. Each cell loads the .jpg of
 * the same name through a ThumbnailLoader whose longer side is 150 pixels. A tap sends the
 * matching GIF to a share chooser. The array built in onCreate is shared by the adapter and the
 * click handler, so a grid position indexes it directly.
 */
package com.km.animated.loveframes;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Collections;

/**
 * Your Love Frames: a grid of the GIFs that FramesActivity saved as <millis>.gif, newest first,
 * each shown by its <millis>.jpg thumbnail. Tapping one shares it.
 */
public class GalleryActivity extends Activity implements AdapterView.OnItemClickListener {

	private File[] mGifs;
	private ThumbnailLoader mLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);

		mLoader = new ThumbnailLoader(this, (short) 150);
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "AnimatedFrames");
		mGifs = dir.listFiles(new FilenameFilter() {
			public boolean accept(File d, String name) {
				// Only all-digit names pass, so files such as love.gif and files with any other
				// extension are left out.
				return name.matches("\\d+\\.gif");
			}
		});
		// listFiles returns null when the directory is missing or can't be read; an empty array
		// keeps getCount at 0, so the empty view shows.
		if (mGifs == null)
			mGifs = new File[0];
		// Names of the same length sort as their timestamps do.
		Arrays.sort(mGifs, Collections.reverseOrder());

		GridView grid = (GridView) findViewById(R.id.gridView);
		grid.setEmptyView(findViewById(R.id.textEmpty));
		grid.setAdapter(new GalleryAdapter());
		grid.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		// Uri.fromFile gives a file URI for the GIF itself, not for its thumbnail.
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(mGifs[position]));
		startActivity(Intent.createChooser(shareIntent, "Share Via"));
	}

	class GalleryAdapter extends BaseAdapter {

		public int getCount() {
			return mGifs.length;
		}

		public Object getItem(int pos) {
			return mGifs[pos];
		}

		public long getItemId(int pos) {
			return pos;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			ImageView thumb = new ImageView(GalleryActivity.this);
			// Each call makes a new ImageView and decodes the thumbnail again in RGB_565; if the
			// .jpg can't be decoded, the loader returns null and the cell stays blank.
			thumb.setImageBitmap(mLoader.getBitmap(mGifs[pos].getPath().replace(".gif", ".jpg"), true));
			return thumb;
		}
	}
}
