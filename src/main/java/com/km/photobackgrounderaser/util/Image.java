package com.km.photobackgrounderaser.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.util.DisplayMetrics;

/**
 * A photo layer that a double tap hands to StickerView's ActionListener. It is placed, drawn and
 * moved as an ImageObject.
 */
public class Image extends ImageObject {

	public Image(Bitmap bitmap, Resources res) {
		super(bitmap, res);
	}

	/**
	 * Centred on the screen and scaled to fit it.
	 */
	public void load(Resources res) {
		DisplayMetrics metrics = res.getDisplayMetrics();
		load(res, new RectF(0, 0, metrics.widthPixels, metrics.heightPixels));
	}

	/**
	 * A position, scale and angle that CustomTouch reads from an object and hands back changed.
	 * The update flags say which of uniform scale, scale per axis and angle a gesture may change.
	 */
	public static class PositionAndScale {
		private float xOff, yOff, scale, scaleX, scaleY, angle;
		private boolean updateScale, updateScaleXY, updateAngle;

		public void set(float xOff, float yOff, boolean updateScale, float scale,
				boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle, float angle) {
			this.xOff = xOff;
			this.yOff = yOff;
			this.updateScale = updateScale;
			this.scale = scale;
			this.updateScaleXY = updateScaleXY;
			this.scaleX = scaleX;
			this.scaleY = scaleY;
			this.updateAngle = updateAngle;
			this.angle = angle;
		}

		public float getXOff() {
			return xOff;
		}

		public float getYOff() {
			return yOff;
		}

		public float getScale() {
			return scale;
		}

		public float getScaleX() {
			return scaleX;
		}

		public float getScaleY() {
			return scaleY;
		}

		public float getAngle() {
			return angle;
		}

		public boolean isUpdateScale() {
			return updateScale;
		}

		public boolean isUpdateScaleXY() {
			return updateScaleXY;
		}

		public boolean isUpdateAngle() {
			return updateAngle;
		}
	}
}
