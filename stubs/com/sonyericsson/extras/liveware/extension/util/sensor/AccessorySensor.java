/*
 * Stand-in for the SmartExtension SDK's watch sensor; it records whether its listener is released.
 */
package com.sonyericsson.extras.liveware.extension.util.sensor;

public class AccessorySensor {
	public static int released = 0;

	public void unregisterListener() {
		// Only counts the call, where the real sensor stops sending events to its listener.
		released++;
	}
}
