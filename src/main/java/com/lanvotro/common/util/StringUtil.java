/*
 * Static string helpers: charset reinterpretation, array joining, wildcard-to-regex conversion and
 * matching, a compact one-line exception summary, and light checks on whether text is all digits,
 * word characters, JSON-shaped or XML-shaped.
 */
package com.lanvotro.common.util;

import com.lanvotro.common.base.SystemConfig;
import com.lanvotro.common.log.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	private StringUtil() {
	}

	/**
	 * Reinterprets the string's ISO-8859-1 bytes as UTF-8, e.g. "Ã©" becomes "é"; an encoding
	 * failure is logged and null returned.
	 */
	public static String ISO2UTF(String iso) {
		if (iso == null)
			return null;

		String ret = null;
		try {
			ret = new String(iso.getBytes("ISO-8859-1"), "UTF-8");
		} catch (Exception ex) {
			Log.error(StringUtil.class, ex);
		}
		return ret;
	}

	/**
	 * The reverse of ISO2UTF: UTF-8 bytes read back as ISO-8859-1 chars.
	 */
	public static String UTF2ISO(String utf) {
		if (utf == null)
			return null;

		String ret = null;
		try {
			ret = new String(utf.getBytes("UTF-8"), "ISO-8859-1");
		} catch (Exception ex) {
			Log.error(StringUtil.class, ex);
		}
		return ret;
	}

	/**
	 * A null array yields "" and null elements are written as "null".
	 */
	public static String array2String(Object[] objs, String delimiter) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; objs != null && i < objs.length; i++) {
			if (i > 0)
				sb.append(delimiter);
			sb.append(objs[i]);
		}
		return sb.toString();
	}

	public static String[] createRegex(String[] modules) {
		for (int i = 0; i < modules.length; i++) {
			modules[i] = modules[i].startsWith("/") ? modules[i] : "/"
					+ modules[i];

			boolean all = modules[i].endsWith("*") ? true : false;
			modules[i] = modules[i].replaceAll("\\.", "\\\\.");
			// split drops trailing empty strings, so a trailing "*" leaves no last piece; the all
			// flag puts its "(.)+" back.
			String[] uris = modules[i].split("[*]");

			StringBuilder sb = new StringBuilder("^");
			for (int k = 0; k < uris.length - 1; k++) {
				if (!"".equals(uris[k]))
					sb.append(uris[k]);
				sb.append("(.)+");
			}

			if (!"".equals(uris[uris.length - 1])) {
				sb.append(uris[uris.length - 1]);
			}
			if (all)
				sb.append("(.)+");
			sb.append("$");

			modules[i] = sb.toString();
		}
		return modules;
	}

	/**
	 * Returns the index of the first pattern matching the whole uri, so array order decides ties;
	 * -1 means no match.
	 */
	public static int regexsMatches(String uri, String[] regexs) {
		for (int i = 0; i < regexs.length; i++) {
			if (uri.matches(regexs[i])) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Lists up to three frames from the application package, excluding com.lanvotro.common. If none
	 * match, up to six frames are listed, each preceded by a comma.
	 */
	public static String getExceptionSimpleInfo(Throwable e) {
		StringBuffer sb = new StringBuffer();
		java.lang.StackTraceElement[] stes = e.getStackTrace();
		if (stes.length != 0) {
			int count = 0;
			for (java.lang.StackTraceElement s : stes) {
				if (s.getClassName().startsWith(SystemConfig.DEFAULT_PACKAGE)
						&& !s.getClassName().startsWith("com.lanvotro.common")) {
					if (count > 0)
						sb.append(",");
					sb.append(s.getFileName()).append(":")
							.append(s.getLineNumber());

					if (++count > 2)
						break;
				}
			}

			if (sb.length() == 0) {
				count = 0;
				for (java.lang.StackTraceElement s : stes) {
					sb.append(",");
					sb.append(s.getFileName()).append(":")
							.append(s.getLineNumber());

					if (++count > 5)
						break;
				}
			}
		} else {
			sb.append("e.getStackTrace() is null");
		}

		// Result looks like "IOException@@msg[Foo.java:12,Bar.java:40]".
		return e.getClass().getSimpleName() + "@@" + e.getMessage() + "["
				+ sb.toString() + "]";
	}

	/**
	 * With ^ and $ the find covers the whole input; Java's \d matches only ASCII 0-9 here, and an
	 * empty string returns false.
	 */
	public static boolean isAllDigital(String some) {
		Pattern p = Pattern.compile("^[\\d]+$");
		Matcher m = p.matcher(some);
		return m.find();
	}

	/**
	 * \w accepts ASCII letters, digits and underscore, so "a_1" returns true; an empty string
	 * returns true.
	 */
	public static boolean isAllLetter(String input) {
		int len = input.length();
		String format = "\\w{" + len + "}";
		return Pattern.compile(format).matcher(input.toLowerCase()).matches();
	}
	
	/**
	 * 获取首字母的Unicode大写编码
	 * @param str 字符串
	 */
	public static int getFirstUpperUnicode(String str) {
		// Throws on an empty string; a one-char String's hashCode equals its char value, so
		// "apple" yields 65.
		String firstUpper = str.substring(0, 1).toUpperCase();
		int ret = firstUpper.hashCode();
		if (ret <= 65535) {
			return ret;
		} else {
			return 0;
		}
	}
	
	/**
	 * Removes every occurrence of c, not just at the ends: "--a-b--" with '-' gives "ab".
	 */
	public static String trim(String str, char c) {
		if (str == null) return str;
		
		char[] cs = new char[str.length()];
		int index = 0;
		for (int i = 0; i < str.length(); i++) {
			if (str.charAt(i) != c) {
				cs[index++] = str.charAt(i);
			}
		}
		
		return new String(cs, 0, index);
	}
	
	/**
	 * Checks only the first and last non-blank chars, skipping only space, CR and LF (not tabs),
	 * so "{x}" returns true without parsing.
	 */
	public static boolean isJSONString(String json) {
		int len = json.length();
		int start = len;
		for (int i = 0; i < len; i++) {
			if (json.charAt(i) == ' ' || json.charAt(i) == '\r' || json.charAt(i) == '\n') continue;
			else if (json.charAt(i) != '{') return false;
			else { start = i; break; }
		}
		// The '}' must come after the '{', so "{" alone, and an empty or all-blank string, return
		// false.
		for (int i = len - 1; i > start; i--) {
			if (json.charAt(i) == ' ' || json.charAt(i) == '\r' || json.charAt(i) == '\n') continue;
			else if (json.charAt(i) != '}') return false;
			else return true;
		}
		
		return false;
	}
	
	public static boolean isXMLString(String xml) {
		// trim already strips leading and trailing chars up to U+0020, so "<" alone or "" returns
		// false and "<a/>" returns true.
		xml = xml.trim();
		int len = xml.length();
		int start = len;
		
		for (int i = 0; i < len; i++) {
			if (xml.charAt(i) == ' ' || xml.charAt(i) == '\r' || xml.charAt(i) == '\n') continue;
			else if (xml.charAt(i) != '<') return false;
			else { start = i; break; }
		}
		for (int i = len - 1; i > start; i--) {
			if (xml.charAt(i) == ' ' || xml.charAt(i) == '\r' || xml.charAt(i) == '\n') continue;
			else if (xml.charAt(i) != '>') return false;
			else return true;
		}
		
		return false;
	}
}
