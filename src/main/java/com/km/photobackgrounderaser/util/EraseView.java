/*
 * Erases parts of a photo by hand. The photo bitmap is drawn through mMatrix, which fit() sets to
 * centre it in the view and zoom mode then moves and scales. Erasing maps finger points back
 * through the inverse matrix and strokes them with a CLEAR paint onto the bitmap's own Canvas, so
 * erased pixels become transparent in the bitmap itself. The picked photo and each finished stroke
 * are saved to BitmapUndoRedoManager, and undo or redo swaps in the bitmap it returns.
 */
package com.km.photobackgrounderaser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the picked photo fitted into the view. A finger erases it to transparent along its path;
 * in zoom mode one finger moves it and two fingers pinch-zoom it. Every finished stroke is a state
 * kept by BitmapUndoRedoManager.
 */
public class EraseView extends View {
	/**
	 * Zoom of the magnifier over the photo as shown, also used to size the brush circle drawn in
	 * it.
	 */
	private static final float MAGNIFY_SCALE = 2f;

	private OnViewLoadListener mLoadListener;
	/**
	 * Makes the listener hear onViewInflated once, on the first non-zero size.
	 */
	private boolean mInflated;
	private final BitmapUndoRedoManager mUndoRedoManager;
	/** The photo being erased, at its own size. */
	private Bitmap mBitmap;
	/**
	 * Replaced whenever mBitmap is, so strokes always land on the bitmap being shown.
	 */
	private Canvas mBitmapCanvas;
	/** Photo to view: fitted into the view, then moved and zoomed. */
	private final Matrix mMatrix = new Matrix();
	/**
	 * Refilled from mMatrix before each stroke, since zoom mode may have changed it.
	 */
	private final Matrix mInverse = new Matrix();
	private final Paint mErasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mStrokeWidth = 50;
	/**
	 * mErasing runs from a down in erase mode to up or cancel; it gates both the magnifier and the
	 * saving of a state.
	 */
	private boolean mZoom, mMagnify, mErasing;
	/**
	 * Last finger point in view pixels, or the two-finger mid point in zoom mode, and the last
	 * distance between two fingers.
	 */
	private float mLastX, mLastY, mLastDistance;

	public EraseView(Context context) {
		this(context, null);
	}

