/*
 * Writes debug lines to the Android log under the renvenex tag; the Rect overload appends the
 * rectangle's text.
 */
package com.renvenex.util;

import android.graphics.Rect;
import android.util.Log;

public class logging {
	public static Boolean showLogMessages = false;
	public logging(String name) {
	}

	public static void output(String message) {
		Log.d("renvenex", message);
	}

	public static void output(String message, Rect rect) {
		output(message + " = " + rect);
	}

	public static void outputBreak() {
		output("--------------------");
	}
}
