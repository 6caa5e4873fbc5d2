/*
 * Shows a background bitmap scaled to fit the view and centred with gaps, then draws a stack of
 * overlay objects (Image, ImageObject and TextObject, held as plain Object) clipped to the
 * bitmap's area. Touch events pass to a CustomTouch controller, which calls back here to find the
 * object under a finger, read its position and scale, and write new values. Selecting an object
 * moves it to the end of the list, so list order is both draw order and pick priority.
 * getFinalStickerBitmap maps the first list entry from view coordinates back into the photo's own
 * pixel space.
 */
package com.km.photobackgrounderaser.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.km.photobackgrounderaser.util.CustomTouch.PointInfo;
import com.km.photobackgrounderaser.util.Image.PositionAndScale;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class StickerView extends View implements CustomTouch.CommonListener {

	/**
	 * Each constant is a distinct power of two, so the values can be combined with bitwise OR and
	 * tested with AND.
	 */
	public static final int GROW_BOTTOM_EDGE = 16;
	public static final int GROW_LEFT_EDGE = 2;
	public static final int GROW_NONE = 1;
	public static final int GROW_RIGHT_EDGE = 4;
	public static final int GROW_TOP_EDGE = 8;
	public static final int MOVE = 32;

	/**
	 * Index 0 is drawn first, at the bottom. The last entry is the one loadImages(Context, RectF)
	 * and unloadImage act on.
	 */
	private ArrayList<Object> mImages = new ArrayList<Object>();

	public enum ModifyMode {
		None, Move, Grow
	}

	private ActionListener mListener;

	public interface ActionListener {
		void onDoubleTapListener(Image img, PointInfo currTouchPoint);

		void onCutActionListener(RectF rect2, Path path, ArrayList<PointF> mPoints);
	}

	private Bitmap mbitmap;

	private CustomTouch multiTouchController = new CustomTouch(this);

	/**
	 * Copy of the latest touch state the controller passes to selectObject and
	 * setPositionAndScale; printOnScreen reads it.
	 */
	private CustomTouch.PointInfo currTouchPoint = new CustomTouch.PointInfo();

	private boolean mShowDebugInfo = true;

	/**
	 * mUIMode is tested bitwise against these values and cycles through 0, 1 and 2: 0 gives
	 * uniform scale only, 1 adds rotation, and 2 gives separate x and y scaling without rotation.
	 */
	private static final int UI_MODE_ROTATE = 1;
	private static final int UI_MODE_ANISOTROPIC_SCALE = 2;

	private int mUIMode = UI_MODE_ROTATE;

	private Paint mPaint = new Paint();

	private Paint mPaintClip;
	private Paint mPaintZoom;
	private Rect rectDest;
	private ArrayList<PointF> mPoints = new ArrayList<PointF>();
	private RectF bounds = new RectF();

	private Context context;
	public RectF gapRect = new RectF();
	public Rect dest;

	public StickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * This constructor chains to the two-argument one, which chains to the three-argument one, and
	 * each calls init. init only reassigns fields, so the repeated runs leave the same end state.
	 */
	public StickerView(Context context) {
		this(context, null);
		setBackgroundColor(Color.BLACK);
		this.context = context;
		init();
	}

	public StickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		this.context = context;
		init();
	}

	/**
	 * Reads the screen width and builds the clip paint and an SRC_IN paint. On API 11 and above it
	 * also switches the view to a software layer.
	 */
	void init() {
		mScreenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		mPaintClip = new Paint();
		mPaintClip.setStyle(Paint.Style.FILL);
		mPaintClip.setColor(Color.BLACK);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		rectDest = new Rect(0, 0, mScreenWidth / 2, mScreenWidth / 2);
		mPaintZoom = new Paint();
		mPaintZoom.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		mPaintClip = new Paint();
		mPaintClip.setStyle(Paint.Style.FILL);
		mPaintClip.setColor(Color.BLACK);
		// The last assignment wins: a 1080 px wide screen gives a 520 x 520 rect, replacing the
		// 540 x 540 one from earlier.
		rectDest = new Rect(0, 0, mScreenWidth / 2 - 20, mScreenWidth / 2 - 20);
	}

	public void init(Object img) {
		mImages.add(img);
	}

	/**
	 * Acts only on the most recently added entry, so the list must not be empty. With a null rect
	 * only an Image entry is loaded. Otherwise any entry that is not an Image is cast to
	 * TextObject.
	 */
	public void loadImages(Context context, RectF rectF) {
		Resources res = context.getResources();
		int n = mImages.size();
		if (rectF == null) {
			if (mImages.get(n - 1) instanceof Image)
				((Image) mImages.get(n - 1)).load(res);
		} else {
			if (mImages.get(n - 1) instanceof Image) {
				((Image) mImages.get(n - 1)).load(res, rectF);
			} else {
				((TextObject) mImages.get(n - 1)).load(res, rectF);
			}
		}
	}

	/**
	 * When isText is false, scans from the front for the first entry that is a sticker or is the
	 * last one. It then steps back one index unless already at 0 and loads that entry. For
	 * example, [A, B(sticker), C] stops at 1, steps back to 0 and loads A.
	 */
	public void loadImages(Context context, boolean isText, int[] colorTextStroke) {
		Resources res = context.getResources();
		int n = mImages.size();
		if (isText) {
			if (mImages.get(n - 1) instanceof ImageObject) {
				ImageObject imageObject = (ImageObject) mImages.get(n - 1);
				imageObject.load(res, colorTextStroke);
			}
		} else {
			for (int i = 0; i < mImages.size(); i++) {
				if (mImages.get(i) instanceof ImageObject) {
					if (((ImageObject) mImages.get(i)).isSticker() || mImages.size() == (i + 1)) {
						if (i != 0)
							i--;
						((ImageObject) mImages.get(i)).load(res, colorTextStroke);
						break;
					}
				} else {
					// The test here reads TextObject, but the entry that gets loaded is still cast
					// to ImageObject.
					if (((TextObject) mImages.get(i)).isSticker() || mImages.size() == (i + 1)) {
						if (i != 0)
							i--;
						((ImageObject) mImages.get(i)).load(res, colorTextStroke);
						break;
					}
				}
			}
		}
	}

	public void setOnActionListener(ActionListener mListener) {
		this.mListener = mListener;
	}

	/**
	 * Releases each entry's resources but leaves it in the list. Any entry that is not an Image is
	 * treated as a TextObject.
	 */
	public void unloadImages() {
		int n = mImages.size();
		for (int i = 0; i < n; i++) {
			if (mImages.get(i) instanceof Image) {
				((Image) mImages.get(i)).unload();
			} else {
				((TextObject) mImages.get(i)).unload();
			}
		}
	}

	/**
	 * Removes the last entry without unloading it. Does nothing on an empty list.
	 */
	public void unloadImage() {
		int n = mImages.size();
		if (n > 0) {
			mImages.remove(n - 1);
		}
	}

	private int mScreenWidth;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mbitmap != null) {

			// Fits the bitmap to the view width first. A 1000x500 bitmap (ratio 2) in a 1080x1920
			// view becomes 540 tall with a top gap of 690.
			float w2h = (float) mbitmap.getWidth() / mbitmap.getHeight();
			float theImageHeight = getWidth() / w2h;
			float theImageWidth = getWidth();

			gapRect.top = ((getHeight() - theImageHeight) / 2f);
			gapRect.bottom = ((getHeight() - theImageHeight) / 2f);
			gapRect.left = 0;
			gapRect.right = 0;

			// If the bitmap is too tall, it is fitted to the height instead. A 500x1000 bitmap
			// would be 2160 tall, so it becomes 960x1920 with side gaps of 60.
			if (theImageHeight > getHeight()) {
				theImageHeight = getHeight();
				theImageWidth = getHeight() * w2h;
				gapRect.left = ((getWidth() - theImageWidth) / 2f);
				gapRect.right = ((getWidth() - theImageWidth) / 2f);
				gapRect.top = 0;
				gapRect.bottom = 0;
				Log.e("View", getHeight() + " height : newHeight" + theImageHeight);
			}
			dest = new Rect((int) gapRect.left, (int) (gapRect.top), (int) (gapRect.left + theImageWidth), (int) (gapRect.top + theImageHeight));
			canvas.drawBitmap(mbitmap, null, dest, null);

			mPaint.setColor(Color.BLUE);

		}
		canvas.save();
		// dest keeps its last value when no bitmap is set. Clipping is skipped until a bitmap
		// wider than 10 px has been drawn.
		if (dest != null && dest.width() > 10) {
			canvas.clipRect(dest);
		}
		int n = mImages.size();
		for (int i = 0; i < n; i++) {
			// Each object's draw failure is caught and logged, so the remaining objects still
			// draw.
			try {
				if (mImages.get(i) instanceof Image) {
					((Image) mImages.get(i)).draw(canvas);
				} else if (mImages.get(i) instanceof ImageObject) {
					((ImageObject) mImages.get(i)).draw(canvas);
				}
			} catch (Exception e) {
				Log.v("KM", "Error drawing");
			}
		}
		canvas.restore();
		// Drawn after restore, so the touch markers are not clipped to the photo area.
		if (mShowDebugInfo)
			printOnScreen(canvas);
	}

	public void trackballClicked() {
		// Cycles 1, then 2, then 0, then back to 1.
		mUIMode = (mUIMode + 1) % 3;
		invalidate();
	}

	private void printOnScreen(Canvas canvas) {
		// show multitouch points
		if (currTouchPoint.isDown()) {

			mPaint.setColor(Color.GREEN);
			mPaint.setStrokeWidth(1);
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setAntiAlias(true);

			float[] xs = currTouchPoint.getXs();
			float[] ys = currTouchPoint.getYs();
			float[] pressures = currTouchPoint.getPressures();

			// Only the first two touch points are drawn. Each circle's radius is 40 times
			// pressure, so a pressure of 0.5 gives 20 px.
			int numPoints = Math.min(currTouchPoint.getNumTouchPoints(), 2);

			for (int i = 0; i < numPoints; i++) {
				float x = xs[i];
				float y = ys[i];
				float pressure = pressures[i];

				canvas.drawCircle(x, y, 20 * pressure * 2, mPaint);
			}

			if (numPoints == 2) {
				mPaint.setStrokeWidth(2);
				canvas.drawLine(xs[0], ys[0], xs[1], ys[1], mPaint);
			}
		}

	}

	public void clearPath() {
		bounds.setEmpty();
		mPoints.clear();
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return multiTouchController.onTouchEvent(event);
	}

	@Override
	public Object getDraggableObjectAtPoint(PointInfo touchPoint) {
		float x = touchPoint.getX();
		float y = touchPoint.getY();
		int n = mImages.size();
		for (int i = n - 1; i >= 0; i--) {
			Object im = mImages.get(i);
			if (im instanceof TextObject) {
				if (((TextObject) im).containsPoint(x, y))
					return im;
			} else if (im instanceof ImageObject) {
				if (((ImageObject) im).containsPoint(x, y))
					return im;
			}
		}
		for (int i = n - 1; i >= 0; i--) {
			Object im = mImages.get(i);
			if (im instanceof Image) {
				if (((Image) im).containsPoint(x, y))
					return im;
			}
		}
		return null;
	}

	private boolean isTopCircle = true;

	private boolean isDragAndDropEnable = true;

	@Override
	public void selectObject(Object img, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		if (img != null) {
			// put the image on the top of the list
			mImages.remove(img);
			mImages.add(img);
		}
		invalidate();
	}

	@Override
	public void getPositionAndScale(Object img, PositionAndScale objPosAndScaleOut) {
		if (img instanceof TextObject) {
			TextObject obj = ((TextObject) img);
			objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(), (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (obj.getScaleX() + obj.getScaleY()) / 2,
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, obj.getScaleX(), obj.getScaleY(), (mUIMode & UI_MODE_ROTATE) != 0, obj.getAngle());
		} else if (img instanceof ImageObject) {
			ImageObject obj = ((ImageObject) img);
			objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(), (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (obj.getScaleX() + obj.getScaleY()) / 2,
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, obj.getScaleX(), obj.getScaleY(), (mUIMode & UI_MODE_ROTATE) != 0, obj.getAngle());
		} else {
			Image obj = ((Image) img);
			objPosAndScaleOut.set(obj.getCenterX(), obj.getCenterY(), (mUIMode & UI_MODE_ANISOTROPIC_SCALE) == 0, (obj.getScaleX() + obj.getScaleY()) / 2,
					(mUIMode & UI_MODE_ANISOTROPIC_SCALE) != 0, obj.getScaleX(), obj.getScaleY(), (mUIMode & UI_MODE_ROTATE) != 0, obj.getAngle());
		}
	}

	@Override
	public boolean setPositionAndScale(Object img, PositionAndScale newImgPosAndScale, PointInfo touchPoint) {
		currTouchPoint.set(touchPoint);
		boolean ok;
		if (img instanceof ImageObject) {
			ok = ((ImageObject) img).setPos(newImgPosAndScale);
		} else {
			if (img instanceof Image) {
				ok = ((Image) img).setPos(newImgPosAndScale);
			} else {
				ok = ((TextObject) img).setPos(newImgPosAndScale);
			}
		}
		if (ok)
			invalidate();
		return ok;
	}

	public boolean isStickerAdded() {
		return (mImages != null && mImages.size() > 0);
	}

	public Bitmap getBitmap() {
		return this.mbitmap;
	}

	/**
	 * Recycles the previous background before storing the new one, so the bitmap must be non-null.
	 * Returns 1 when width is not greater than height (portrait or square) and 0 for landscape.
	 */
	public int setBitmap(Bitmap bitmap) {
		recycleBackgroundBitmap();
		boolean changeOrientation = false;
		if (bitmap.getWidth() > bitmap.getHeight()) {
			this.mbitmap = bitmap;
			changeOrientation = false;
		} else {
			this.mbitmap = bitmap;
			changeOrientation = true;
		}

		return (changeOrientation ? 1 : 0);
	}

	/**
	 * After recycling, any reference to the old bitmap obtained through getBitmap can no longer be
	 * drawn.
	 */
	public void recycleBackgroundBitmap() {
		if (mbitmap != null) {
			mbitmap.recycle();
			mbitmap = null;
			System.gc();
		}
	}

	/**
	 * Returns the live list, so changes made by the caller affect drawing and hit-testing.
	 */
	public ArrayList<Object> getImages() {
		return mImages;
	}

	public void delete(Object img) {
		mImages.remove(img);
		invalidate();
	}

	/**
	 * Renders the whole view at view size: background colour, photo, overlays, and the touch
	 * markers if a touch is down.
	 */
	public Bitmap getFinalBitmap() {
		Bitmap b = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		draw(c);
		return b;
	}

	@Override
	public void onDoubleTap(Object img, PointInfo currTouchPoint) {
		if (img instanceof Image) {
			mListener.onDoubleTapListener(((Image) img), currTouchPoint);
		}
	}

	public void stopDragAndDrop(boolean b) {
		isDragAndDropEnable = b;
	}

	/**
	 * Needs dest from an earlier onDraw and an ImageObject at index 0. Only that sticker is drawn,
	 * onto a transparent bitmap of the photo's size.
	 */
	public Bitmap getFinalStickerBitmap(float photoOriginalWidth, float photoOriginalHeight, float photoRotation) {
		boolean isInverse = true;
		if (photoRotation % 180 != 0) {
			isInverse = false;
		}
		Bitmap destinationBitmap = Bitmap.createBitmap((int) photoOriginalWidth, (int) photoOriginalHeight, Bitmap.Config.ARGB_8888);

		// Converts view pixels to photo pixels. For example, a photo 3240 px wide shown 1080 px
		// wide gives a factor of 3.
		float multiplyFactor = photoOriginalWidth / dest.width();

		Canvas canvas = new Canvas(destinationBitmap);

		ImageObject image = (ImageObject) mImages.get(0);
		RectF newImageBound = new RectF(image.getMinX(), image.getMinY(), image.getMaxX(), image.getMaxY());
		// Shifts the bound so it is relative to the displayed photo's top-left corner before
		// scaling.
		newImageBound.offset(-dest.left, -dest.top);
		Log.e("gap", dest.left + " " + dest.top);
		Matrix matrix2 = new Matrix();
		matrix2.setScale(multiplyFactor, multiplyFactor);
		matrix2.mapRect(newImageBound);
		// When the rotation is a multiple of 180, width and height are passed in order; otherwise
		// they are swapped.
		if (photoRotation != 0) {
			newImageBound = getRotatedRect(newImageBound, photoRotation, (int) (isInverse ? photoOriginalWidth : photoOriginalHeight), (int) (isInverse ? photoOriginalHeight : photoOriginalWidth));
		}
		float rotation = image.getAngle();
		canvas.save();
		// sticker angle is in radians, photo rotation in degrees
		float rotationLeft = ((180 * rotation / (float) Math.PI) - photoRotation) % 360;
		canvas.rotate(rotationLeft, newImageBound.centerX(), newImageBound.centerY());
		canvas.drawBitmap(image.getBitmap(), null, newImageBound, null);
		canvas.restore();

		return destinationBitmap;
	}

	/**
	 * Handles only exactly 0, 90, 180 or 270; any other angle returns the rect unchanged. For 180
	 * with a 100 x 50 size, (10,5,30,15) becomes (70,35,90,45).
	 */
	private RectF getRotatedRect(RectF rect, float rotation, float newWidth, float newHeight) {
		Log.e("width height", newWidth + " " + newHeight);
		if (rotation == 0) {
			return rect;
		} else if (rotation == 90) {
			return new RectF(rect.top, newWidth - rect.right, rect.top + rect.height(), newWidth - rect.right + rect.width());
		} else if (rotation == 180) {
			return new RectF(newWidth - rect.right, newHeight - rect.bottom, newWidth - rect.left, newHeight - rect.top);
		} else if (rotation == 270) {
			Log.e("rotate", "270");
			return new RectF(newHeight - rect.bottom, rect.left, newHeight - rect.top, rect.right);
		}
		return rect;
	}

	/**
	 * Drops the entries without unloading them and does not redraw.
	 */
	public void clearImageList() {
		if (mImages.size() > 0)
			mImages.clear();
	}

	public void clearCanvas() {
		// invalidate only schedules a redraw, so the next draw already sees the emptied list.
		invalidate();
		clearImageList();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

}