	public EraseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mUndoRedoManager = new BitmapUndoRedoManager(context);
		// CLEAR makes stroked pixels transparent instead of painting a colour; round caps and
		// joins keep single taps and sharp turns round.
		mErasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mErasePaint.setStyle(Paint.Style.STROKE);
		mErasePaint.setStrokeCap(Paint.Cap.ROUND);
		mErasePaint.setStrokeJoin(Paint.Join.ROUND);
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(2);
		mFramePaint.setColor(Color.WHITE);
	}

	public void setLoadListener(OnViewLoadListener listener) {
		mLoadListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Refitting on every size change also undoes any move or zoom made in zoom mode.
		fit();
		if (!mInflated && w > 0 && h > 0 && mLoadListener != null) {
			mInflated = true;
			mLoadListener.onViewInflated();
		}
	}

	/**
	 * Shows the photo fitted into the view and keeps it as the first state.
	 */
	public void setPickedBitmap(Bitmap bitmap) {
		// A Canvas needs a mutable bitmap, so an immutable one is replaced by a mutable ARGB_8888
		// copy.
		mBitmap = bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
		mBitmapCanvas = new Canvas(mBitmap);
		fit();
		// The untouched photo is the first state, so undo can go back to it.
		mUndoRedoManager.saveState(mBitmap);
		invalidate();
	}

	private void fit() {
		if (mBitmap != null)
			mMatrix.setRectToRect(new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
	}

	public void updateStrokeWidth(int width) {
		mStrokeWidth = width;
	}

	public void setMagnify(boolean magnify) {
		mMagnify = magnify;
		invalidate();
	}

	public void setZoom(boolean zoom) {
		mZoom = zoom;
	}

	public void onClickUndo() {
		if (mUndoRedoManager.isUndo())
			showState(mUndoRedoManager.getUndo());
	}

	public void onClickRedo() {
		if (mUndoRedoManager.isRedo())
			showState(mUndoRedoManager.getRedo());
	}

	/**
	 * The outgoing bitmap is recycled and a new Canvas is made, because the old Canvas drew into
	 * the old bitmap.
	 */
	private void showState(Bitmap state) {
		if (state == null)
			return;
		if (mBitmap != null)
			mBitmap.recycle();
		mBitmap = state;
		mBitmapCanvas = new Canvas(mBitmap);
		invalidate();
	}

	/**
	 * A new bitmap of the photo's size with what is left, transparent where erased.
	 */
	public Bitmap getErasedBitmap() {
		// A copy, so the caller keeps it after destroyAllocations recycles mBitmap.
		return mBitmap.copy(Bitmap.Config.ARGB_8888, true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap == null)
			return;
		canvas.drawBitmap(mBitmap, mMatrix, mBitmapPaint);
		if (mMagnify && mErasing)
			drawMagnifier(canvas);
	}

	/**
	 * The area under the finger, magnified, in the top corner away from the finger.
	 */
	private void drawMagnifier(Canvas canvas) {
		// A square a third of the shorter view side, top right when the finger is in the top-left
		// quarter and top left otherwise: in a 900x1200 view the size is 300, and a finger at
		// (100, 100) puts it at left 600.
		int size = Math.min(getWidth(), getHeight()) / 3;
		int left = mLastX < getWidth() / 2 && mLastY < getHeight() / 2 ? getWidth() - size : 0;
		Matrix matrix = new Matrix(mMatrix);
		// Scaling about the finger, then moving the finger to the square's centre, shows the spot
		// under it at twice the size; the circle marks the brush at that doubled width.
		matrix.postScale(MAGNIFY_SCALE, MAGNIFY_SCALE, mLastX, mLastY);
		matrix.postTranslate(left + size / 2f - mLastX, size / 2f - mLastY);
		canvas.save();
		canvas.clipRect(left, 0, left + size, size);
		canvas.drawColor(Color.GRAY);
		canvas.drawBitmap(mBitmap, matrix, mBitmapPaint);
		canvas.drawCircle(left + size / 2f, size / 2f, mStrokeWidth * MAGNIFY_SCALE / 2, mFramePaint);
		canvas.restore();
		canvas.drawRect(left, 0, left + size, size, mFramePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no photo, touches are not consumed.
		if (mBitmap == null)
			return false;
		if (mLoadListener != null)
			mLoadListener.onTouchOverView();
		if (mZoom)
			moveAndZoom(event);
		else
			erase(event);
		invalidate();
		return true;
	}

	private void erase(MotionEvent event) {
		float x = event.getX(), y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mErasing = true;
			// A down erases a dot at the finger, so a tap alone also erases.
			eraseLine(x, y, x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mErasing)
				eraseLine(mLastX, mLastY, x, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mErasing) {
				mErasing = false;
				// One state per stroke, saved on lift, so each undo takes back a whole stroke.
				mUndoRedoManager.saveState(mBitmap);
			}
			break;
		}
		// Kept for every action so the next move draws from here and the magnifier centres on it.
		mLastX = x;
		mLastY = y;
	}

	/**
	 * Clears the photo along the line between two view points, at the brush width on screen.
	 */
	private void eraseLine(float x0, float y0, float x1, float y1) {
		float[] points = { x0, y0, x1, y1 };
		mMatrix.invert(mInverse);
		mInverse.mapPoints(points);
		// mapRadius(1) is the on-screen size of one photo pixel, so dividing keeps the brush at
		// mStrokeWidth screen pixels: at zoom 2, a width of 50 becomes 25 photo pixels.
		mErasePaint.setStrokeWidth(mStrokeWidth / mMatrix.mapRadius(1f));
		if (x0 == x1 && y0 == y1)
			mBitmapCanvas.drawPoint(points[0], points[1], mErasePaint);
		else
			mBitmapCanvas.drawLine(points[0], points[1], points[2], points[3], mErasePaint);
	}

	private void moveAndZoom(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_MOVE:
			// With one finger down the photo follows its movement.
			if (event.getPointerCount() < 2) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			}
			float midX = (event.getX(0) + event.getX(1)) / 2;
			float midY = (event.getY(0) + event.getY(1)) / 2;
			float distance = (float) Math.hypot(event.getX(0) - event.getX(1),
					event.getY(0) - event.getY(1));
			// POINTER_DOWN only records the start distance and mid point; each later move scales
			// about the mid point by the distance ratio and shifts by the mid point's movement, so
			// fingers going from 200 to 300 pixels apart zoom by 1.5.
			if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mLastDistance > 0) {
				mMatrix.postScale(distance / mLastDistance, distance / mLastDistance, midX, midY);
				mMatrix.postTranslate(midX - mLastX, midY - mLastY);
			}
			mLastDistance = distance;
			mLastX = midX;
			mLastY = midY;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays moves the photo from where it is.
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(stays);
			mLastY = event.getY(stays);
			break;
		}
	}

	/**
	 * Afterwards the view draws nothing and ignores touches until a new photo is set.
	 */
	public void destroyAllocations() {
		if (mBitmap != null) {
			mBitmap.recycle();
			mBitmap = null;
			mBitmapCanvas = null;
		}
	}

	public void onDestroy() {
		mUndoRedoManager.destroyTemporaryFolder(getContext());
	}
}
