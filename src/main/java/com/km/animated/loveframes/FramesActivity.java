/*
 * Lets the user choose one of six heart designs in a pager, then builds an animated GIF from it
 * and the two photo paths received from MainActivity. Apply starts BackgroundTask, which draws
 * both photos rotated at the design's points under each of the four frame drawables. It encodes
 * the frames to DCIM/AnimatedFrames/love.gif and writes the first frame to preview.jpg. When the
 * task finishes it shows the looping GIF with Save and Share. Share uses saveUri and Save renames
 * both files, so both need a finished Apply first. The page listener keeps mBackgroundSelected in
 * step with the visible page.
 */
package com.km.animated.loveframes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.km.animated.loveframes.crop.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public class FramesActivity extends Activity implements View.OnClickListener{

    /**
     * The first frame of each design, shown as its pager page; the position in this array is the
     * page index.
     */
    private int[] 					backgrounds = {
        R.drawable.love1_1,
        R.drawable.love2_1,
        R.drawable.love3_1,
        R.drawable.love4_1,
        R.drawable.love5_1,
        R.drawable.love6_1
    };

    private ViewPager 				mPager;
    private CirclePageIndicator 	mIndicator;

    private RelativeLayout 			mLayout;
    private ImageView 				mImgPreview;

    private ImageButton 			mImgBtnSave;
    private ImageButton 			mImgBtnShare;

    /**
     * The design chosen for rendering, always one of the backgrounds values, so the switch in
     * doInBackground finds a case.
     */
    private int						mBackgroundSelected = R.drawable.love1_1;

    /**
     * File paths of the two saved photos, read from the "image0" and "image1" extras.
     */
    private String  mImageUrl1;
    private String  mImageUrl2;

    private RelativeLayout 			layoutHeader;
    /**
     * Progress dialog, shown while BackgroundTask renders and dismissed in onPostExecute.
     */
    ProgressDialog pd;

    AdView adView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);

        adView = (AdView)findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        layoutHeader = (RelativeLayout)findViewById(R.id.layoutHeader);

        mPager = (ViewPager) findViewById(R.id.pager);
        mLayout = (RelativeLayout)findViewById(R.id.layoutPreview);
        mImgPreview = (ImageView)findViewById(R.id.imageView1);
        mImgBtnSave = (ImageButton)findViewById(R.id.imageButtonSave);
        mImgBtnShare = (ImageButton)findViewById(R.id.imageButtonShare);

        // The adapter gets the same array the page listener indexes, so page N always maps to
        // backgrounds[N].
        AdapterPager adapter = new AdapterPager(FramesActivity.this, backgrounds);
        mPager.setAdapter(adapter);
        mIndicator = (CirclePageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);

        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            mImageUrl1 = bundle.getString("image0");
            mImageUrl2 = bundle.getString("image1");
        }
        // Without both photo paths there is nothing to compose, so the screen is closed.
        if (( mImageUrl1 == null) ||
            (mImageUrl2 == null) ) {
            finish();
        }
        pd = new ProgressDialog(FramesActivity.this);
        pd.setTitle("Please Wait");
        pd.setMessage("Creating animation slides");

        mBackgroundSelected = backgrounds[0];

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Records the design for the next Apply and keeps the dot indicator on the same
                // page.
                mBackgroundSelected = backgrounds[position];
                mIndicator.setCurrentItem(position);

            }
        });
    }

    /**
     * Apply renders in the background. Share does nothing until a render has set saveUri. Save
     * gives the last render timestamped names and closes the screen.
     */
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.buttonApply:
                new BackgroundTask().execute();
                break;
            case R.id.imageButtonShare:
                if(saveUri != null){
                     Intent shareIntent = new Intent(Intent.ACTION_SEND);
                     shareIntent.setData(saveUri);
                     shareIntent.setType("image/*");
                     // The URI goes both into the data and into EXTRA_STREAM, with a generic image
                     // type, so receiving apps can pick it up either way.
                     shareIntent.putExtra(Intent.EXTRA_STREAM, saveUri);
                     startActivity(Intent.createChooser(shareIntent, "Share Via"));
                }
                break;
            case R.id.imageButtonSave:
                saveFiles();
                Toast.makeText(this,"Gif Saved. You can Access from \"Your Love Frames\" and share with friends and family.",Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    /**
     * Decodes a drawable as RGB_565 with dithering and returns null if decoding throws. With
     * scaled false the bitmap keeps the resource's pixel size whatever the screen density, which
     * is the space the coordinates in Constants.points use.
     */
    private Bitmap getBitmap(int resourceID,boolean scaled){
        Bitmap bmp = null;
        try{
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inDither = true;
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            if(scaled){
                opts.inScaled = true;
            }else{
                opts.inScaled = false;
            }
            bmp = BitmapFactory.decodeResource(getResources(), resourceID, opts);
        }catch (Exception e) {
            Log.v("ERROR",e.toString());
        }return bmp;
    }

    /**
     * Pager adapter with one ImageView page per drawable ID, each stretched to fill the page.
     */
    public class AdapterPager extends PagerAdapter {

        private int[] 	dataList;
        private Activity 	mContext;

        public AdapterPager(Activity act, int[] backgrounds) {
            super();
            mContext = act;
            dataList = backgrounds;
        }

        @Override
        public int getCount() {
            return dataList.length;
        }

        public int getItem(int pos) {
            return dataList[pos];
        }

        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public Object instantiateItem(View collection, int pos) {
            ImageView foto = new ImageView(mContext);
            foto.setScaleType(ImageView.ScaleType.FIT_XY);
            foto.setImageResource(dataList[pos]);
            ((ViewPager) collection).addView(foto);
            return foto;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((ImageView) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == object);
        }
    }

    /**
     * Renders the selected design to love.gif off the UI thread. It returns the file path, or null
     * when the output file cannot be opened.
     */
    class BackgroundTask extends AsyncTask<Void, Void, String>{

        @Override
        protected void onPreExecute() {

            if( pd != null ){
                pd.show();
            }
        }

        @Override
        protected String doInBackground(Void... params) {

            // Uses the same folder as saveOutput and saveFiles; mkdirs creates it on first use.
            String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "AnimatedFrames";
            File dir = new File(filePath);
            dir.mkdirs();
            filePath += File.separator + "love.gif";
            saveUri = Uri.fromFile(new File(filePath));
            if(saveUri != null){
                OutputStream outputStream = null;
                try {
                    // If opening fails, nothing can be written, so no path is returned.
                    outputStream = getContentResolver().openOutputStream(saveUri);
                }catch(FileNotFoundException e){
                    e.printStackTrace();
                    return null;
                }
                Bitmap mBackground = null;
                int[] 	mFrames = null;
                int mFrameNo = 0;

                ThumbnailLoader mloader = new ThumbnailLoader(FramesActivity.this, (short)Constants.size);
                Bitmap mTop = null,mBottom = null;

                AnimatedGifEncoder encoder = new AnimatedGifEncoder();

                encoder.setRepeat(0);
                encoder.start(outputStream);

                // Maps the design's first drawable to its index in Constants.points and to its
                // frame list. For example, page 2 selects love3_1, which gives mFrameNo 2 and
                // frame3.
                switch (mBackgroundSelected) {
                    case R.drawable.love1_1:
                        mFrameNo	= 0;
                        mFrames		= Constants.frame1;
                        break;
                    case R.drawable.love2_1:
                        mFrameNo	= 1;
                        mFrames  	= Constants.frame2;
                        break;
                    case R.drawable.love3_1:
                        mFrameNo	= 2;
                        mFrames	 	= Constants.frame3;
                        break;
                    case R.drawable.love4_1:
                        mFrameNo	= 3;
                        mFrames	 	= Constants.frame4;
                        break;
                    case R.drawable.love5_1:
                        mFrameNo	= 4;
                        mFrames 	= Constants.frame5;
                        break;
                    case R.drawable.love6_1:
                        mFrameNo	= 5;
                        mFrames	    = Constants.frame6;
                        break;
                }
                float[][] mPoints = Constants.points[mFrameNo];
                // Both photos are loaded once and reused for all four frames.
                mTop	= mloader.getBitmap(mImageUrl1, true);
                mBottom = mloader.getBitmap(mImageUrl2, true);
                // Each frame's canvas is this blank drawable stretched to the frame's width and
                // height. That way every GIF frame has the size of the unscaled frame drawable.
                Bitmap tempBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.blank);
                for (int i = 0; i < mFrames.length; i++) {
                    mBackground = getBitmap(mFrames[i],false);
                    int w = mBackground.getWidth();
                    int h = mBackground.getHeight();
                    Bitmap bmOverlay = Bitmap.createScaledBitmap(tempBitmap, w, h, false);
                    Canvas comboImage = new Canvas(bmOverlay);
                    if( mPoints != null ){
                        for (int j = 0; j < mPoints.length; j++) {
                            float[] point = mPoints[j];
                            // Entry 0 positions photo 1 and entry 1 positions photo 2. The photo
                            // keeps its own size and is centred on (x, y). If mTop were 250 by
                            // 250, design 1 would give the rectangle 21.5, 60.5 to 271.5, 310.5.
                            if(j == 0){
                                float left = point[0] - mTop.getWidth() * 1.0f / 2.0f;
                                float top = point[1] - mTop.getHeight() * 1.0f / 2.0f;
                                float right = point[0] +  mTop.getWidth() * 1.0f / 2.0f;
                                float bottom =  point[1] +  mTop.getHeight() * 1.0f / 2.0f;
                                float degrees =  point[2];
                                RectF dest = new RectF(left, top, right, bottom);
                                // Translating to the centre, rotating, then translating back turns
                                // the photo about its own centre. save and restore keep the
                                // rotation from affecting the next photo and the frame drawn after
                                // it.
                                comboImage.save();
                                float px = (left + right) / 2.0f;
                                float py = (top + bottom) / 2.0f;
                                comboImage.translate(px, py); // Set Rotation center
                                comboImage.rotate(degrees);
                                comboImage.translate(-(px), -(py)); // Reset
                                comboImage.drawBitmap(mTop, null, dest, null);
                                comboImage.restore();
                            }else if(j == 1){
                                float left = point[0] - mBottom.getWidth() * 1.0f / 2.0f;
                                float top = point[1] - mBottom.getHeight() * 1.0f / 2.0f;
                                float right = point[0] +  mBottom.getWidth() * 1.0f / 2.0f;
                                float bottom =  point[1] +  mBottom.getHeight() * 1.0f / 2.0f;
                                float degrees =  point[2];
                                RectF dest = new RectF(left, top, right, bottom);
                                comboImage.save();
                                float px = (left + right) / 2.0f;
                                float py = (top + bottom) / 2.0f;
                                comboImage.translate(px, py); // Set Rotation center
                                comboImage.rotate(degrees);
                                comboImage.translate(-(px), -(py)); // Reset
                                comboImage.drawBitmap(mBottom, null, dest, null);
                                comboImage.restore();
                            }
                        }
                    }
                    // The frame is drawn last, over both photos, so the photos show only where the
                    // frame drawable lets them through.
                    comboImage.drawBitmap(mBackground, 0f, 0f, null);
                    // Only the first composed frame is kept as the still preview.jpg that Save
                    // renames next to the GIF.
                    if( i == 0 ){
                        saveOutput(bmOverlay);
                    }
                    encoder.addFrame(bmOverlay);
                }

                // Completes the GIF written to the stream opened above before the path is handed
                // to onPostExecute.
                encoder.finish();
            }
            return  filePath;
        }

        @Override
        protected void onPostExecute(String result) {
            if( pd != null ){
                pd.dismiss();
                if( result != null ){
                    File f = new File(result);
                    try {
                        // This is the drawable shown in the preview.
                        preview = new GifAnimationDrawable(f);
                        preview.setOneShot(false);
                        mLayout.setVisibility(View.VISIBLE);
                        mImgPreview.setImageDrawable(preview);
                        preview.setVisible(true, true);
                        layoutHeader.setVisibility(View.VISIBLE);
                        mImgBtnSave.setVisibility(View.VISIBLE);
                        mImgBtnShare.setVisibility(View.VISIBLE);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(FramesActivity.this, "Could not create the animation.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FramesActivity.this, "Could not create the animation.", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    private GifAnimationDrawable preview;

    /**
     * URI of love.gif; it stays null until the first render has started.
     */
    public Uri saveUri;

    /**
     * Renames love.gif and preview.jpg with the same millisecond timestamp T, giving T.gif and
     * T.jpg. The GIF and its thumbnail therefore share a base name, and the next render cannot
     * overwrite them.
     */
    private static void saveFiles() {
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "AnimatedFrames";

        File dir = new File(filePath);
        String fileAppend = ""+System.currentTimeMillis();
        File gifOrg = new File(dir, "love.gif");
        File gifResult = new File(dir, fileAppend+".gif");
        gifOrg.renameTo(gifResult);

        File thumbOrg = new File(dir, "preview.jpg");
        File thumbResult = new File(dir, fileAppend+".jpg");
        thumbOrg.renameTo(thumbResult);
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to preview.jpg, replacing any earlier one.
     * closeSilently in finally closes the stream even when writing throws.
     */
    private void saveOutput(Bitmap bitmap) {
        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + File.separator + "AnimatedFrames";

        File dir = new File(filePath);
        dir.mkdirs();
        filePath += File.separator + "preview.jpg";

        Uri tempSaveUri = Uri.fromFile(new File(filePath));
        if (tempSaveUri != null) {
            OutputStream outputStream = null;
            try {
                outputStream = getContentResolver().openOutputStream(tempSaveUri);
                if (outputStream != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                }
            } catch (IOException ex) {
                Log.e("TAG", "Cannot open file: " + tempSaveUri, ex);
            } finally {
                Util.closeSilently(outputStream);
            }
        } else {
            Log.e("TAG", "neni definovana adresa pro ulozeni");
        }
    }

    @Override
    public void onPause() {
        if(adView != null)
            adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView != null)
            adView.resume();
    }

    @Override
    public void onDestroy() {
        if(adView != null)
            adView.destroy();
        // Closes the dialog with its window, so a render that ends after the system recreates this
        // screen does not dismiss a dialog whose window is gone.
        pd.dismiss();
        super.onDestroy();
    }
}
