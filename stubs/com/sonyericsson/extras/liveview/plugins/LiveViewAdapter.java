/*
 * Stand-in for the LiveView SDK's adapter to the watch: the watch itself can't be had here, so its
 * 128x128 display is a bitmap that the example and the tests read. The display has no alpha: a
 * transparent pixel sent to it shows black.
 */
package com.sonyericsson.extras.liveview.plugins;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class LiveViewAdapter {
	public static final int DISPLAY_SIZE = 128;
	public final Bitmap screen = Bitmap.createBitmap(DISPLAY_SIZE, DISPLAY_SIZE, Bitmap.Config.RGB_565);
	private final Paint paint = new Paint();
	public int screenOnCount = 0;
	public int vibrations = 0;

	public LiveViewAdapter() {
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	public void sendImageAsBitmap(int pluginId, int x, int y, Bitmap bitmap) {
		new Canvas(screen).drawBitmap(bitmap, x, y, paint);
	}

	public void clearDisplay(int pluginId) {
		screen.eraseColor(Color.BLACK);
	}

	public void screenOn(int pluginId) {
		screenOnCount++;
	}

	public void vibrateControl(int pluginId, int delay, int time) {
		// Delay and time are ignored and the call is only counted, where the real adapter makes
		// the watch vibrate.
		vibrations++;
	}
}
