/*
 * Declares a single no-argument callback, onTextAdded, for implementers.
 */
package com.km.photobackgrounderaser.util;

public interface TextCallbacks {
	public void onTextAdded();
}
