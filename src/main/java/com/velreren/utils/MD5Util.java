/*
 * Hashes text with MD5 and writes the digest in lowercase hex.
 */
package com.velreren.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
	/**
	 * The MD5 digest of the UTF-8 bytes of text, as 32 hex digits.
	 */
	public static String getMD5String(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(32);
			for (byte b : digest) {
				// b & 0xff maps the signed byte to 0–255, so -1 prints as ff, not ffffffff.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			// Java platforms must support both MD5 and UTF-8, so these catches only wrap
			// unchecked; null text throws from getBytes.
			throw new IllegalStateException(e);
		}
	}
}
