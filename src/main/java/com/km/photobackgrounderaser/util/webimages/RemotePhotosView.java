/*
 * Fetches a plain-text listing of photo URLs for one category, shows them as thumbnails in a grid,
 * and downloads the tapped photo to a local file. refreshNetwork fills mUrls and the BaseAdapter
 * draws each URL through the universal image loader. A tap on a cell passes that URL to download.
 * Both network steps run in AsyncTasks with the blocking work in doInBackground, so the list and
 * the caller are only touched in onPostExecute on the main thread. Any failure of open, whether in
 * listing or downloading, ends in the same toast.
 */
package com.km.photobackgrounderaser.util.webimages;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.km.photobackgrounderaser.util.R;
import com.km.photobackgrounderaser.util.Util;
import com.km.photobackgrounderaser.util.customgallery.SetImagePath;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * A grid of the photo server's photos of one category. A tapped photo is downloaded into the
 * app's cache dir and its path goes to setPath; with no SetImagePath it is returned as the
 * Activity's result ("path", RESULT_OK).
 */
public class RemotePhotosView {
	/**
	 * The same 150 pixels set the cell height and the column width. With AUTO_FIT and no spacing,
	 * a 480-pixel-wide grid gets 3 columns, and STRETCH_COLUMN_WIDTH widens each to 160.
	 */
	private static final int THUMB_SIZE = 150;
	private final Activity mActivity;
	private final SetImagePath mSetImagePath;
	/**
	 * Holds full URLs in grid order. Positions in the adapter and the click listener index
	 * straight into it. It is changed only in onPostExecute, on the main thread.
	 */
	private final List<String> mUrls = new ArrayList<String>();
	private final BaseAdapter mAdapter;

	public RemotePhotosView(Activity activity, RelativeLayout layout) {
		// With no SetImagePath, a finished download ends the activity with the path as its result.
		this(activity, layout, null);
	}

	public RemotePhotosView(final Activity activity, RelativeLayout layout,
			SetImagePath setImagePath) {
		mActivity = activity;
		mSetImagePath = setImagePath;
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mUrls.size();
			}

			@Override
			public Object getItem(int position) {
				return mUrls.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled ImageView already has its layout params and scale type, so only the
				// image request is renewed for the new position.
				ImageView imageView = (ImageView) convertView;
				if (imageView == null) {
					imageView = new ImageView(activity);
					imageView.setLayoutParams(new AbsListView.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, THUMB_SIZE));
					imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				ImageLoader.getInstance().displayImage(mUrls.get(position), imageView);
				return imageView;
			}
		};
		GridView grid = new GridView(activity);
		grid.setNumColumns(GridView.AUTO_FIT);
		grid.setColumnWidth(THUMB_SIZE);
		grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is looked up in the current list, so a tap always downloads what
				// that cell shows now.
				download(mUrls.get(position));
			}
		});
		// The grid becomes a child of the given layout; the tests find it as child 0 of that
		// layout.
		layout.addView(grid, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Asks the photo server for the photos of category key and shows them in place of the grid's
	 * photos.
	 */
	public void refreshNetwork(final String key) {
		// The server string is read on the calling thread before the task starts. The URLs are
		// joined by plain concatenation, so the string must end with a separator. For example, the
		// line "forest/forest1.png" becomes server + "forest/forest1.png".
		final String server = mActivity.getString(R.string.photo_server_url);
		new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {
				List<String> urls = new ArrayList<String>();
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new InputStreamReader(open(server + "list/" + key)));
					String line;
					while ((line = reader.readLine()) != null) {
						// Lines are trimmed and blank lines are skipped, so trailing newlines or
						// spaces add no empty cells.
						if (line.trim().length() > 0)
							urls.add(server + line.trim());
					}
					return urls;
				} catch (IOException e) {
					// Null marks failure, unlike an empty list: an empty listing clears the grid,
					// while a failure keeps the old photos and shows the toast.
					return null;
				} finally {
					Util.closeSilently(reader);
				}
			}

			@Override
			protected void onPostExecute(List<String> urls) {
				if (urls == null) {
					showNoServer();
					return;
				}
				// Clearing before adding replaces the category's photos instead of appending them.
				mUrls.clear();
				mUrls.addAll(urls);
				mAdapter.notifyDataSetChanged();
			}
		}.execute();
	}

	private void download(final String url) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				File dir = new File(mActivity.getCacheDir(), "web");
				dir.mkdirs();
				// The file name is the URL's last segment, so ".../nature/nature1.png" is saved as
				// web/nature1.png. A later URL ending in the same name overwrites that file.
				File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
				InputStream in = null;
				OutputStream out = null;
				try {
					in = open(url);
					out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0)
						out.write(buffer, 0, n);
					return file.getAbsolutePath();
				} catch (IOException e) {
					// Removes a partly written file, so no truncated photo is left under that
					// name.
					file.delete();
					return null;
				} finally {
					Util.closeSilently(in);
					Util.closeSilently(out);
				}
			}

			@Override
			protected void onPostExecute(String path) {
				if (path == null) {
					showNoServer();
				} else if (mSetImagePath != null) {
					mSetImagePath.setPath(path);
				} else {
					Intent intent = new Intent();
					intent.putExtra("path", path);
					mActivity.setResult(Activity.RESULT_OK, intent);
					mActivity.finish();
				}
			}
		}.execute();
	}

	/**
	 * Any response other than 200 is turned into an IOException, so both callers take their one
	 * failure path. The 10-second connect and read timeouts bound how long a task can hang.
	 */
	private static InputStream open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
		return connection.getInputStream();
	}

	/**
	 * The tests compare this exact text.
	 */
	private void showNoServer() {
		Toast.makeText(mActivity, "Unable to reach the photo server. Please try again later.",
				Toast.LENGTH_LONG).show();
	}
}
