/*
 * Writes a JSONObject as XML, one element per key, recursing through nested objects in key order.
 * NULL gives an empty element, dates use DateUtil.timeFormat and other values their escaped
 * toString text.
 */
package com.lanvotro.common.json;

import com.lanvotro.common.util.DateUtil;

import java.util.Date;
import java.util.Map;

/**
 * JSONObject转为XML
 * 
 */
public class JSONXML {

	/**
	 * 转为以tagName为根元素的XML: 每个键一个元素, JSONArray的每项一个以键命名的元素, NULL为空元素
	 * 
	 * @param json
	 *            JSON对象
	 * @param tagName
	 *            根元素名
	 * @return XML文本
	 * @throws JSONException
	 */
	public static String toString(final JSONObject json, final String tagName) throws JSONException {
		final StringBuilder sb = new StringBuilder();
		// A null object still yields the root pair, e.g. <r></r> for tag r.
		element(sb, tagName, json == null ? new JSONObject() : json);
		return sb.toString();
	}

	private static void element(final StringBuilder sb, final String key, final Object value) {
		// An array has no wrapper of its own: {"a":[1,2]} under root r becomes
		// <r><a>1</a><a>2</a></r>, and an empty array writes nothing.
		if (value instanceof JSONArray) {
			for (final Object item : ((JSONArray) value).getList()) {
				// A nested array gets one extra element of the same name, so key a with [[1,2]]
				// gives <a><a>1</a><a>2</a></a>.
				if (item instanceof JSONArray) {
					sb.append('<').append(key).append('>');
					element(sb, key, item);
					sb.append("</").append(key).append('>');
				} else {
					element(sb, key, item);
				}
			}
		} else if (value == null || JSONObject.NULL.equals(value)) {
			sb.append('<').append(key).append("/>");
		} else {
			sb.append('<').append(key).append('>');
			if (value instanceof JSONObject) {
				for (final Map.Entry<String, Object> e : ((JSONObject) value).getMap().entrySet()) {
					element(sb, e.getKey(), e.getValue());
				}
			} else if (value instanceof Date) {
				sb.append(DateUtil.timeFormat((Date) value));
			} else {
				escape(sb, value.toString());
			}
			sb.append("</").append(key).append('>');
		}
	}

	private static void escape(final StringBuilder sb, final String s) {
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
	}
}
