/*
 * Tests the start screen. start() clicks the first view inside the root layout's first child,
 * which is treated as the erase button and must open GalleryActivity for a result. A picked path
 * is forwarded to EditActivity as "editimagepath" and the start screen finishes. A cancelled pick
 * leaves it open until Back.
 */
package com.km.photobackgrounderaser.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.km.photobackgrounderaser.gallery.GalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private StartActivity start() {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();
		return activity;
	}

	@Test
	public void erasePicksAPhotoAndOpensTheEditor() {
		StartActivity activity = start();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		assertEquals(GalleryActivity.class.getName(), pick.intent.getComponent().getClassName());

		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/photo.jpg"));
		Intent edit = shadow.getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("/photo.jpg", edit.getStringExtra("editimagepath"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void cancelledPickStaysAndBackCloses() {
		StartActivity activity = start();
		ShadowActivity shadow = shadowOf(activity);
		// A cancel with null data must be ignored: the result code stays RESULT_CANCELED and the
		// screen does not finish.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
		assertFalse(activity.isFinishing());

		// Back is sent as a key down followed by a key up.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
