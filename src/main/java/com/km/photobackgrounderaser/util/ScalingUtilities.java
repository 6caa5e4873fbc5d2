package com.km.photobackgrounderaser.util;

import android.graphics.Bitmap;

public class ScalingUtilities {

	public enum ScalingLogic {
		/** The whole bitmap fits inside the box, keeping its aspect ratio. */
		FIT
	}

	/**
	 * A new bitmap scaled to fit the box dstWidth x dstHeight. The source is left as it is.
	 */
	public static Bitmap createScaledBitmap(Bitmap unscaledBitmap, int dstWidth,
			int dstHeight, ScalingLogic scalingLogic) {
		float scale = Math.min((float) dstWidth / unscaledBitmap.getWidth(),
				(float) dstHeight / unscaledBitmap.getHeight());
		return Bitmap.createScaledBitmap(unscaledBitmap,
				Math.max(1, Math.round(unscaledBitmap.getWidth() * scale)),
				Math.max(1, Math.round(unscaledBitmap.getHeight() * scale)), true);
	}
}
