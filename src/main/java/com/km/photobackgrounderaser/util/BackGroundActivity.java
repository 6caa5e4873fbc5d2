/*
 * Shows a screen of remote background photos sorted into four categories, each with its own
 * button. onCreate builds a RemotePhotosView inside the layout container and highlights the forest
 * button. It also reports a screen view through the application's analytics tracker and shows an
 * ad when the ad client says one is ready. Each category click stores a key, asks RemotePhotosView
 * to refresh for it and moves the highlight to the clicked button. Pressing back while an ad is
 * ready shows the ad and finishes the activity instead of the default back handling.
 */
package com.km.photobackgrounderaser.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.photobackgrounderaser.util.webimages.RemotePhotosView;

/**
 * @desc Presentation and logic of remote background photos screen
 */
public class BackGroundActivity extends Activity {

	/**
	 * Created once in onCreate and reused by every category click, each of which calls
	 * refreshNetwork with a new key.
	 */
	private RemotePhotosView mRemotePhoto;
	private RelativeLayout mRelativeLayoutRemotePhotos;
	/**
	 * Last category key sent to refreshNetwork; null until the first category click.
	 */
	String mKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bg);
		mRelativeLayoutRemotePhotos = (RelativeLayout) findViewById(R.id.layout_remote_photo);
		mRemotePhoto = new RemotePhotosView(BackGroundActivity.this,
				mRelativeLayoutRemotePhotos);
		
		// Only the highlight is set to forest here; refreshNetwork is not called until a category
		// button is clicked.
		changeButtonState(R.id.imageButtonForest);
		// Google Analytics 
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.setScreenName("BackGroundActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		if (AdMobManager.isReady(getApplication()))
			AdMobManager.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only when an ad is ready; otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Resets all four buttons to their normal image, then sets the selected image on the one whose
	 * id matches, so one button is highlighted; an id matching none leaves all four normal.
	 */
	private void changeButtonState(int id) {
		((ImageView) findViewById(R.id.imageButtonForest))
				.setImageResource(R.drawable.btn_forest_normal);
		((ImageView) findViewById(R.id.imageButtonNature))
				.setImageResource(R.drawable.btn_nature_normal);
		((ImageView) findViewById(R.id.imageButtonTaj))
				.setImageResource(R.drawable.btn_tajmahal_normal);
		((ImageView) findViewById(R.id.imageButtonWaterFall))
				.setImageResource(R.drawable.btn_waterfall_normal);
		
		switch (id) {
		case R.id.imageButtonForest:
			((ImageView) findViewById(R.id.imageButtonForest))
					.setImageResource(R.drawable.btn_forest_selected);
			break;
		case R.id.imageButtonNature:
			((ImageView) findViewById(R.id.imageButtonNature))
					.setImageResource(R.drawable.btn_nature_selected);
			break;
		case R.id.imageButtonTaj:
			((ImageView) findViewById(R.id.imageButtonTaj))
					.setImageResource(R.drawable.btn_tajmahal_selected);
			break;
		case R.id.imageButtonWaterFall:
			((ImageView) findViewById(R.id.imageButtonWaterFall))
					.setImageResource(R.drawable.btn_waterfall_selected);
			break;
		}
	}
	
	/**
	 * The four handlers differ only in their key. They pass the clicked view's own id to
	 * changeButtonState, so the highlight follows the click.
	 */
	public void onClickForest(View v) {
		mKey = "forest";
		mRemotePhoto.refreshNetwork(mKey);
		changeButtonState(v.getId());
	}

	public void onClickNature(View v) {
		mKey = "nature";
		mRemotePhoto.refreshNetwork(mKey);
		changeButtonState(v.getId());
	}

	public void onClickTaj(View v) {
		mKey = "taj";
		mRemotePhoto.refreshNetwork(mKey);
		changeButtonState(v.getId());
	}

	public void onClickWaterFall(View v) {
		mKey = "waterfall";
		mRemotePhoto.refreshNetwork(mKey);
		changeButtonState(v.getId());
	}
}
