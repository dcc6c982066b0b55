package com.km.animated.loveframes.crop;

import java.io.Closeable;
import java.io.IOException;

public class Util {

	/**
	 * Closes the stream if there is one; a failure to close is ignored.
	 */
	public static void closeSilently(Closeable c) {
		// Null is allowed, so a finally block can close a stream that failed to open.
		if (c == null)
			return;
		try {
			c.close();
		} catch (IOException e) {
			// ignored
		}
	}
}
