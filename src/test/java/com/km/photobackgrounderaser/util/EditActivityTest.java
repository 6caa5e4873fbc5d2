/*
 * Robolectric tests of EditActivity and its EraseView. open writes a 200 x 100 photo, starts the
 * editor on it through the "editimagepath" extra, and works out where the view fits that photo. x
 * and y turn photo coordinates into touch coordinates. Pixels are read back from the erased
 * bitmap, also in photo coordinates. The tests cover erasing, undo and redo, zooming, the
 * magnifier, saving the cut and the empty or missing photo cases.
 */
package com.km.photobackgrounderaser.util;

import static com.km.photobackgrounderaser.util.TestSupport.photo;
import static com.km.photobackgrounderaser.util.TestSupport.stroke;
import static com.km.photobackgrounderaser.util.TestSupport.touch;
import static com.km.photobackgrounderaser.util.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.km.photobackgrounderaser.util.tabswipenew.MainActivityTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {
	private EditActivity activity;
	private EraseView view;
	/** Where the 200 x 100 photo lies in the view: its scale and top-left corner. */
	private float scale, left, top;

	/** Opens the editor on a 200 x 100 photo that is red in the box 50, 20 to 150, 80 and clear elsewhere. */
	private void open(int brushWidth) throws Exception {
		String path = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/cut.png"), 200, 100,
				Color.RED, 50, 20, 150, 80);
		activity = Robolectric.buildActivity(EditActivity.class,
				new Intent().putExtra("editimagepath", path)).setup().get();
		view = activity.findViewById(R.id.sticker);
		// This assumes a centered fit. For a 400 x 300 view, scale is min(2, 3) = 2, the photo
		// fills 400 x 200, left is 0 and top is 50, so x(100) = 200 and y(50) = 150.
		scale = Math.min(view.getWidth() / 200f, view.getHeight() / 100f);
		left = (view.getWidth() - 200 * scale) / 2;
		top = (view.getHeight() - 100 * scale) / 2;
		((SeekBar) activity.findViewById(R.id.seekBarBrushSize)).setProgress(brushWidth);
	}

	private float x(float photoX) {
		return left + photoX * scale;
	}

	private float y(float photoY) {
		return top + photoY * scale;
	}

	private int pixel(int x, int y) {
		return view.getErasedBitmap().getPixel(x, y);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void strokeErasesAndUndoRedoAndZoomWork() throws Exception {
		open(10);
		// A stroke along photo row 50 with brush width 10 must clear (100, 50) but leave (100,
		// 30), 20 pixels away, red.
		stroke(view, x(60), y(50), x(140), y(50));
		assertEquals(0, pixel(100, 50));
		assertEquals(Color.RED, pixel(100, 30));
		click(R.id.imageView_undo);
		assertEquals(Color.RED, pixel(100, 50));
		click(R.id.imageView_redo);
		assertEquals(0, pixel(100, 50));

		// In zoom mode the toolbar row is hidden and touches must not erase. The pixel at (88,
		// 35), near the fingers, stays red after the gesture.
		click(R.id.imageView_zoom);
		assertEquals("Erase", ((TextView) activity.findViewById(R.id.textview_zoom)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.linearLayout4).getVisibility());
		float cx = x(100), cy = y(35);
		// Two fingers start 40 pixels apart and spread to 80 about the same midpoint (cx, cy), so
		// the test expects a 2x zoom centered on photo point (100, 35).
		touch(view, MotionEvent.ACTION_DOWN, 0, cx - 20, cy);
		touch(view, MotionEvent.ACTION_POINTER_DOWN, 1, cx - 20, cy, cx + 20, cy);
		touch(view, MotionEvent.ACTION_MOVE, 0, cx - 40, cy, cx + 40, cy);
		touch(view, MotionEvent.ACTION_POINTER_UP, 1, cx - 40, cy, cx + 40, cy);
		touch(view, MotionEvent.ACTION_UP, 0, cx - 40, cy);
		assertEquals(Color.RED, pixel(88, 35));

		click(R.id.imageView_zoom);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.linearLayout4).getVisibility());
		// After the 2x zoom, a screen offset of 40 * scale below the center is 20 photo pixels.
		// The tap therefore lands on photo (100, 55), while (100, 75) stays red.
		stroke(view, cx, cy + 40 * scale, cx, cy + 40 * scale);
		assertEquals(0, pixel(100, 55));
		assertEquals(Color.RED, pixel(100, 75));
	}

	@Test
	public void undoStopsAtTheOldestKeptState() throws Exception {
		open(10);
		// Five separate dots at photo x 60, 80, 100, 120 and 140. Only three of them can be
		// undone, so the dots at 60 and 80 remain and the state after the second dot is the oldest
		// one kept.
		for (int i = 0; i < 5; i++)
			stroke(view, x(60 + 20 * i), y(30), x(60 + 20 * i), y(30));
		for (int i = 0; i < 5; i++)
			click(R.id.imageView_undo);
		assertEquals(0, pixel(60, 30));
		assertEquals(0, pixel(80, 30));
		assertEquals(Color.RED, pixel(100, 30));
		// Only the kept state and the new one stay on file: dropped and redo states are deleted.
		stroke(view, x(120), y(70), x(120), y(70));
		assertEquals(2, Environment.getExternalStorageDirectory().list((dir, name) -> name.endsWith(".png")).length);
	}

	@Test
	public void magnifierShowsUnderTheFingerAndItsSettingIsKept() throws Exception {
		open(10);
		click(R.id.imgMagnifyOnOff);
		assertTrue(PreferenceUtil.isMagnifyEnable(activity));
		// The magnifier is expected to be a box one third of the view's shorter side, at the top
		// left. Touching near the lower edge of the red box shows red inside that box and a clear
		// pixel one box lower.
		int size = Math.min(view.getWidth(), view.getHeight()) / 3;
		touch(view, MotionEvent.ACTION_DOWN, 0, x(100), y(70));
		Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(screen));
		assertEquals(Color.RED, screen.getPixel(size / 2 + 20, size / 2));
		assertEquals(0, screen.getPixel(size / 2 + 20, size / 2 + size));

		// A fresh editor must read the magnifier setting back from preferences and show the toggle
		// as on.
		open(10);
		assertTrue(PreferenceUtil.isMagnifyEnable(activity));
		assertEquals(R.drawable.toggle_on, shadowOf(((ImageView) activity.findViewById(R.id.imgMagnifyOnOff))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void doneSavesTheCutAndGoesOnToTheBackground() throws Exception {
		open(10);
		click(R.id.imageButtonActivityStickerCloseNotification);
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.relativeLayoutActivityStickerInfo).getVisibility());
		click(R.id.imageView_size);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.seekBarBrushSize).getVisibility());
		stroke(view, x(60), y(50), x(140), y(50));

		// Done saves the cut to Constants.CUT and opens the background picker for a result. The
		// cut is cropped to the red box (50..150 by 20..80), giving 100 x 60. The erased photo
		// point (100, 50) lands at (50, 30) in the cut.
		click(R.id.imageButtonIcDone);
		ShadowActivity shadow = shadowOf(activity);
		waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
		assertEquals(MainActivityTab.class.getName(), picker.intent.getComponent().getClassName());
		assertEquals(Constants.CUT, picker.intent.getStringExtra("sticker_path"));
		Bitmap cut = BitmapFactory.decodeFile(Constants.CUT);
		assertEquals(100, cut.getWidth());
		assertEquals(60, cut.getHeight());
		assertEquals(0, cut.getPixel(50, 30));

		// The picker's result is forwarded to StickerActivity together with the saved cut, and is
		// marked isGallery.
		shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/bg.png"));
		Intent sticker = shadow.getNextStartedActivity();
		assertEquals(StickerActivity.class.getName(), sticker.getComponent().getClassName());
		assertEquals("/bg.png", sticker.getStringExtra("path"));
		assertTrue(sticker.getBooleanExtra("isGallery", false));
		assertEquals(Constants.CUT, sticker.getStringExtra("sticker_path"));
	}

	@Test
	public void nothingLeftIsNotSaved() throws Exception {
		open(100);
		// A brush of width 100 dragged across the whole width clears the red box, so there is
		// nothing to save: a toast is shown and no activity starts.
		stroke(view, x(30), y(50), x(170), y(50));
		click(R.id.imageButtonIcDone);
		waitFor(() -> activity.getString(R.string.msg_unable_to_save).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noPhotoToEditClosesTheScreen() {
		// With no "editimagepath" extra, the editor shows a toast and closes itself.
		activity = Robolectric.buildActivity(EditActivity.class).setup().get();
		assertTrue(ShadowToast.showedToast("No Cut Photo to Edit. Please select a Cut Photo."));
		assertTrue(activity.isFinishing());
	}
}
