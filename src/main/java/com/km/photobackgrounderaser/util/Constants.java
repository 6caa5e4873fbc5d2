/*
 * App-wide constants: the output path for cut images under external storage, limits for the undo
 * and paste lists, and the default drawing colour.
 */
package com.km.photobackgrounderaser.util;

import android.graphics.Color;
import android.os.Environment;

import java.io.File;

/**
 * Constants used in app
 */
public class Constants {
	public static final String CUT = Environment.getExternalStorageDirectory()
			+ File.separator + "appmaker" + File.separator
			+ "Photo Background Eraser" + File.separator + "Cut";
	public static final int MAXUNDOLIMIT = 10;
	public static final int MAXPASTELISTLIMIT = 50;
	public static final int DEFAULT_DRAW_COLOR = Color.RED;

}
