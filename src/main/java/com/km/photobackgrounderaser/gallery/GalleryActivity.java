/*
 * Lets the user pick a photo: CustomeGalleryView fills the layout with a grid and calls setPath
 * with the tapped photo's path, which is returned to the caller as the result extra "path" before
 * the screen closes.
 */
package com.km.photobackgrounderaser.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.km.photobackgrounderaser.util.R;
import com.km.photobackgrounderaser.util.customgallery.CustomeGalleryView;
import com.km.photobackgrounderaser.util.customgallery.SetImagePath;

/**
 * Shows the photos on the device and returns the tapped one's path as extra "path".
 */
public class GalleryActivity extends Activity implements SetImagePath {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery);
		new CustomeGalleryView(this, (LinearLayout) findViewById(R.id.layoutGalleryPhoto), this);
	}

	@Override
	public void setPath(String path) {
		Intent intent = new Intent();
		intent.putExtra("path", path);
		// The result must be set before finish so the caller's onActivityResult receives RESULT_OK
		// with the path.
		setResult(RESULT_OK, intent);
		finish();
	}
}
