/*
 * Small checks and helpers for request parameter text.
 */
package com.lanvotro.common.util;

import java.util.Enumeration;

import javax.servlet.ServletRequest;

/**
 * 请求参数工具类
 */
public class ParameterUtil {
	private ParameterUtil() {
	}

	public static boolean isNullOrBlank(String str) {
		// Only the empty string counts as blank here; isNullOrBlankTrim also treats
		// whitespace-only text as blank.
		return str == null || str.length() == 0;
	}

	public static boolean isNullOrBlankTrim(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 是否整数(可带负号)
	 */
	public static boolean isInteger(String str) {
		if (isNullOrBlankTrim(str)) {
			return false;
		}
		try {
			// The text is parsed untrimmed, so " 5" or a value beyond int range returns false.
			Integer.parseInt(str);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 请求参数拼成 name=value&name=value
	 */
	public static String getQueryString(ServletRequest request) {
		StringBuilder sb = new StringBuilder();
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			// A parameter with several values adds one name=value pair for each, and names and
			// values are joined without URL encoding.
			for (String value : request.getParameterValues(name)) {
				if (sb.length() > 0) {
					sb.append("&");
				}
				sb.append(name).append("=").append(value);
			}
		}
		return sb.toString();
	}
}
