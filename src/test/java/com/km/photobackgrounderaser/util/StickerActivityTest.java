/*
 * Robolectric tests of StickerActivity and its StickerView. open passes the background path,
 * isGallery, the cut path and the collage flag as extras. openWithCut puts a 80 x 40 red cut over
 * a 640 x 400 blue background, waits until the view has added the cut, and returns it as the first
 * ImageObject. The tests check one- and two-finger gestures on the cut, saving and its failures,
 * swapping the background, mapping onto a turned photo, web photo sizing and the collage bar.
 */
package com.km.photobackgrounderaser.util;

import static com.km.photobackgrounderaser.util.TestSupport.photo;
import static com.km.photobackgrounderaser.util.TestSupport.stroke;
import static com.km.photobackgrounderaser.util.TestSupport.touch;
import static com.km.photobackgrounderaser.util.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.km.photobackgrounderaser.util.tabswipenew.MainActivityTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StickerActivityTest {
	private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
	private StickerActivity activity;
	private StickerView view;

	private void open(String background, boolean isGallery, String cut, boolean isCollage) throws Exception {
		Intent intent = new Intent().putExtra("path", background).putExtra("isGallery", isGallery)
				.putExtra("sticker_path", cut).putExtra("iscollage", isCollage);
		activity = Robolectric.buildActivity(StickerActivity.class, intent).setup().get();
		view = activity.findViewById(R.id.sticker);
	}

	private ImageObject openWithCut() throws Exception {
		open(photo(new File(dir, "bg.png"), 640, 400, Color.BLUE), true,
				photo(new File(dir, "cut.png"), 80, 40, Color.RED), false);
		waitFor(view::isStickerAdded);
		return (ImageObject) view.getImages().get(0);
	}

	@Test
	public void theCutIsPlacedMovedScaledTurnedAndSaved() throws Exception {
		ImageObject cut = openWithCut();
		// A new cut is placed at the view's center, within one pixel.
		float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
		assertEquals(cx, cut.getCenterX(), 1);
		assertEquals(cy, cut.getCenterY(), 1);

		// A one-finger drag of (30, 20) must move the center by exactly that.
		stroke(view, cx, cy, cx + 30, cy + 20);
		cx += 30;
		cy += 20;
		assertEquals(cx, cut.getCenterX(), 0.01);
		assertEquals(cy, cut.getCenterY(), 0.01);

		// Two fingers start horizontal and 40 pixels apart, then end vertical and 80 apart about
		// the same midpoint. That doubles the scale, turns the cut by pi/2 and leaves its center
		// in place.
		touch(view, MotionEvent.ACTION_DOWN, 0, cx - 20, cy);
		touch(view, MotionEvent.ACTION_POINTER_DOWN, 1, cx - 20, cy, cx + 20, cy);
		touch(view, MotionEvent.ACTION_MOVE, 0, cx, cy - 40, cx, cy + 40);
		touch(view, MotionEvent.ACTION_POINTER_UP, 1, cx, cy - 40, cx, cy + 40);
		touch(view, MotionEvent.ACTION_UP, 0, cx, cy - 40);
		assertEquals(2, cut.getScaleX(), 0.01);
		assertEquals(Math.PI / 2, cut.getAngle(), 0.01);
		assertEquals(cx, cut.getCenterX(), 0.01);

		activity.findViewById(R.id.imageButtonIcSave).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Photo Background Eraser").listFiles();
		Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
		// Scaled 2x and turned 90 degrees, the 80 x 40 cut covers 80 pixels across by 160 down. A
		// point 70 pixels below the center is inside it and stays red, while a point 70 pixels to
		// the right is outside it and shows the blue background.
		assertEquals(Color.RED, picture.getPixel((int) cx, (int) cy + 70));
		assertEquals(Color.BLUE, picture.getPixel((int) cx + 70, (int) cy));
	}

	@Test
	public void aDoubleTapOnTheCutIsNoImageAction() throws Exception {
		openWithCut();
		float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
		stroke(view, cx, cy, cx, cy);
		// Two quick taps at the same point make a double tap, which must leave the cut where it
		// is.
		stroke(view, cx, cy, cx, cy);
		assertEquals(cx, ((ImageObject) view.getImages().get(0)).getCenterX(), 1);
	}

	@Test
	public void aNewBackgroundKeepsThePlacedCut() throws Exception {
		ImageObject cut = openWithCut();
		Bitmap screen = null;
		// A tall photo, then a wide one, which must fill the width again.
		for (int color : new int[] {Color.GREEN, Color.YELLOW}) {
			((ViewGroup) activity.findViewById(R.id.savepastelayout)).getChildAt(0).performClick();
			ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
			assertEquals(MainActivityTab.class.getName(), picker.intent.getComponent().getClassName());
			// The green photo is 100 x 400 (tall) and the yellow one is 640 x 400 (wide).
			String path = photo(new File(dir, color + ".png"), color == Color.GREEN ? 100 : 640, 400, color);
			shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("path", path));
			// The test waits until the new background's top-left pixel has its color, because the
			// background loads asynchronously.
			waitFor(() -> view.getBitmap() != null && view.getBitmap().getPixel(0, 0) == color);
			screen = view.getFinalBitmap();
		}
		// The wide photo must reach the left edge again at mid height, and the cut must still be
		// the same object.
		assertEquals(Color.YELLOW, screen.getPixel(0, view.getHeight() / 2));
		assertEquals(1, view.getImages().size());
		assertSame(cut, view.getImages().get(0));
	}

	@Test
	public void theCutIsMappedOntoAHalfTurnedPhotoAndClearCanvasClearsIt() throws Exception {
		openWithCut();
		view.getFinalBitmap();
		// After rendering the final bitmap, the cut is mapped onto a 640 x 400 photo turned 180
		// degrees. A half turn keeps the center fixed, so the centered cut must still cover (320,
		// 200).
		assertEquals(Color.RED, view.getFinalStickerBitmap(640, 400, 180).getPixel(320, 200));
		view.clearCanvas();
		assertFalse(view.isStickerAdded());
	}

	@Test
	public void aSaveThatCannotBeWrittenIsReported() throws Exception {
		// Each mode's save folder is taken by a file: in cut mode, the cut that EditActivity writes.
		String cut = photo(new File(Constants.CUT), 80, 40, Color.RED);
		photo(new File(Environment.getExternalStorageDirectory(), "Photo Background Eraser"), 1, 1, Color.RED);
		// Runs the save in both modes. Resetting the toasts first makes the wait below see only
		// the toast from this save.
		for (boolean iscut : new boolean[] {false, true}) {
			activity = Robolectric.buildActivity(StickerActivity.class, new Intent().putExtra("iscut", iscut)
					.putExtra("path", photo(new File(dir, "bg.png"), 640, 400, Color.BLUE))
					.putExtra("isGallery", true).putExtra("sticker_path", cut)).setup().get();
			waitFor(((StickerView) activity.findViewById(R.id.sticker))::isStickerAdded);
			ShadowToast.reset();
			activity.findViewById(R.id.imageButtonIcSave).performClick();
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals("Unable to save the Photo. Please try again.", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void savingWithNoCutAsksForOne() throws Exception {
		// The cut path names no file, so no cut is added. Save then asks for one at once, without
		// a background task.
		open(photo(new File(dir, "bg.png"), 640, 400, Color.BLUE), true, new File(dir, "none.png").getPath(), false);
		waitFor(() -> view.getBitmap() != null);
		activity.findViewById(R.id.imageButtonIcSave).performClick();
		assertEquals(activity.getString(R.string.msg_pls_add_sticker), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aWebPhotoIsFittedToTheScreen() throws Exception {
		open("file://" + photo(new File(dir, "web.png"), 640, 400, Color.BLUE), false, null, false);
		waitFor(() -> view.getBitmap() != null);
		int width = Math.min(activity.getResources().getDisplayMetrics().widthPixels,
				activity.getResources().getDisplayMetrics().heightPixels);
		assertEquals(width, view.getBitmap().getWidth());
		assertEquals(width * 400 / 640, view.getBitmap().getHeight());
	}

	@Test
	public void collageShowsTheBottomBar() throws Exception {
		// In collage mode the bottom bar is shown even with no background and no cut.
		open(null, false, null, true);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutBottomBar).getVisibility());
	}
}
