package com.km.photobackgrounderaser.util;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A text drawn into a bitmap and laid on the photo; it is placed, drawn and moved as an
 * ImageObject.
 */
public class TextObject extends ImageObject {

	public TextObject(Bitmap textBitmap, Resources res) {
		super(textBitmap, res);
	}
}
