/*
 * Shortens display text: truncateText("Holiday", 4) returns "Holi...", three characters past
 * length.
 */
package com.renvenex.util;

public class textFuncs {

	/**
	 * A string longer than length keeps its first length characters followed by "...".
	 */
	public String truncateText(String str, int length) {
		if (str.length() > length) {
			return str.substring(0, length) + "...";
		}
		return str;
	}
}
