/*
 * Stand-in for the SmartExtension SDK's control base. The watch can't be had here: its display is
 * a bitmap of the host's size (220x176 for the SmartWatch 2, else 128x128) that the example and
 * the tests read, and the screen state, vibrations and stop are recorded.
 */
package com.sonyericsson.extras.liveware.extension.util.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public class ControlExtension {
	public final Bitmap screen;
	public int screenState = 0;
	public int vibrations = 0;
	public int pushes = 0;
	public boolean stopped = false;

	public ControlExtension(Context context, String hostAppPackageName) {
		boolean smartWatch2 = hostAppPackageName.equals("com.sonymobile.smartconnect.smartwatch2");
		screen = Bitmap.createBitmap(smartWatch2 ? 220 : 128, smartWatch2 ? 176 : 128, Bitmap.Config.ARGB_8888);
	}

	public void showBitmap(Bitmap bitmap) {
		screen.eraseColor(Color.BLACK);
		showBitmap(bitmap, 0, 0);
	}

	public void showBitmap(Bitmap bitmap, int x, int y) {
		new Canvas(screen).drawBitmap(bitmap, x, y, null);
		pushes++;
	}

	public void setScreenState(int state) {
		screenState = state;
	}

	public void startVibrator(int onDuration, int offDuration, int repeats) {
		// The arguments are ignored and the call is only counted, where the real control asks the
		// host to run the watch's vibrator.
		vibrations++;
	}

	public void stop() {
		stopped = true;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onSwipe(int direction) {
	}

	public void onTouch(ControlTouchEvent event) {
	}

	public void onKey(int action, int keyCode, long timeStamp) {
	}
}
