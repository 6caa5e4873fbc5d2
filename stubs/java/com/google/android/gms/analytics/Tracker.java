package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the analytics service's screen tracker, which is not served here. It keeps the
 * screen name and writes each hit to the log instead of sending it anywhere.
 */
public class Tracker {
	private String mScreenName;

	public void setScreenName(String screenName) {
		mScreenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.d("Tracker", mScreenName + " " + hit);
	}
}
