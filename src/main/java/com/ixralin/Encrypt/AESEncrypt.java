/*
 * Turns hex text into bytes and decrypts AES/CBC/PKCS5Padding data with a string key; both methods
 * signal every failure by returning null rather than throwing.
 */
package com.ixralin.Encrypt;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with the 16-character key's bytes as both key and IV, the same convention as
 * com.pelrovia.api.Sniffer.Encrypt.
 */
public class AESEncrypt {

	/**
	 * Hex string to bytes; null for null, an odd length or a character that is not a hex digit.
	 */
	public static byte[] toByte(String hex) {
		if (hex == null || hex.length() % 2 != 0)
			return null;
		byte[] out = new byte[hex.length() / 2];
		for (int i = 0; i < out.length; i++) {
			int high = hexValue(hex.charAt(i * 2));
			int low = hexValue(hex.charAt(i * 2 + 1));
			if (high < 0 || low < 0)
				return null;
			// Two digits make one byte, high nibble first: "0aFf" gives 0x0A and 0xFF, and 0xFF
			// stored in a Java byte reads as -1.
			out[i] = (byte) ((high << 4) | low);
		}
		return out;
	}

	// only ASCII hex digits count; -1 for any other character
	private static int hexValue(char c) {
		if (c >= '0' && c <= '9')
			return c - '0';
		if (c >= 'a' && c <= 'f')
			return c - 'a' + 10;
		if (c >= 'A' && c <= 'F')
			return c - 'A' + 10;
		return -1;
	}

	/**
	 * Decrypts len bytes of data from offset; null on any failure, such as a wrong key or bad
	 * padding.
	 */
	public static byte[] decryptData(String key, byte[] data, int offset, int len) {
		try {
			// The same bytes serve as key and IV, and an AES IV must be 16 bytes, so only a key of
			// exactly 16 UTF-8 bytes gets past init; any other length, or a null key, ends as
			// null.
			byte[] raw = key.getBytes("UTF-8");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(raw, "AES"), new IvParameterSpec(raw));
			return cipher.doFinal(data, offset, len);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
