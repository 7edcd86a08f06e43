/*
 * Wraps java.net URL encoding and decoding in UTF-8 so callers always get a string back: null
 * passes through, and an encoding failure falls back to the input unchanged.
 */
package com.ixralin.Charset;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * URL encoding with UTF-8, as used for names sent to and received from the server.
 */
public class CharTools {

	/**
	 * null stays null.
	 */
	public static String Utf8URLencode(String text) {
		if (text == null)
			return null;
		try {
			// Form encoding, so "a b&c" becomes "a+b%26c".
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return text;
		}
	}

	/**
	 * null stays null, and a string that is not valid encoding is returned as it is.
	 */
	public static String Utf8URLdecode(String text) {
		if (text == null)
			return null;
		try {
			// "a+b%26c" decodes back to "a b&c"; a bad escape such as "%zz" throws
			// IllegalArgumentException, caught below.
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return text;
		} catch (IllegalArgumentException e) {
			return text;
		}
	}
}
