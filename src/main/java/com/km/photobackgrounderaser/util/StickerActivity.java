/*
 * Composes a sticker over a background photo in a StickerView and saves the rendered result as a
 * PNG. onCreate reads the intent extras and picks one of three modes. Collage mode shows the
 * bottom bar; gallery mode decodes the file through loadBitmap; otherwise the universal image
 * loader fetches the image and fits it to the display. Saving runs BackgroundTask, which passes
 * mView.getFinalBitmap() to saveOutput off the main thread; the shared filePath field then carries
 * success or failure back to the toast. Changing the background round-trips through
 * MainActivityTab with request code 1000 and reloads through loadBitmap.
 */
package com.km.photobackgrounderaser.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.photobackgrounderaser.util.lazyimageloader.CustomeImageLoader;
import com.km.photobackgrounderaser.util.tabswipenew.MainActivityTab;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StickerActivity extends Activity implements View.OnClickListener {

	private ImageButton mImgBtnSave;
	ImageView mChooseTexture;
	LinearLayout mBottomBar;
	private String filePath;
	private Point screen;
	private int displayWidth;
	private int displayHeight;
	private int initialBrushSize = 10;
	private String url = null;
	private String mStickerPath;
	private StickerView mView;

	/**
	 * When true, saves go to the Constants.CUT folder under a millisecond timestamp name and the
	 * save/paste layout is hidden. When false, the save button is shown and saveFile writes under
	 * the external storage image path.
	 */
	private boolean iscut;
	private boolean isCollage, isGallery;
	private LinearLayout savepastelayout;
	private int angle;
	public CustomeImageLoader imageLoader;
	private ImageLoader mImageLoader;

	private ProgressDialog mProgressLoading;

	public ProgressDialog pd;
	Bitmap mBmpServer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getIntent().getBooleanExtra("isLandScape", false)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.activity_sticker);

		// Must run before any image loading, because the loader callback scales the image to
		// displayWidth and displayHeight.
		getMetrics(getResources());

		mProgressLoading = new ProgressDialog(StickerActivity.this);
		mProgressLoading.setMessage("Loading Image...");
		mProgressLoading.setCancelable(false);

		mImageLoader = ImageLoader.getInstance();

		// Must precede reading the extras, since every branch below touches mBottomBar or mView.
		initViews();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			try {
				url = bundle.getString("path");
				iscut = bundle.getBoolean("iscut");
				isCollage = bundle.getBoolean("iscollage");
				isGallery = bundle.getBoolean("isGallery");
				mStickerPath = bundle.getString("sticker_path");
				if (isCollage)
					mBottomBar.setVisibility(View.VISIBLE);

				else {
					if (isGallery) {
						loadBitmap(url);
					} else {
						// Remote or URI images go through the universal image loader. The progress
						// dialog opens when loading starts and is dismissed on failure, completion
						// and cancellation alike, so it cannot stay on screen.
						mImageLoader.loadImage(url, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								mProgressLoading.show();
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								mProgressLoading.dismiss();
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, final Bitmap loadedImage) {
								mBmpServer = loadedImage;

								// A null bitmap only shows a toast; unlike the gallery path, the
								// activity stays open.
								if (mBmpServer != null) {

									mBmpServer = ScalingUtilities
											.createScaledBitmap(mBmpServer,
													displayWidth,
													displayHeight,
													ScalingUtilities.ScalingLogic.FIT);
									mView.setBitmap(mBmpServer);
									mView.invalidate();
									mProgressLoading.dismiss();
								} else {
									mProgressLoading.dismiss();
									Toast.makeText(
											StickerActivity.this,
											"Photo format not supported. Please select another Photo.",
											Toast.LENGTH_LONG).show();
								}

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								mProgressLoading.dismiss();
							}
						});
					}
				}
			} catch (Exception e) {
				Toast.makeText(this, "Unable to load photo.",
						Toast.LENGTH_LONG).show();
				finish();
				return;
			}
		}
		// Also runs when no extras were supplied; iscut is then false, so the save button is made
		// visible.
		setViewVisibleHide();

		// Get tracker.
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		// Set screen name.
		t.setScreenName("StickerActivity");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		if (AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
			finish();
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	private void getMetrics(Resources res) {

		DisplayMetrics metrics = res.getDisplayMetrics();

		// The smaller side is width in portrait and the larger in landscape, whichever way the
		// metrics report it. For example, 1920 by 1080 metrics give 1080 by 1920 in portrait and
		// 1920 by 1080 in landscape.
		displayWidth = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math
				.max(metrics.widthPixels, metrics.heightPixels) : Math.min(
				metrics.widthPixels, metrics.heightPixels);
		displayHeight = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Math
				.min(metrics.widthPixels, metrics.heightPixels) : Math.max(
				metrics.widthPixels, metrics.heightPixels);

	}

	private void loadBitmap(final String url) {
		new AsyncTask<String, Integer, Bitmap>() {

			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {
				progressDialog = new ProgressDialog(StickerActivity.this);
				progressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setMessage("Loading...");
				progressDialog.show();
			}

			@Override
			protected Bitmap doInBackground(String... params) {
				Bitmap bm = null;

				try {
					// Any decode failure is swallowed and turns into null, which onPostExecute
					// handles with a toast and finish.
					bm = BitmapUtil.getBitmap(params[0], StickerActivity.this);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return bm;
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				progressDialog.dismiss();
				if (bitmap != null) {
					mView.setBitmap(bitmap);
					mView.invalidate();
					// The sticker from "sticker_path" is placed only the first time. Later
					// background changes via onActivityResult keep the sticker already on the
					// view.
					if (!mView.isStickerAdded()) {
						Bitmap bmp = BitmapFactory.decodeFile(mStickerPath);
						if (bmp != null) {

							ImageObject mCutImageObject = new ImageObject(bmp,
									getResources());
							mView.init(mCutImageObject);

							// place the sticker in the centre of the view
							int position[] = new int[2];
							// The sticker is centred from the view size and the sticker bitmap
							// size. For example, a 1080-wide view and a 300-wide sticker give x =
							// 540 - 150 = 390.
							position[0] = mView.getWidth() / 2
									- bmp.getWidth() / 2;
							position[1] = mView.getHeight() / 2
									- bmp.getHeight() / 2;
							mView.loadImages(StickerActivity.this, true,
									position);
							mView.invalidate();
						}
					}
				} else {
					Toast.makeText(
							StickerActivity.this,
							"Unable to load the Photo. Please try another photo.",
							Toast.LENGTH_LONG).show();
					finish();
				}

			}

		}.execute(url);
	}

	enum CUTMODE {
		FREE_FORM, SQUARE, CIRCLE, HEART, STAR;
	}

	public static CUTMODE current_cut_mode = CUTMODE.FREE_FORM;

	private static final int STAR_ANGLE_HALF = 18;
	private static final int STAR_OPP_ANGLE = 72;

	private void setViewVisibleHide() {
		if (iscut) {
			savepastelayout.setVisibility(View.GONE);
		} else {
			mImgBtnSave.setVisibility(View.VISIBLE);
		}
	}

	@SuppressWarnings("deprecation")
	private void initViews() {

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		screen = getDisplaySize(display);

		imageLoader = new CustomeImageLoader(this, 150, 150);

		mView = (StickerView) findViewById(R.id.sticker);
		savepastelayout = (LinearLayout) findViewById(R.id.savepastelayout);
		mBottomBar = (LinearLayout) findViewById(R.id.layoutBottomBar);
		mImgBtnSave = (ImageButton) findViewById(R.id.imageButtonIcSave);

	}

	private Bitmap decodeUri(String selectedImage) throws FileNotFoundException {
		// Decode image size

		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();

		int height = display.getHeight();

		File f = new File(selectedImage);

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(new FileInputStream(f), null, o);

		angle = 0;
		try {

			ExifInterface exif = new ExifInterface(selectedImage);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				angle = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				angle = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				angle = 270;
			}
			Log.v("KM", "Angle =" + angle);

		} catch (IOException e) {

		}

		final int REQUIRED_SIZE = width < height ? width : height;
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		while (true) {
			if (width_tmp / 2 < REQUIRED_SIZE || height_tmp / 2 < REQUIRED_SIZE) {
				break;
			}
			width_tmp /= 2;
			height_tmp /= 2;
			scale *= 2;
		}

		// Decode with inSampleSize

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;

		Bitmap rotatedBitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);

		if (angle != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			Bitmap bmp = Bitmap.createBitmap(rotatedBitmap, 0, 0, rotatedBitmap.getWidth(), rotatedBitmap.getHeight(), matrix, true);
			rotatedBitmap.recycle();
			rotatedBitmap = bmp;
		}

		return rotatedBitmap;
	}

	@Deprecated
	@SuppressLint("NewApi")
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		try {
			display.getSize(point);
		} catch (NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	/**
	 * Builds the path as the external storage root, then R.string.image_path, then a timestamp
	 * name, and creates missing parent folders. If the bitmap is already recycled, nothing is
	 * written, the stream is closed and null is returned.
	 */
	private File saveFile(Bitmap bitmap) throws FileNotFoundException {

		String path = Environment.getExternalStorageDirectory().toString()
				+ getString(R.string.image_path) + getCurrentImageName();

		Log.e("lp", "path save" + path);

		File file = new File(path);

		// create directory if it does not exist
		file.getParentFile().mkdirs();

		FileOutputStream out = new FileOutputStream(file);

		if (bitmap.isRecycled()) {
			file = null;
			Util.closeSilently(out);

		} else {
			// PNG is lossless, so Bitmap.compress ignores the 90 quality value.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);

			try {
				out.flush();
				out.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return file;

	}

	/**
	 * The name has one-second resolution, so two saves within the same second get the same name
	 * and the later one replaces the earlier.
	 */
	public static String getCurrentImageName() {
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

		Date date = new Date();
		return dateFormat.format(date) + ".png";
	}

	/**
	 * Runs on BackgroundTask's worker thread. filePath is reset to "" so the result toast reports
	 * success unless a failure branch sets it to null.
	 */
	private void saveOutput(Bitmap bitmap) {

		filePath = "";

		if (iscut) {

			Log.e("lp", "step1");
			filePath = Constants.CUT;

			File dir = new File(filePath);
			dir.mkdirs();

			// Cut output is named with the current millisecond time inside the Constants.CUT
			// folder, which is created first.
			filePath = filePath + (File.separator) + System.currentTimeMillis()
					+ ".png";

			Uri tempSaveUri = Uri.fromFile(new File(filePath));

			if (tempSaveUri != null) {

				OutputStream outputStream = null;
				try {

					outputStream = getContentResolver().openOutputStream(
							tempSaveUri);
					if (outputStream != null) {

						bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					}
				} catch (IOException ex) {

					Log.e("TAG",
							"Cannot open file: " + tempSaveUri, ex);
					// A null filePath is what makes BackgroundTask show the failure toast.
					filePath = null;
				} finally {

					Util.closeSilently(outputStream);
				}

			} else {
				Log.e("TAG",
						"neni definovana adresa pro ulozeni");
			}
		} else {
			try {
				Log.e("lp", "step2");

				// The returned File is not used; filePath stays "" on success and becomes null
				// only on FileNotFoundException.
				saveFile(bitmap);

			} catch (FileNotFoundException e) {
				filePath = null;
			}
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		switch (id) {
		case R.id.imageButtonIcSave:

			// Both modes apply the same rule: saving is refused until a sticker has been added to
			// the view.
			if (isCollage) {
				if (mView.isStickerAdded()) {
					new BackgroundTask().execute();
				} else {
					Toast.makeText(StickerActivity.this,
							getString(R.string.msg_pls_add_sticker),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				if (mView.isStickerAdded()) {
					new BackgroundTask().execute();
				} else {
					Toast.makeText(StickerActivity.this,
							getString(R.string.msg_pls_add_sticker),
							Toast.LENGTH_SHORT).show();
				}
			}

			break;

		case R.id.imageButtonIcDone:
			finish();
			break;
		}

	}

	@Override
	protected void onDestroy() {
		// Clears the cache of the CustomeImageLoader created in initViews.
		if (imageLoader != null)
			imageLoader.clearCache();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a background picked from onClickChangeBackground (request 1000) with an OK result
		// is handled. The old background bitmap is recycled before loadBitmap replaces it.
		if (resultCode == RESULT_OK && requestCode == 1000) {
			String path = data.getStringExtra("path");

			if (path != null) {
				mView.recycleBackgroundBitmap();
				loadBitmap(path);

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onClickChangeBackground(View v) {
		Intent intent = new Intent(StickerActivity.this, MainActivityTab.class);
		startActivityForResult(intent, 1000);
	}

	/**
	 * Uses the shared pd field. The null check stops a second dialog from opening, and
	 * onPostExecute resets pd to null so the next save creates a fresh one.
	 */
	class BackgroundTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			if (pd == null) {
				pd = new ProgressDialog(StickerActivity.this);
				pd.setCancelable(false);
				pd.setTitle("Please Wait");
				pd.setMessage("Save process in progress....");
				pd.show();

			}

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			if (isCollage) {
				// getFinalBitmap is called on the worker thread, and its result goes straight to
				// saveOutput.
				saveOutput(mView.getFinalBitmap());

			} else {
				saveOutput(mView.getFinalBitmap());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (pd != null) {
				pd.dismiss();
				pd = null;
			}

			if (AdMobManager.isReady(getApplication())) {
						AdMobManager.show();
					}
			
			// The message depends only on filePath as left by saveOutput: null means failure, and
			// any other value means the photo was saved.
			Toast.makeText(StickerActivity.this,
					filePath == null ? "Unable to save the Photo. Please try again." :
					"Photo Saved. Can be viewed from \"View Creations\" anytime.",
					Toast.LENGTH_LONG).show();
		}

	}

}
