/*
 * Hex-encodes the MD5 digest of a string, or of three strings concatenated.
 */
package com.ixralin.Encrypt;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lowercase hex digits of the string's UTF-8 bytes.
 */
public class MD5 {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String getMD5String(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			char[] out = new char[digest.length * 2];
			for (int i = 0; i < digest.length; i++) {
				// The mask matters for negative bytes: 0xA7 is -89, -89 >> 4 is -6, and -6 & 0x0F
				// is 10, giving 'a'; the low nibble 7 then gives '7'.
				out[i * 2] = HEX[(digest[i] >> 4) & 0x0F];
				out[i * 2 + 1] = HEX[digest[i] & 0x0F];
			}
			return new String(out);
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5 and UTF-8, so these catches only rewrap the
			// checked exceptions.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * MD5 of the three strings joined in order.
	 */
	public static String getMD5String(String a, String b, String c) {
		// A null argument joins as the text "null".
		return getMD5String(a + b + c);
	}
}
