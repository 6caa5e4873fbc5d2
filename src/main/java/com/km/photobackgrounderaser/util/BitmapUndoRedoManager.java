/*
 * Keeps an undo and redo history of bitmaps as PNG files on external storage, using
 * UndoRedoImageLoader to write them and read them back. saveState appends a new current state to
 * the undo list. The last undo entry is always the state now shown, so stepping back needs at
 * least two entries. getUndo moves the last undo entry to the redo list and loads the entry before
 * it; getRedo moves the last redo entry back and loads it. destroyTemporaryFolder deletes every
 * tracked file and clears the loader's cache once the history is no longer needed.
 */
package com.km.photobackgrounderaser.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class BitmapUndoRedoManager {
	private List<File> bitmapsRedo = new ArrayList<File>();
	private List<File> bitmapsUndo = new ArrayList<File>();
	UndoRedoImageLoader imageLoader;

	public BitmapUndoRedoManager(Context context) {
		imageLoader = new UndoRedoImageLoader(context);
	}

	/**
	 * A new state clears the redo list. The undo list is capped: at 4 entries the oldest is
	 * dropped before adding, so it never holds more than 4. Dropped states' files are deleted.
	 */
	public void saveState(Bitmap bitmap) {
		// The file name is the current time in milliseconds, so a time of 123456 ms gives
		// 123456.png at the storage root.
		String file = Environment.getExternalStorageDirectory().toString()
				+ File.separatorChar + System.currentTimeMillis() + ".png";
		for (File redo : bitmapsRedo)
			redo.delete();
		bitmapsRedo.clear();
		if (bitmapsUndo.size() > 3) {
			// The oldest path is evicted from the loader's memory before its file is deleted, so
			// no cached image remains for a removed state.
			imageLoader.clearMemoryFor(bitmapsUndo.get(0).getPath());
			bitmapsUndo.remove(0).delete();
		}
		imageLoader.saveImage(file, bitmap);
		bitmapsUndo.add(new File(file));
	}

	public Bitmap getUndo() {
		Bitmap bitmap = null;
		// Example: with undo [a,b,c], c moves to redo and b is loaded. With a single entry nothing
		// moves and that same state is loaded again.
		if (bitmapsUndo.size() > 1) {
			bitmapsRedo.add(bitmapsUndo.get(bitmapsUndo.size() - 1));
			bitmapsUndo.remove(bitmapsUndo.size() - 1);
			bitmap = imageLoader.getSavedBitmap(bitmapsUndo.get(
					bitmapsUndo.size() - 1).getPath());
		} else {
			bitmap = imageLoader.getSavedBitmap(bitmapsUndo.get(0).getPath());
		}
		return bitmap;
	}

	public Bitmap getRedo() {
		Bitmap bitmap = null;
		// Example: with undo [a,b] and redo [c], c returns to undo and is loaded. With redo empty,
		// the current last undo state is reloaded unchanged.
		if (bitmapsRedo.size() > 0) {
			bitmapsUndo.add(bitmapsRedo.get(bitmapsRedo.size() - 1));
			bitmapsRedo.remove(bitmapsRedo.size() - 1);
			bitmap = imageLoader.getSavedBitmap(bitmapsUndo.get(
					bitmapsUndo.size() - 1).getPath());
		} else {
			bitmap = imageLoader.getSavedBitmap(bitmapsUndo.get(
					bitmapsUndo.size() - 1).getPath());
		}
		return bitmap;
	}

	public boolean isRedo() {
		return bitmapsRedo.size() > 0;
	}

	public boolean isUndo() {
		// True even with a single entry, when getUndo can only reload the current state.
		return bitmapsUndo.size() > 0;
	}

	public void destroyTemporaryFolder(Context mContext) {
		for (int i = 0; i < bitmapsRedo.size(); i++)
			bitmapsRedo.get(i).delete();
		for (int i = 0; i < bitmapsUndo.size(); i++)
			bitmapsUndo.get(i).delete();

		imageLoader.destroyCache();
	}

	// method to save Bitmap
	private File saveBitmap(Bitmap croppedImage, String name) {
		File file = new File(Environment.getExternalStorageDirectory(), name);
		OutputStream outStream = null;

		try {
			outStream = new FileOutputStream(file);
			if (outStream != null) {
				croppedImage
						.compress(Bitmap.CompressFormat.PNG, 100, outStream);
				outStream.flush();
			}
		} catch (IOException e) {
			return null;
		} finally {
			try {
				outStream.close();
			} catch (Exception e) {
			}
		}
		return file;
	}

	// save Bitmap into sdcard using AsyncTask
	private class SaveAsync extends AsyncTask<Bitmap, Integer, File> {
		@Override
		protected File doInBackground(Bitmap... params) {
			if (params[0] != null)
				return saveBitmap(params[0], "temp"
						+ System.currentTimeMillis() + ".png");
			else
				return null;

		}

		@Override
		protected void onPostExecute(File result) {
			if (result != null) {
				if (bitmapsUndo.size() > 2) {
					bitmapsUndo.get(0).delete();
				}
				bitmapsUndo.add(result);
			}
			super.onPostExecute(result);
		}

	}
}
