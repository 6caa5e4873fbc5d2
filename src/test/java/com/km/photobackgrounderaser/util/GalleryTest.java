/*
 * Tests the gallery and BitmapUtil against files written to Robolectric's external storage. The
 * gallery must list only photos, newest first by last-modified time, and return the tapped photo's
 * path as the activity result. BitmapUtil.getBitmap must apply the EXIF rotation, fit the screen
 * and return a mutable bitmap, or null for a missing file or one that is not an image.
 */
package com.km.photobackgrounderaser.util;

import static com.km.photobackgrounderaser.util.TestSupport.photo;
import static com.km.photobackgrounderaser.util.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.photobackgrounderaser.gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
	private final File storage = Environment.getExternalStorageDirectory();

	@Test
	public void listsPhotosNewestFirstAndReturnsTheTappedOne() throws Exception {
		String older = photo(new File(storage, "DCIM/Camera/older.jpg"), 60, 40, Color.RED);
		// Dating the older file a minute back makes the newest-first order certain even when both
		// files are written within the same clock tick.
		new File(older).setLastModified(System.currentTimeMillis() - 60000);
		String newer = photo(new File(storage, "Pictures/newer.png"), 60, 40, Color.GREEN);
		// A text file in a photo folder must not be listed, which is why the count below is 2.
		new FileWriter(new File(storage, "Pictures/notes.txt")).append("not a photo").close();

		GalleryActivity activity = Robolectric.buildActivity(GalleryActivity.class).setup().get();
		final GridView grid = (GridView) ((LinearLayout) activity.findViewById(R.id.layoutGalleryPhoto)).getChildAt(0);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(newer, grid.getAdapter().getItem(0));
		assertEquals(older, grid.getAdapter().getItem(1));
		// Thumbnails load asynchronously, so the test waits for the second cell's image before
		// tapping it.
		waitFor(() -> ((ImageView) grid.getChildAt(1)).getDrawable() != null);

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(older, shadowOf(activity).getResultIntent().getStringExtra("path"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bitmapUtilFitsTheScreenUprightAndMutable() throws Exception {
		String path = photo(new File(storage, "DCIM/wide.jpg"), 2000, 1000, Color.BLUE);
		ExifInterface exif = new ExifInterface(path);
		// A 2000 x 1000 photo tagged as turned 90 degrees must come back taller than it is wide,
		// and no larger than the screen in either direction.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		Bitmap bitmap = BitmapUtil.getBitmap(path, RuntimeEnvironment.getApplication());
		DisplayMetrics screen = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		assertTrue(bitmap.isMutable());
		assertTrue(bitmap.getHeight() > bitmap.getWidth());
		assertTrue(bitmap.getWidth() <= screen.widthPixels && bitmap.getHeight() <= screen.heightPixels);

		// A path with no file and a file that is not an image must both yield null instead of
		// throwing.
		assertNull(BitmapUtil.getBitmap(new File(storage, "DCIM/none.png").getPath(), RuntimeEnvironment.getApplication()));
		new FileWriter(new File(storage, "DCIM/text.jpg")).append("not a photo").close();
		assertNull(BitmapUtil.getBitmap(new File(storage, "DCIM/text.jpg").getPath(), RuntimeEnvironment.getApplication()));
	}
}
