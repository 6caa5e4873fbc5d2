package com.km.photobackgrounderaser.util;

public final class BuildConfig {
	public static final boolean DEBUG = false;
}
