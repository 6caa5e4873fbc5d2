package com.km.photobackgrounderaser.util;

/**
 * Told by EraseView when it has its size, and when a finger touches it.
 */
public interface OnViewLoadListener {
	public void onViewInflated();

	public void onTouchOverView();
}
