package com.km.photobackgrounderaser.util;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.concurrent.Callable;

/** Photos, touches, waiting for background work, and the photo server, for the tests. */
class TestSupport {

	/** Runs the main looper until the condition holds, while background tasks finish. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** A PNG of the given size, one colour inside the box left, top, right, bottom, clear outside. */
	static String photo(File file, int w, int h, int color, int... box) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				if (box.length == 0 || (x >= box[0] && y >= box[1] && x < box[2] && y < box[3]))
					bitmap.setPixel(x, y, color);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(file.getName().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG
					: Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	/** One event with a finger at each x, y pair; index says which finger goes down or up. */
	static void touch(View view, int action, int index, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
			coords[i].pressure = 1;
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now,
				action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT), n, props, coords, 0, 0,
				1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/** A one-finger stroke from x0, y0 to x1, y1. */
	static void stroke(View view, float x0, float y0, float x1, float y1) {
		touch(view, MotionEvent.ACTION_DOWN, 0, x0, y0);
		touch(view, MotionEvent.ACTION_MOVE, 0, (x0 + x1) / 2, (y0 + y1) / 2);
		touch(view, MotionEvent.ACTION_MOVE, 0, x1, y1);
		touch(view, MotionEvent.ACTION_UP, 0, x1, y1);
	}

	/** The photo server from stubs/, serving stubs/photos on the port that the app is set to. */
	static Process photoServer() throws Exception {
		Process server = new ProcessBuilder("python3", "stubs/photoserver.py", "8642", "stubs/photos")
				.inheritIO().start();
		for (int i = 0; i < 250; i++) {
			try (Socket socket = new Socket("localhost", 8642)) {
				return server;
			} catch (Exception notYet) {
				Thread.sleep(20);
			}
		}
		server.destroy();
		throw new IllegalStateException("photo server did not start");
	}
}
