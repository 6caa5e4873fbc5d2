package com.km.photobackgrounderaser.util;

import java.io.Closeable;

public class Util {

	/**
	 * Closes the stream, ignoring null and any error on closing.
	 */
	public static void closeSilently(Closeable c) {
		if (c == null)
			return;
		try {
			c.close();
		} catch (Throwable t) {
		}
	}
}
