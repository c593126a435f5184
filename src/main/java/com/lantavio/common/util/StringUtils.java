package com.lantavio.common.util;

public class StringUtils {

	/**
	 * True when the text holds at least one character that is not white space.
	 */
	public static boolean hasText(String str) {
		return str != null && str.trim().length() > 0;
	}
}
