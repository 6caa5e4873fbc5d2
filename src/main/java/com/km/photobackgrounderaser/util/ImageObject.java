package com.km.photobackgrounderaser.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.km.photobackgrounderaser.util.Image.PositionAndScale;

/**
 * A bitmap laid on the photo: drawn at its centre, scale and angle (radians), and moved, scaled
 * and turned through setPos.
 */
public class ImageObject {
	/** The object may not be scaled below a tenth of its size. */
	private static final float MIN_SCALE = 0.1f;

	protected Bitmap mBitmap;
	private int mWidth, mHeight;
	private float mCenterX, mCenterY, mScaleX = 1, mScaleY = 1, mAngle;

	public ImageObject(Bitmap bitmap, Resources res) {
		mBitmap = bitmap;
		mWidth = bitmap.getWidth();
		mHeight = bitmap.getHeight();
	}

	/**
	 * Unscaled and unturned, with its top-left corner at position.
	 */
	public void load(Resources res, int[] position) {
		setPos(position[0] + mWidth / 2f, position[1] + mHeight / 2f, 1, 1, 0);
	}

	/**
	 * Centred in rect and scaled to fit inside it.
	 */
	public void load(Resources res, RectF rect) {
		float scale = Math.min(rect.width() / mWidth, rect.height() / mHeight);
		setPos(rect.centerX(), rect.centerY(), scale, scale, 0);
	}

	public void unload() {
		mBitmap = null;
	}

	public boolean setPos(PositionAndScale pos) {
		return setPos(pos.getXOff(), pos.getYOff(),
				pos.isUpdateScaleXY() ? pos.getScaleX() : pos.getScale(),
				pos.isUpdateScaleXY() ? pos.getScaleY() : pos.getScale(), pos.getAngle());
	}

	/**
	 * Refused, leaving the object as it was, when a scale is below MIN_SCALE.
	 */
	private boolean setPos(float centerX, float centerY, float scaleX, float scaleY, float angle) {
		if (scaleX < MIN_SCALE || scaleY < MIN_SCALE)
			return false;
		mCenterX = centerX;
		mCenterY = centerY;
		mScaleX = scaleX;
		mScaleY = scaleY;
		mAngle = angle;
		return true;
	}

	public void draw(Canvas canvas) {
		canvas.save();
		canvas.translate(mCenterX, mCenterY);
		canvas.rotate((float) Math.toDegrees(mAngle));
		canvas.scale(mScaleX, mScaleY);
		canvas.drawBitmap(mBitmap, -mWidth / 2f, -mHeight / 2f, null);
		canvas.restore();
	}

	/**
	 * True when the point falls on the object as it is drawn, turned.
	 */
	public boolean containsPoint(float x, float y) {
		double cos = Math.cos(-mAngle), sin = Math.sin(-mAngle);
		double dx = x - mCenterX, dy = y - mCenterY;
		double localX = dx * cos - dy * sin, localY = dx * sin + dy * cos;
		return Math.abs(localX) <= halfWidth() && Math.abs(localY) <= halfHeight();
	}

	public boolean isSticker() {
		return true;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public float getCenterX() {
		return mCenterX;
	}

	public float getCenterY() {
		return mCenterY;
	}

	public float getScaleX() {
		return mScaleX;
	}

	public float getScaleY() {
		return mScaleY;
	}

	public float getAngle() {
		return mAngle;
	}

	public float getMinX() {
		return mCenterX - halfWidth();
	}

	public float getMinY() {
		return mCenterY - halfHeight();
	}

	public float getMaxX() {
		return mCenterX + halfWidth();
	}

	public float getMaxY() {
		return mCenterY + halfHeight();
	}

	private float halfWidth() {
		return mWidth * mScaleX / 2;
	}

	private float halfHeight() {
		return mHeight * mScaleY / 2;
	}
}
