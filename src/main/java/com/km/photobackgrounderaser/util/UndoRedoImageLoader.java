package com.km.photobackgrounderaser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the erase states for BitmapUndoRedoManager: each is written as a PNG file and a copy is
 * kept in memory. Memory holds only the most recently used states; the others are read back from
 * their files.
 */
public class UndoRedoImageLoader {
	private static final int STATES_IN_MEMORY = 4;
	private final Map<String, Bitmap> mMemory = new LinkedHashMap<String, Bitmap>(8, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > STATES_IN_MEMORY;
		}
	};

	public UndoRedoImageLoader(Context context) {
	}

	public void saveImage(String path, Bitmap bitmap) {
		mMemory.put(path, bitmap.copy(Bitmap.Config.ARGB_8888, false));
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Util.closeSilently(out);
		}
	}

	/**
	 * A mutable copy of the state saved at path, or null when it is neither in memory nor on file.
	 */
	public Bitmap getSavedBitmap(String path) {
		Bitmap bitmap = mMemory.get(path);
		if (bitmap != null)
			return bitmap.copy(Bitmap.Config.ARGB_8888, true);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return BitmapFactory.decodeFile(path, options);
	}

	public void clearMemoryFor(String path) {
		mMemory.remove(path);
	}

	public void destroyCache() {
		mMemory.clear();
	}
}
