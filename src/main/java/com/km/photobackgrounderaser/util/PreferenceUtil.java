/*
 * Stores whether the erase magnifier is on, as one boolean in a private preferences file that
 * reads false until set; setEnableMagnify uses commit, which writes before returning.
 */
package com.km.photobackgrounderaser.util;

import android.content.Context;

/**
 * The app's stored settings.
 */
public class PreferenceUtil {
	private static final String PREFERENCES = "photo_background_eraser";
	private static final String KEY_MAGNIFY = "magnify";

	public static boolean isMagnifyEnable(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
				.getBoolean(KEY_MAGNIFY, false);
	}

	public static void setEnableMagnify(Context context, boolean enable) {
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_MAGNIFY, enable).commit();
	}
}
