/*
 * Null-tolerant string helpers; neither method throws on null input.
 */
package com.ixralin.Charset;

public class StringUtils {

	/**
	 * True for null or "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * True when both are null or both are equal.
	 */
	public static boolean isEquals(String a, String b) {
		if (a == null)
			return b == null;
		// a is non-null here, so a null b gives false.
		return a.equals(b);
	}
}
