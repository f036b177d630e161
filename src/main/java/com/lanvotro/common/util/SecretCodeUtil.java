/*
 * Hashes a string's DEFAULT_ENCODING bytes with MD5 into lowercase hex, wrapping any failure in
 * IllegalStateException.
 */
package com.lanvotro.common.util;

import com.lanvotro.common.base.SystemConfig;

import java.security.MessageDigest;

/**
 * 加密工具类
 */
public class SecretCodeUtil {
	private SecretCodeUtil() {
	}

	/**
	 * 字符串的MD5(32位小写十六进制)
	 */
	public static String getMD5ofStr(String str) {
		try {
			byte[] bs = MessageDigest.getInstance("MD5").digest(str.getBytes(SystemConfig.DEFAULT_ENCODING));
			StringBuilder sb = new StringBuilder();
			for (byte b : bs) {
				// Masking turns a negative byte into 0–255, so -1 prints as ff, and %02x keeps two
				// digits per byte.
				sb.append(String.format("%02x", b & 0xFF));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
