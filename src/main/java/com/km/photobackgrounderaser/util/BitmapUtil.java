/*
 * Loads a photo file for editing. The image's size is read without decoding pixels, and a
 * power-of-two sample size is chosen so the decoded bitmap fits the screen whichever way it is
 * held. The photo is decoded at that size, rotated by its EXIF orientation tag, and made a mutable
 * ARGB_8888 bitmap.
 */
package com.km.photobackgrounderaser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import java.io.IOException;

public class BitmapUtil {

	/**
	 * The photo decoded down to fit the screen, turned upright by its EXIF orientation, as a
	 * mutable ARGB_8888 bitmap. Null when the file is not an image.
	 */
	public static Bitmap getBitmap(String path, Context context) {
		BitmapFactory.Options o = new BitmapFactory.Options();
		// With inJustDecodeBounds only outWidth and outHeight are filled; a size of zero or less
		// means the file could not be read as an image.
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		if (o.outWidth <= 0 || o.outHeight <= 0)
			return null;

		// Halve until the photo's longer and shorter sides fit the screen's, whichever way up.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int screenLong = Math.max(metrics.widthPixels, metrics.heightPixels);
		int screenShort = Math.min(metrics.widthPixels, metrics.heightPixels);
		int scale = 1;
		// For a 4000x3000 photo on a 1080x1920 screen, scale 2 gives 2000x1500, whose long side is
		// still over 1920; scale 4 gives 1000x750, which fits, so inSampleSize is 4.
		while (Math.max(o.outWidth, o.outHeight) / scale > screenLong
				|| Math.min(o.outWidth, o.outHeight) / scale > screenShort) {
			scale *= 2;
		}

		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		o2.inMutable = true;
		o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeFile(path, o2);
		if (bitmap == null)
			return null;

		int angle = 0;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				angle = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				angle = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				angle = 270;
			}
		} catch (IOException e) {
		}
		if (angle != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(angle);
			// The rotation is applied to the already sampled bitmap, and the unrotated one is
			// recycled because only the rotated one is returned.
			Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			bitmap = rotated;
		}
		// A bitmap made through a matrix can be immutable or of another config, so it is copied
		// into a mutable ARGB_8888 one that a Canvas can draw into.
		if (!bitmap.isMutable() || bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
			Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			bitmap.recycle();
			bitmap = copy;
		}
		return bitmap;
	}
}
