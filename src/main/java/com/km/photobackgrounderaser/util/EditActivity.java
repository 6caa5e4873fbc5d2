/*
 * Lets the user erase parts of a cut image with EraseView. The image comes from the path in the
 * editimagepath extra and is handed to the view only once it reports it is inflated. A seek bar
 * sets the brush size, and the user can toggle zoom and a magnifier and undo or redo strokes. A
 * click on the done button starts BackgroundTask, which crops the erased bitmap to its
 * non-transparent bounds, writes it as PNG to Constants.CUT, and opens the tab screen with request
 * code 1000. An OK result from that screen forwards both paths to StickerActivity and closes this
 * screen.
 */
package com.km.photobackgrounderaser.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.photobackgrounderaser.util.tabswipenew.MainActivityTab;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * @desc Presentation and logic of erasing the background of a cut photo
 */
public class EditActivity extends Activity implements View.OnClickListener,
		OnViewLoadListener {

	private EraseView mView;
	private ImageView mImgBtnDone, mImageMagnify;
	private RelativeLayout relativeLayoutActivityStickerInfo;
	private TextView textViewActivityStickerInfoSticker;
	ImageView mImageViewZoom, mImageViewDelete, mImageViewBrushSize,
			mImageViewRedo, mImageViewUndo;
	SeekBar seekBarBrushSize;
	/**
	 * Never reassigned in this class, so onCreate takes the cut branch: done button visible and
	 * the cut message shown.
	 */
	private boolean iscut = true;
	protected String currentImageUrl;
	public ProgressDialog pd;
	RelativeLayout mLayoutPaste;
	/**
	 * Path of the last saved cut image, set when BackgroundTask finishes and forwarded to
	 * StickerActivity in onActivityResult.
	 */
	private String stickerPath;
	/**
	 * Decoded in onCreate and held until onViewInflated passes it to mView; recycled in onDestroy
	 * or after an out-of-memory failure.
	 */
	Bitmap mBmp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sticker_advanced);
		mView = (EraseView) findViewById(R.id.sticker);
		mView.setLoadListener(this);
		mImgBtnDone = (ImageView) findViewById(R.id.imageButtonIcDone);
		seekBarBrushSize = (SeekBar) findViewById(R.id.seekBarBrushSize);
		relativeLayoutActivityStickerInfo = (RelativeLayout) findViewById(R.id.relativeLayoutActivityStickerInfo);
		textViewActivityStickerInfoSticker = (TextView) findViewById(R.id.textViewActivityStickerInfoSticker);
		mImageViewZoom = (ImageView) findViewById(R.id.imageView_zoom);
		mImageViewDelete = (ImageView) findViewById(R.id.imageView_delete);
		mImageViewBrushSize = (ImageView) findViewById(R.id.imageView_size);
		mImageViewRedo = (ImageView) findViewById(R.id.imageView_redo);
		mImageViewUndo = (ImageView) findViewById(R.id.imageView_undo);
		mImageMagnify = (ImageView) findViewById(R.id.imgMagnifyOnOff);

		if (iscut) {
			mImgBtnDone.setVisibility(View.VISIBLE);
			textViewActivityStickerInfoSticker
					.setText(getString(R.string.label_screen_2_cut_message));
		} else {
			textViewActivityStickerInfoSticker
					.setText(getString(R.string.label_screen_1_paste_message));
			mImgBtnDone.setVisibility(View.GONE);
		}
		Intent intent = getIntent();
		
		// get the edit image set
		if (intent != null
				&& intent.getStringExtra("editimagepath") != null) {
			String uri = intent.getStringExtra("editimagepath");
			mBmp = BitmapUtil.getBitmap(uri, this);
			currentImageUrl = uri;
		} else {
			Toast.makeText(EditActivity.this,
					"No Cut Photo to Edit. Please select a Cut Photo.",
					Toast.LENGTH_LONG).show();
			// finish() only schedules closing; the rest of onCreate still runs with mBmp null, and
			// onViewInflated then shows the failure toast.
			this.finish();
		}

		// handle the brush size (setting progressbar symbol)
		seekBarBrushSize.setProgress(50);
		seekBarBrushSize.setMax(100);
		// Attached after the initial progress of 50 is set, so that starting value is not sent to
		// mView.
		seekBarBrushSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress 0 to 5 is raised to a width of 5, so a progress of 2 gives 5 while 40
				// gives 40.
				if (progress < 6)
					mView.updateStrokeWidth(5);
				else
					mView.updateStrokeWidth(progress);
			}
		});

		// The magnifier state comes from PreferenceUtil, and populateViews then matches the toggle
		// image to it.
		mView.setMagnify(PreferenceUtil.isMagnifyEnable(this));
		populateViews();

		Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.setScreenName("EditActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		if (AdMobManager.isReady(getApplication()))
			AdMobManager.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same back handling as the other screens: consumed only when an ad is ready.
		if (keyCode == KeyEvent.KEYCODE_BACK && AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	private void populateViews() {
		if (PreferenceUtil.isMagnifyEnable(this)) {
			((ImageView) findViewById(R.id.imgMagnifyOnOff))
					.setImageResource(R.drawable.toggle_on);
		} else {
			((ImageView) findViewById(R.id.imgMagnifyOnOff))
					.setImageResource(R.drawable.toggle_off);
		}
	}

	/**
	 * Gets the display sizes.
	 * 
	 * @param display
	 *            the display
	 * @return the display size
	 */
	@SuppressLint("NewApi")
	@Deprecated
	private static Point getDisplaySize(final Display display) {
		final Point point = new Point();
		// If the running platform lacks getSize, the NoSuchMethodError is caught and the older
		// getWidth and getHeight fill the point.
		try {
			display.getSize(point);
		} catch (NoSuchMethodError ignore) {
			point.x = display.getWidth();
			point.y = display.getHeight();
		}
		return point;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// get the activity result for if you will use gallery image as pasting
		if (resultCode == RESULT_OK && requestCode == 1000) {
			// The tab screen's path extra becomes StickerActivity's path. The saved cut goes as
			// sticker_path, and isGallery is set true.
			String newFileName = data.getStringExtra("path");
			Intent stickerIntent = new Intent(EditActivity.this,
					StickerActivity.class);
			stickerIntent.putExtra("path", newFileName);
			stickerIntent.putExtra("isGallery", true);
			stickerIntent.putExtra("sticker_path", stickerPath);
			startActivity(stickerIntent);
			// This screen closes once StickerActivity starts, so back from there does not return
			// here.
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onUndoClick(View v) {
		mView.setZoom(false);// restore state, erase
		mView.onClickUndo();
	}

	public void onRedoClick(View v) {
		mView.setZoom(false);// restore state, erase
		mView.onClickRedo();
	}

	public void onZoomClick(View v) {
		View mLayoutBrush = findViewById(R.id.linearLayout4);
		// The brush panel's visibility acts as the mode flag. When it is visible, a tap enters
		// zoom, hides the brush and magnifier panels and relabels the button Erase; otherwise
		// everything is switched back to erase mode.
		if (mLayoutBrush.getVisibility() == View.VISIBLE) {
			mImageViewZoom.setImageResource(R.drawable.selector_btn_erase);
			((TextView) findViewById(R.id.textview_zoom)).setText("Erase");
			findViewById(R.id.linearLayout4).setVisibility(View.GONE);
			mView.setZoom(true);
			findViewById(R.id.layoutMagnify).setVisibility(View.GONE);
		} else {
			mImageViewZoom.setImageResource(R.drawable.selector_btn_zoom);
			((TextView) findViewById(R.id.textview_zoom)).setText("Zoom");
			findViewById(R.id.linearLayout4).setVisibility(View.VISIBLE);
			mView.setZoom(false);
			findViewById(R.id.layoutMagnify).setVisibility(View.VISIBLE);
		}
	}

	public void onDeleteClick(View v) {
		mView.setZoom(false);// restore state
	}

	public void onSizeClick(View v) {
		mView.setZoom(false);// restore state, erase
		if (seekBarBrushSize.getVisibility() == View.VISIBLE) {
			seekBarBrushSize.setVisibility(View.GONE);
		} else {
			seekBarBrushSize.setVisibility(View.VISIBLE);
		}
	}

	private String saveOutput(Bitmap bitmap) {
		// Constants.CUT is used as the file itself, so each save overwrites the same PNG named Cut
		// in the app folder.
		File f  = new File(Constants.CUT);
		
		// Make sure the parent directory exists.
		if(!f.getParentFile().exists()){
		   f.getParentFile().mkdirs();
		   f.delete(); // Delete old file if it exists
		}
		
		Uri tempSaveUri = Uri.fromFile(f);
		if (tempSaveUri != null) {
			OutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(f);
				if (outputStream != null) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
					outputStream.flush();
					// The bitmap is recycled after a successful write, so the caller must not use
					// it afterward.
					bitmap.recycle();
				}
			} catch (IOException ex) {
				Log.e("TAG", "Cannot open file: " + tempSaveUri, ex);
				return null;
			} finally {
				Util.closeSilently(outputStream);
			}
		} else {
			Log.e("TAG", "neni definovana adresa pro ulozeni");
		}
		// Returns null only when opening or writing throws IOException; otherwise the path of the
		// written file.
		return f.getPath();
	}

	/**
	 * Scans every pixel for any nonzero ARGB value and tracks the smallest and largest x and y,
	 * then copies out that box. For example, nonzero pixels only at (3,4) and (7,9) give a 5 by 6
	 * bitmap starting at (3,4). With no nonzero pixel, biggestX stays 0 below smallestX, the
	 * offsets go negative and null is returned. The input bitmap is recycled in both cases.
	 */
	private static Bitmap cropTransparentArea(Bitmap bitmap) {
		int biggestX = 0;
		int smallestX = bitmap.getWidth();

		int biggestY = 0;
		int smallestY = bitmap.getHeight();

		for (int i = 0; i < bitmap.getWidth(); i++) {
			for (int j = 0; j < bitmap.getHeight(); j++) {
				int pixel = bitmap.getPixel(i, j);
				if (pixel != 0) {
					if (smallestY > j) {
						smallestY = j;
					}

					if (biggestY < j) {
						biggestY = j;
					}

					if (smallestX > i) {
						smallestX = i;
					}

					if (biggestX < i) {
						biggestX = i;
					}
				}
			}
		}

		// The bounds are inclusive, so the width and height below are these differences plus 1.
		int offsetX = biggestX - smallestX;
		int offsetY = biggestY - smallestY;

		Bitmap returnMap = null;
		if (offsetX >= 0 && offsetY >= 0)
			returnMap = Bitmap.createBitmap(bitmap, smallestX, smallestY,
					offsetX + 1, offsetY + 1);
		bitmap.recycle();
		return returnMap;

	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		switch (viewId) {

		case R.id.imageButtonIcDone:

			new BackgroundTask().execute();
			break;

		case R.id.imageButtonActivityStickerCloseNotification:
			relativeLayoutActivityStickerInfo.setVisibility(View.INVISIBLE);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// mView releases its allocations before mBmp, which it was given in onViewInflated, is
		// recycled.
		mView.destroyAllocations();
		mView.destroyDrawingCache();
		mView.onDestroy();
		if (mBmp != null) {
			mBmp.recycle();
			mBmp = null;
			System.gc();
		}
		super.onDestroy();
	}

	/**
	 * Called back by EraseView through the load listener set in onCreate, so the bitmap is handed
	 * over only after the view is inflated. If that runs out of memory, the bitmap is recycled and
	 * a failure toast shown.
	 */
	@Override
	public void onViewInflated() {
		try {
			if (mBmp != null) {
				mView.setPickedBitmap(mBmp);
			} else {
				Toast.makeText(EditActivity.this, "Failed to load", Toast.LENGTH_SHORT).show();
			}
		} catch (OutOfMemoryError e) {
			if (mBmp != null) {
				mBmp.recycle();
				mBmp = null;
				System.gc();
			}
			Toast.makeText(EditActivity.this, "Failed to load", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onTouchOverView() {
	}
   // to make On/off button in magnify
	public void magnifyOnOff(View view) {
		// Flips the stored preference, then reads it back for mView, so the view and the toggle
		// image both follow the stored value.
		if (PreferenceUtil.isMagnifyEnable(this)) {
			PreferenceUtil.setEnableMagnify(this, false);
			mView.setMagnify(PreferenceUtil.isMagnifyEnable(this));
		} else {
			PreferenceUtil.setEnableMagnify(this, true);
			mView.setMagnify(PreferenceUtil.isMagnifyEnable(this));
		}
		populateViews();
	}
// for background task to save image
	class BackgroundTask extends AsyncTask<Void, Void, String> {

		/**
		 * Set on the worker thread in doInBackground and read on the UI thread in onPostExecute.
		 */
		private boolean isSaved;

		@Override
		protected void onPreExecute() {
			isSaved = false;
			// The dialog is stored in the activity field pd and cannot be cancelled, so the user
			// waits until onPostExecute dismisses it.
			pd = new ProgressDialog(EditActivity.this);
			pd.setCancelable(false);
			pd.setTitle("Please Wait");
			pd.setMessage("Save process in progress....");
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			Bitmap finalBitmap = mView.getErasedBitmap();
			// cropTransparentArea recycles the erased bitmap and returns null when nothing is
			// left, which counts as a failed save.
			finalBitmap = cropTransparentArea(finalBitmap);
			String path;
			if (finalBitmap != null) {
				path = saveOutput(finalBitmap);
				isSaved = path != null;
			} else {
				isSaved = false;
				path = null;
			}
			return path;

		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null)
				pd.dismiss();
			// A failed save shows a toast; navigation below happens only when a path was returned.
			if (!isSaved) {
				Toast.makeText(
						EditActivity.this,
						EditActivity.this
								.getString(R.string.msg_unable_to_save),
						Toast.LENGTH_SHORT).show();
			}
			// The saved path goes to the tab screen under request code 1000. stickerPath keeps it
			// for forwarding when that screen returns.
			if (result != null) {
				Intent intent = new Intent(EditActivity.this,
						MainActivityTab.class);
				intent.putExtra("sticker_path", result);
				stickerPath = result;
				startActivityForResult(intent, 1000);
				}
		}
	}
}
