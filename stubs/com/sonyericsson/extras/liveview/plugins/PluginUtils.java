/*
 * Stand-in for the LiveView SDK's helper that fits an image to the watch display.
 */
package com.sonyericsson.extras.liveview.plugins;

import android.graphics.Bitmap;

public class PluginUtils {

	/**
	 * Scales the bitmap to fit the display, keeping its aspect, and sends it centred.
	 */
	public static void sendScaledImage(LiveViewAdapter adapter, int pluginId, Bitmap bitmap) {
		int size = LiveViewAdapter.DISPLAY_SIZE;
		float scale = Math.min((float) size / bitmap.getWidth(), (float) size / bitmap.getHeight());
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		adapter.sendImageAsBitmap(pluginId, (size - width) / 2, (size - height) / 2, scaled);
	}
}
