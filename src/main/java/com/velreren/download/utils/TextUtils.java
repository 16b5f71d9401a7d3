package com.velreren.download.utils;

public class TextUtils {
	/**
	 * True for null and for text that is empty once trimmed.
	 */
	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}
}
