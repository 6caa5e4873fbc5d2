/*
 * Shows thumbnails in grid cells without blocking the UI thread. displayImage sets a bitmap from
 * the memory cache at once; otherwise it blanks the view, and a pool of three threads reads the
 * thumbnail file from the cache folder or decodes the photo at a power-of-two sample size and
 * writes that file. The result goes into the memory cache and is posted to the main thread, where
 * it is set only if the view still waits for the same path.
 */
package com.km.photobackgrounderaser.util.lazyimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.km.photobackgrounderaser.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads photo thumbnails off the UI thread, decoded down to about width x height. They are kept in
 * memory and as files in a folder of the app's cache dir.
 */
public class CustomeImageLoader {
	private final int mWidth, mHeight;
	private final File mCacheDir;
	/**
	 * Bounded by bytes, an eighth of the maximum heap, since each entry counts its bitmap's byte
	 * size.
	 */
	private final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The path each view waits for; a recycled view shows only the last one asked. */
	private final Map<ImageView, String> mViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most three decodes run at once; further requests queue.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public CustomeImageLoader(Context context, int width, int height) {
		mWidth = width;
		mHeight = height;
		mCacheDir = new File(context.getCacheDir(), "thumbnails");
	}

	public void displayImage(final String path, final ImageView imageView) {
		// Recorded first, so an older load still running for this view finds a different path and
		// does not overwrite it.
		mViews.put(imageView, path);
		Bitmap bitmap = mMemoryCache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Cleared so a recycled view does not show its previous photo while loading.
		imageView.setImageDrawable(null);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(path);
				if (loaded != null)
					mMemoryCache.put(path, loaded);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread; a null result still clears the view when the
						// path matches.
						if (path.equals(mViews.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private Bitmap load(String path) {
		// The cache file is named by the hash of the photo's path.
		File cached = new File(mCacheDir, String.valueOf(path.hashCode()));
		Bitmap bitmap = BitmapFactory.decodeFile(cached.getPath());
		if (bitmap != null)
			return bitmap;

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		int scale = 1;
		// Halves while the next step stays at least the target size on both sides: a 4000x3000
		// photo for 150x150 stops at scale 16 (250x187), since 32 would give 125x93.
		while (o.outWidth / (scale * 2) >= mWidth && o.outHeight / (scale * 2) >= mHeight) {
			scale *= 2;
		}
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		o2.inSampleSize = scale;
		bitmap = BitmapFactory.decodeFile(path, o2);
		if (bitmap == null)
			return null;

		// The folder is made on the first write; mkdirs leaves an existing one as it is.
		mCacheDir.mkdirs();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(cached);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			// On a write error the file is removed, so a broken thumbnail is not read later.
			cached.delete();
		} finally {
			Util.closeSilently(out);
		}
		return bitmap;
	}

	/**
	 * Empties the memory cache and deletes the thumbnail files.
	 */
	public void clearCache() {
		mMemoryCache.evictAll();
		// Only the files are deleted; the folder stays, and loads still running may write new
		// ones.
		File[] files = mCacheDir.listFiles();
		if (files != null) {
			for (File f : files)
				f.delete();
		}
	}
}
