/*
 * Robolectric tests of the background pickers: the tabbed MainActivityTab, whose tab row and
 * ViewPager must stay in step, and BackGroundActivity. Web tests start the photo server process
 * from TestSupport and destroy it in finally, so a failed assertion never leaves it running. Each
 * pick is checked through the shadow activity's result code and the result intent's extras.
 */
package com.km.photobackgrounderaser.util;

import static com.km.photobackgrounderaser.util.TestSupport.photo;
import static com.km.photobackgrounderaser.util.TestSupport.photoServer;
import static com.km.photobackgrounderaser.util.TestSupport.touch;
import static com.km.photobackgrounderaser.util.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.km.photobackgrounderaser.util.tabswipenew.MainActivityTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPickerTest {

	/**
	 * This lookup depends on RemotePhotosView adding its grid as the first child of
	 * layout_remote_photo.
	 */
	private static GridView grid(Activity activity) {
		return (GridView) ((RelativeLayout) activity.findViewById(R.id.layout_remote_photo)).getChildAt(0);
	}

	/**
	 * Waits until the grid has laid out at least one cell before clicking it. It then waits for
	 * the activity to finish, because a web pick finishes only after the download task completes.
	 */
	private static void pickFirst(Activity activity, GridView grid) throws Exception {
		waitFor(() -> grid.getChildCount() > 0);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void tabsFollowThePagerAndTheGalleryTabReturnsAPhoto() throws Exception {
		// The photo is placed under DCIM so that the gallery tab lists it as its first entry.
		String path = photo(new File(Environment.getExternalStorageDirectory(), "DCIM/bg.png"), 40, 30, Color.BLUE);
		MainActivityTab activity = Robolectric.buildActivity(MainActivityTab.class).setup().get();
		TabHost tabs = activity.findViewById(android.R.id.tabhost);
		ViewPager pager = activity.findViewById(R.id.viewpager);
		tabs.getTabWidget().getChildTabViewAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		// Drags right from x 20 to 300. A down at 20, moves every 40 pixels up to 260, and an up
		// at 300 make a 280-pixel swipe that should turn the pager back from page 1 to page 0.
		for (float x = 20; x < 300; x += 40)
			touch(pager, x == 20 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 0, x, 100);
		touch(pager, MotionEvent.ACTION_UP, 0, 300, 100);
		// Each pass idles the main looper for 50 ms and draws the window, for at most 20 passes
		// (about 1 second). Drawing lets the pager advance its scroll, and the loop stops once the
		// tab row has followed to tab 0.
		Canvas frame = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 20 && tabs.getCurrentTab() != 0; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			activity.getWindow().getDecorView().draw(frame);
		}
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, tabs.getCurrentTab());

		GridView gallery = (GridView) ((android.view.ViewGroup) activity.findViewById(R.id.layoutGalleryPhoto)).getChildAt(0);
		pickFirst(activity, gallery);
		assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra("path"));
		// The gallery tab marks its result with isGallery true; web picks do not set it.
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("isGallery", false));
	}

	@Test
	public void webTabShowsACategoryAndDownloadsTheTappedPhoto() throws Exception {
		Process server = photoServer();
		try {
			// Recreated, as after a turn of the device: the tabs' fragments are restored.
			MainActivityTab activity = Robolectric.buildActivity(MainActivityTab.class).setup().recreate().get();
			GridView grid = grid(activity);
			// Forest is the category loaded on open, and this server lists two forest photos.
			waitFor(() -> grid.getAdapter().getCount() == 2);
			assertTrue(((String) grid.getAdapter().getItem(0)).endsWith("/forest/forest1.png"));

			activity.findViewById(R.id.imageButtonNature).performClick();
			waitFor(() -> ((String) grid.getAdapter().getItem(0)).endsWith("/nature/nature1.png"));
			// The selected category button gets a bitmap background and the others a plain color,
			// so this shows which category is active.
			assertTrue(activity.findViewById(R.id.imageButtonNature).getBackground() instanceof BitmapDrawable);
			assertTrue(activity.findViewById(R.id.imageButtonForest).getBackground() instanceof ColorDrawable);

			pickFirst(activity, grid);
			String path = shadowOf(activity).getResultIntent().getStringExtra("path");
			// The photo must have been saved under the cache dir. Its pixel must match the color
			// the server's first nature photo is drawn in.
			assertTrue(path.startsWith(activity.getCacheDir().getPath()));
			assertEquals(Color.rgb(154, 205, 50), BitmapFactory.decodeFile(path).getPixel(5, 5));
		} finally {
			server.destroy();
		}
	}

	@Test
	public void withTheServerDownTheUserIsTold() throws Exception {
		// No server is started here, so the listing request fails: the toast is shown and the grid
		// stays empty.
		MainActivityTab activity = Robolectric.buildActivity(MainActivityTab.class).setup().get();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Unable to reach the photo server. Please try again later.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, grid(activity).getAdapter().getCount());
	}

	@Test
	public void backgroundScreenLoadsACategoryAndReturnsTheTappedPhoto() throws Exception {
		Process server = photoServer();
		try {
			BackGroundActivity activity = Robolectric.buildActivity(BackGroundActivity.class).setup().get();
			activity.findViewById(R.id.imageButtonTaj).performClick();
			GridView grid = grid(activity);
			waitFor(() -> grid.getAdapter().getCount() == 2);
			assertTrue(((String) grid.getAdapter().getItem(1)).endsWith("/taj/taj2.png"));
			// The drawable resource ids show the tapped button's selected image and the normal
			// image on the other buttons.
			assertEquals(R.drawable.btn_tajmahal_selected, shadowOf(((ImageView) activity.findViewById(R.id.imageButtonTaj)).getDrawable()).getCreatedFromResId());
			assertEquals(R.drawable.btn_forest_normal, shadowOf(((ImageView) activity.findViewById(R.id.imageButtonForest)).getDrawable()).getCreatedFromResId());

			pickFirst(activity, grid);
			String path = shadowOf(activity).getResultIntent().getStringExtra("path");
			assertEquals(Color.rgb(245, 222, 179), BitmapFactory.decodeFile(path).getPixel(5, 5));
		} finally {
			server.destroy();
		}
	}
}
