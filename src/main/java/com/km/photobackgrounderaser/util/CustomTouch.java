package com.km.photobackgrounderaser.util;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.km.photobackgrounderaser.util.Image.PositionAndScale;

/**
 * Multi-touch controller: one finger drags the object under it; two fingers also scale it by the
 * change of the distance between them and turn it by the change of their angle, as far as the
 * object's PositionAndScale allows. A second tap on the same object soon after the first is a
 * double tap.
 */
public class CustomTouch {
	private static final int MAX_TOUCH_POINTS = 2;
	/** Below this many pixels apart on an axis, the fingers do not scale that axis. */
	private static final float MIN_SPAN = 10;

	public interface CommonListener {
		Object getDraggableObjectAtPoint(PointInfo touchPoint);

		void selectObject(Object obj, PointInfo touchPoint);

		void getPositionAndScale(Object obj, PositionAndScale objPosAndScaleOut);

		boolean setPositionAndScale(Object obj, PositionAndScale newObjPosAndScale, PointInfo touchPoint);

		void onDoubleTap(Object obj, PointInfo touchPoint);
	}

	private final CommonListener mListener;
	private final PointInfo mCurrPt = new PointInfo();
	private final PositionAndScale mStartPos = new PositionAndScale();
	private final PositionAndScale mNewPos = new PositionAndScale();
	private Object mSelected;
	/** The gesture's start: mid point, finger count, distance, spans and angle of two fingers. */
	private float mStartX, mStartY, mStartDistance, mStartSpanX, mStartSpanY, mStartAngle;
	private int mStartPoints;
	private Object mLastTapObject;
	private long mLastTapTime;

	public CustomTouch(CommonListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		mCurrPt.set(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mSelected = mListener.getDraggableObjectAtPoint(mCurrPt);
			if (mSelected != null) {
				if (mSelected == mLastTapObject
						&& event.getEventTime() - mLastTapTime < ViewConfiguration.getDoubleTapTimeout())
					mListener.onDoubleTap(mSelected, mCurrPt);
				mLastTapObject = mSelected;
				mLastTapTime = event.getEventTime();
				mListener.selectObject(mSelected, mCurrPt);
			}
			startGesture();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// The fingers changed: the gesture goes on from here.
			startGesture();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mSelected != null)
				move();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSelected = null;
			mListener.selectObject(null, mCurrPt);
			break;
		}
		return true;
	}

	private void startGesture() {
		if (mSelected == null)
			return;
		mListener.getPositionAndScale(mSelected, mStartPos);
		mStartX = mCurrPt.getX();
		mStartY = mCurrPt.getY();
		mStartPoints = mCurrPt.getNumTouchPoints();
		mStartDistance = mCurrPt.getDistance();
		mStartSpanX = mCurrPt.getSpanX();
		mStartSpanY = mCurrPt.getSpanY();
		mStartAngle = mCurrPt.getAngle();
	}

	private void move() {
		float scale = mStartPos.getScale();
		float scaleX = mStartPos.getScaleX(), scaleY = mStartPos.getScaleY();
		float angle = mStartPos.getAngle();
		if (mStartPoints > 1 && mCurrPt.getNumTouchPoints() > 1) {
			if (mStartPos.isUpdateScale() && mStartDistance > 0)
				scale *= mCurrPt.getDistance() / mStartDistance;
			if (mStartPos.isUpdateScaleXY()) {
				if (mStartSpanX > MIN_SPAN)
					scaleX *= mCurrPt.getSpanX() / mStartSpanX;
				if (mStartSpanY > MIN_SPAN)
					scaleY *= mCurrPt.getSpanY() / mStartSpanY;
			}
			if (mStartPos.isUpdateAngle())
				angle += mCurrPt.getAngle() - mStartAngle;
		}
		mNewPos.set(mStartPos.getXOff() + mCurrPt.getX() - mStartX,
				mStartPos.getYOff() + mCurrPt.getY() - mStartY, mStartPos.isUpdateScale(), scale,
				mStartPos.isUpdateScaleXY(), scaleX, scaleY, mStartPos.isUpdateAngle(), angle);
		mListener.setPositionAndScale(mSelected, mNewPos, mCurrPt);
	}

	/**
	 * The fingers on the screen (at most two), their mid point and whether any is down.
	 */
	public static class PointInfo {
		private int mNumPoints;
		private float[] mXs = new float[MAX_TOUCH_POINTS];
		private float[] mYs = new float[MAX_TOUCH_POINTS];
		private float[] mPressures = new float[MAX_TOUCH_POINTS];
		private float mX, mY;
		private boolean mIsDown;

		/**
		 * Reads the fingers of the event, leaving out one that is lifted by it.
		 */
		private void set(MotionEvent event) {
			int action = event.getActionMasked();
			int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
			mNumPoints = 0;
			mX = mY = 0;
			for (int i = 0; i < event.getPointerCount() && mNumPoints < MAX_TOUCH_POINTS; i++) {
				if (i == lifted)
					continue;
				mXs[mNumPoints] = event.getX(i);
				mYs[mNumPoints] = event.getY(i);
				mPressures[mNumPoints] = event.getPressure(i);
				mX += mXs[mNumPoints];
				mY += mYs[mNumPoints];
				mNumPoints++;
			}
			mX /= mNumPoints;
			mY /= mNumPoints;
			mIsDown = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		}

		public void set(PointInfo other) {
			mNumPoints = other.mNumPoints;
			System.arraycopy(other.mXs, 0, mXs, 0, MAX_TOUCH_POINTS);
			System.arraycopy(other.mYs, 0, mYs, 0, MAX_TOUCH_POINTS);
			System.arraycopy(other.mPressures, 0, mPressures, 0, MAX_TOUCH_POINTS);
			mX = other.mX;
			mY = other.mY;
			mIsDown = other.mIsDown;
		}

		private float getSpanX() {
			return mNumPoints > 1 ? Math.abs(mXs[1] - mXs[0]) : 0;
		}

		private float getSpanY() {
			return mNumPoints > 1 ? Math.abs(mYs[1] - mYs[0]) : 0;
		}

		private float getDistance() {
			return (float) Math.hypot(getSpanX(), getSpanY());
		}

		private float getAngle() {
			return mNumPoints > 1 ? (float) Math.atan2(mYs[1] - mYs[0], mXs[1] - mXs[0]) : 0;
		}

		/** The mid point of the fingers. */
		public float getX() {
			return mX;
		}

		public float getY() {
			return mY;
		}

		public float[] getXs() {
			return mXs;
		}

		public float[] getYs() {
			return mYs;
		}

		public float[] getPressures() {
			return mPressures;
		}

		public int getNumTouchPoints() {
			return mNumPoints;
		}

		public boolean isDown() {
			return mIsDown;
		}
	}
}
