/*
 * Entry screen: it records an analytics screen view and calls AdMobManager.show() when
 * AdMobManager reports ready. onErase opens GalleryActivity for a result. An OK result that
 * carries data has its "path" extra forwarded to EditActivity under "editimagepath", and this
 * screen then finishes.
 */
package com.km.photobackgrounderaser.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.photobackgrounderaser.gallery.GalleryActivity;

public class StartActivity extends Activity {
	static int width = 0;
	static int height = 0;
	/**
	 * Sent with the gallery launch, but onActivityResult never compares it, so any result returned
	 * here is handled the same way.
	 */
	private int requestCode = 1001;

	long startAdTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start);

		// Get tracker.
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		// Set screen name.
		t.setScreenName("ImageDisplayScreen");
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		if (AdMobManager.isReady(getApplication())) {
			AdMobManager.show();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Back is consumed only when an ad is ready: the ad is shown, the screen finishes, and
		// true stops default handling. Otherwise the platform's normal key handling runs.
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

	public void onErase(View view) {
		Intent intent = new Intent(this, GalleryActivity.class);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A non-OK result only marks this activity as canceled. An OK result with null data
			// does nothing, so the start screen stays open.
			if (resultCode == RESULT_OK) {
				if (data != null) {
					String path = data.getStringExtra("path");
					Intent intent = new Intent(this, EditActivity.class);
					intent.putExtra("editimagepath", path);
					startActivity(intent);
					finish();
				}
			} else {
				setResult(RESULT_CANCELED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
