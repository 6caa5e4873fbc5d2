package com.km.photobackgrounderaser.util;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Sets up the Universal Image Loader for the whole app and hands every screen the one tracker.
 */
public class ApplicationController extends Application {
	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public synchronized Tracker getTracker() {
		if (mTracker == null)
			mTracker = new Tracker();
		return mTracker;
	}
}
