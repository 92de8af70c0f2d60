/*
 * Computes MD5 digests as fixed-width lower-case hex.
 */
package com.rennonix.dunkeng.utils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class CryptoUtil {
	/**
	 * Lower-case hex MD5 of the UTF-8 bytes, 32 characters.
	 */
	public static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// Signum 1 keeps the value non-negative, and %032x puts back the leading zeros that
			// BigInteger drops.
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
