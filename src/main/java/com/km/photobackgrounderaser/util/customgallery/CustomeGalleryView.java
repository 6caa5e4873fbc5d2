/*
 * Builds a photo picker grid inside a given layout. The constructor scans the DCIM and Pictures
 * folders of external storage for .jpg, .jpeg and .png files, sorts them by last-modified time,
 * then adds a GridView whose adapter loads each thumbnail through CustomeImageLoader. A tap passes
 * that file's absolute path to the SetImagePath callback. The list is built once in the
 * constructor, so photos added later appear only in a new instance.
 */
package com.km.photobackgrounderaser.util.customgallery;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.km.photobackgrounderaser.util.lazyimageloader.CustomeImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fills the given layout with a grid of the photos in external storage's DCIM and Pictures
 * folders and their sub-folders, newest first. A tapped photo's path goes to setPath.
 */
public class CustomeGalleryView {
	/**
	 * Column width and cell height in pixels, and the size the thumbnails are decoded for.
	 */
	private static final int THUMB_SIZE = 150;
	private final List<File> mPhotos = new ArrayList<File>();
	private final CustomeImageLoader mImageLoader;

	public CustomeGalleryView(final Activity activity, LinearLayout layout,
			final SetImagePath setImagePath) {
		File root = Environment.getExternalStorageDirectory();
		addPhotos(new File(root, Environment.DIRECTORY_DCIM));
		addPhotos(new File(root, Environment.DIRECTORY_PICTURES));
		Collections.sort(mPhotos, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Putting b first gives descending order; Long.compare avoids the overflow an int
				// cast of a subtraction could hit.
				return Long.compare(b.lastModified(), a.lastModified());
			}
		});
		mImageLoader = new CustomeImageLoader(activity, THUMB_SIZE, THUMB_SIZE);

		GridView grid = new GridView(activity);
		// AUTO_FIT fits as many 150-pixel columns as the width allows, and the stretch mode widens
		// them to fill the row.
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(THUMB_SIZE);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return mPhotos.size();
			}

			@Override
			public Object getItem(int position) {
				return mPhotos.get(position).getAbsolutePath();
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused; displayImage then replaces whatever it showed.
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(activity);
					imageView.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, THUMB_SIZE));
					// CENTER_CROP fills the cell and crops the thumbnail's overflowing side.
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				mImageLoader.displayImage((String) getItem(position), imageView);
				return imageView;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setImagePath.setPath(mPhotos.get(position).getAbsolutePath());
			}
		});
		layout.addView(grid, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	private void addPhotos(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for a missing or unreadable folder, which is skipped.
		if (files == null)
			return;
		for (File f : files) {
			// Lowercasing lets names such as IMG.JPG pass the extension check.
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				// Sub-folders are scanned depth first, with no depth limit.
				addPhotos(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				mPhotos.add(f);
			}
		}
	}
}
