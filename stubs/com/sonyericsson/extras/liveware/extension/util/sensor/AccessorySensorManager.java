/*
 * Stand-in for the SmartExtension SDK's sensor manager: the watch's sensors can't be had here.
 */
package com.sonyericsson.extras.liveware.extension.util.sensor;

import android.content.Context;

public class AccessorySensorManager {

	public AccessorySensorManager(Context context, String hostAppPackageName) {
	}

	public AccessorySensor getSensor(String sensorType) {
		// Any type gives a new sensor here, while the real manager gives the host's sensor of that
		// type.
		return new AccessorySensor();
	}
}
