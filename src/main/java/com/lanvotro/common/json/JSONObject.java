/*
 * Holds an insertion-ordered, string-keyed map of JSON values and converts between it, Java
 * objects and JSON text. Values enter through wrap, which turns maps, collections, arrays and
 * beans into nested JSONObject and JSONArray values, and leave through unwrap, which deep-copies
 * them back to plain maps and lists. The private Parser walks text with one shared cursor and
 * builds the same kinds of values, while the static write serializes any value and is shared with
 * JSONArray and JSONWriter. The NULL singleton stands for JSON null, kept apart from a missing
 * key.
 */
package com.lanvotro.common.json;

import com.lanvotro.common.util.DateUtil;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * JSON对象: 保持键顺序的名值对集合, 值保留Java类型(String, Integer, Long, Double, Boolean, Date, byte[], JSONObject, JSONArray,
 * NULL)
 * 
 */
public class JSONObject {
	/** JSON的null值, 等于null和自身 */
	public static final Object NULL = new Null();

	/** 键值 */
	protected Map<String, Object> map = new LinkedHashMap<String, Object>();

	/**
	 * 空对象
	 */
	public JSONObject() {
	}

	/**
	 * 复制Map的键值, null值忽略
	 * 
	 * @param map
	 *            源Map
	 */
	public JSONObject(final Map map) {
		// Keys pass through String.valueOf, so a key 1 becomes "1" and a null key "null"; entries
		// with null values are left out.
		this.putAll(map, false);
	}

	/**
	 * 从bean的公共getter生成, null属性忽略
	 * 
	 * @param bean
	 *            bean, Map或JSONObject
	 */
	public JSONObject(final Object bean) {
		this(bean, false);
	}

	/**
	 * 从bean的公共getter生成
	 * 
	 * @param bean
	 *            bean, Map或JSONObject
	 * @param hasNull
	 *            是否保留null属性(存为NULL)
	 */
	public JSONObject(final Object bean, final boolean hasNull) {
		// A JSONObject source is copied one level deep: the entries are new, but nested JSONObject
		// and JSONArray values stay shared.
		if (bean instanceof JSONObject) {
			this.map.putAll(((JSONObject) bean).map);
		} else if (bean instanceof Map) {
			this.putAll((Map<?, ?>) bean, hasNull);
		} else if (bean != null) {
			final Method[] methods = bean.getClass().getMethods();
			// getMethods has no fixed order, so sorting by name makes the key order repeatable; it
			// also settles duplicates, since for getActive and isActive, both keyed "active", the
			// later isActive value wins.
			Arrays.sort(methods, (a, b) -> a.getName().compareTo(b.getName()));
			for (final Method m : methods) {
				final String name = m.getName();
				int n = 0;
				// An is-prefix is accepted for any return type, not only boolean; a bare get or is
				// fails the length check and is skipped.
				if (name.startsWith("get") && name.length() > 3 && !"getClass".equals(name)) {
					n = 3;
				} else if (name.startsWith("is") && name.length() > 2) {
					n = 2;
				}
				// Only non-static, no-argument methods with a result qualify; bridge methods are
				// dropped so one generic getter is not read twice.
				if (n == 0 || m.getParameterTypes().length != 0 || m.getReturnType() == void.class || m.isBridge()
						|| Modifier.isStatic(m.getModifiers())) {
					continue;
				}
				final Object value;
				try {
					// A public method declared in a non-public class cannot be invoked
					// reflectively without setAccessible, so such getters are opened first.
					if (!Modifier.isPublic(m.getDeclaringClass().getModifiers())) {
						m.setAccessible(true);
					}
					value = m.invoke(bean);
				} catch (final Exception e) {
					// A getter that throws or cannot be opened is skipped, and the other getters
					// are still read.
					continue;
				}
				// The first letter after the prefix is lowercased: getName gives "name", getURL
				// gives "uRL".
				final String key = Character.toLowerCase(name.charAt(n)) + name.substring(n + 1);
				if (value != null) {
					this.map.put(key, wrap(value));
				} else if (hasNull) {
					this.map.put(key, NULL);
				}
			}
		}
	}

	/**
	 * 解析JSON文本
	 * 
	 * @param source
	 *            以'{'开始的JSON文本
	 * @throws JSONException
	 *             文本格式错误
	 */
	public JSONObject(final String source) throws JSONException {
		// parse has checked that the text starts with '{', so its result is a JSONObject and the
		// cast holds; this object takes over the parsed map.
		this.map = ((JSONObject) parse(source, '{')).map;
	}

	private void putAll(final Map<?, ?> source, final boolean hasNull) {
		if (source == null) {
			return;
		}
		for (final Map.Entry<?, ?> e : source.entrySet()) {
			if (e.getValue() != null) {
				this.map.put(String.valueOf(e.getKey()), wrap(e.getValue()));
			} else if (hasNull) {
				this.map.put(String.valueOf(e.getKey()), NULL);
			}
		}
	}

	/**
	 * 设置值: Map转为JSONObject, Collection和数组(byte[]除外)转为JSONArray, bean转为JSONObject
	 * 
	 * @param key
	 *            键
	 * @param value
	 *            值, null时删除该键
	 * @return this
	 * @throws JSONException
	 *             键为null
	 */
	public JSONObject put(final String key, final Object value) throws JSONException {
		if (key == null) {
			throw new JSONException("Null key.");
		}
		// A null value removes the key, unlike put(key, NULL), which stores JSON null and keeps
		// the key.
		if (value == null) {
			this.map.remove(key);
		} else {
			this.map.put(key, wrap(value));
		}
		return this;
	}

	/**
	 * @param key
	 *            键
	 * @return 值
	 * @throws JSONException
	 *             键不存在
	 */
	public Object get(final String key) throws JSONException {
		final Object value = this.opt(key);
		// Only a missing key fails; a key holding NULL returns NULL, which is a real object in the
		// map.
		if (value == null) {
			throw new JSONException("JSONObject[" + quote(key) + "] not found.");
		}
		return value;
	}

	/**
	 * @param key
	 *            键
	 * @return 值, 不存在时为null
	 */
	public Object opt(final String key) {
		return key == null ? null : this.map.get(key);
	}

	/**
	 * @param key
	 *            键
	 * @return 整数值, 不存在或非数字时为0
	 */
	public int optInt(final String key) {
		// toNumber also accepts numeric strings, so "3.7" gives 3 by truncation, while "x" or a
		// Boolean gives 0.
		final Number n = toNumber(this.opt(key));
		return n == null ? 0 : n.intValue();
	}

	/**
	 * @param key
	 *            键
	 * @return 长整数值, 不存在或非数字时为0
	 */
	public long optLong(final String key) {
		final Number n = toNumber(this.opt(key));
		return n == null ? 0 : n.longValue();
	}

	/**
	 * @param key
	 *            键
	 * @return 字符串值, 不存在或NULL时为""
	 */
	public String optString(final String key) {
		final Object value = this.opt(key);
		// Other values use toString, so a nested object gives its JSON text and a Date gives
		// Date.toString, not the TIME_PATTERN form.
		return value == null || NULL.equals(value) ? "" : value.toString();
	}

	/**
	 * @param key
	 *            键
	 * @return JSONObject值, 不存在或类型不符时为null
	 */
	public JSONObject optJSONObject(final String key) {
		final Object value = this.opt(key);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	/**
	 * @param key
	 *            键
	 * @return JSONObject值
	 * @throws JSONException
	 *             不存在或类型不符
	 */
	public JSONObject getJSONObject(final String key) throws JSONException {
		final Object value = this.get(key);
		if (!(value instanceof JSONObject)) {
			throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONObject.");
		}
		return (JSONObject) value;
	}

	/**
	 * @param key
	 *            键
	 * @return JSONArray值
	 * @throws JSONException
	 *             不存在或类型不符
	 */
	public JSONArray getJSONArray(final String key) throws JSONException {
		final Object value = this.get(key);
		if (!(value instanceof JSONArray)) {
			throw new JSONException("JSONObject[" + quote(key) + "] is not a JSONArray.");
		}
		return (JSONArray) value;
	}

	/**
	 * @param key
	 *            键
	 * @return 是否包含该键
	 */
	public boolean has(final String key) {
		return this.map.containsKey(key);
	}

	/**
	 * @return 键的迭代器
	 */
	public Iterator<String> keys() {
		// The iterator runs over the live key set in insertion order; removing through it removes
		// the entry.
		return this.map.keySet().iterator();
	}

	/**
	 * @return 键的数量
	 */
	public int length() {
		return this.map.size();
	}

	/**
	 * @return 内部Map本身
	 */
	public Map<String, Object> getMap() {
		// Values put straight into the returned map are not passed through wrap.
		return this.map;
	}

	/**
	 * 深度复制为Map/List, NULL转为null
	 * 
	 * @return Map
	 */
	public Map<String, Object> toMap() {
		// Order is kept; only JSONObject, JSONArray and NULL are converted, so Date and byte[]
		// values are the same objects as in this map.
		final Map<String, Object> result = new LinkedHashMap<String, Object>();
		for (final Map.Entry<String, Object> e : this.map.entrySet()) {
			result.put(e.getKey(), unwrap(e.getValue()));
		}
		return result;
	}

	/**
	 * 紧凑的JSON文本, 时间按默认区域格式化
	 */
	@Override
	public String toString() {
		return text(this, null);
	}

	/**
	 * 紧凑的JSON文本, 时间按指定区域格式化
	 * 
	 * @param locale
	 *            区域
	 * @return JSON文本
	 */
	public String toLocaleString(final Locale locale) {
		return text(this, locale);
	}

	/**
	 * 转为带引号的JSON字符串
	 * 
	 * @param string
	 *            字符串, null时为""
	 * @return 带引号的字符串
	 */
	public static String quote(final String string) {
		// A null string is written as an empty JSON string, two quote marks, rather than raising
		// an error.
		if (string == null) {
			return "\"\"";
		}
		final StringBuilder sb = new StringBuilder(string.length() + 2).append('"');
		char prev = 0;
		for (int i = 0; i < string.length(); i++) {
			final char c = string.charAt(i);
			switch (c) {
			case '"':
			case '\\':
				sb.append('\\').append(c);
				break;
			// A slash is escaped only right after '<', so "</" is written as "<\/".
			case '/':
				sb.append(prev == '<' ? "\\/" : "/");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			default:
				// Other control characters below a space and those from 0x7F to 0x9F become a
				// backslash, u and four hex digits; for example char 1 is written with the digits
				// 0001.
				if (c < ' ' || (c >= '\u007f' && c < '\u00a0')) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			prev = c;
		}
		return sb.append('"').toString();
	}

	/**
	 * 数字转为文本, 小数去掉末尾的0和小数点
	 * 
	 * @param number
	 *            数字
	 * @return 文本
	 * @throws JSONException
	 *             null, NaN或无穷大
	 */
	public static String numberToString(final Number number) throws JSONException {
		if (number == null) {
			throw new JSONException("Null pointer");
		}
		// NaN and infinite Double or Float values have no JSON form, so they are rejected instead
		// of written.
		if ((number instanceof Double && (((Double) number).isNaN() || ((Double) number).isInfinite()))
				|| (number instanceof Float && (((Float) number).isNaN() || ((Float) number).isInfinite()))) {
			throw new JSONException("JSON does not allow non-finite numbers.");
		}
		String s = number.toString();
		// Zeros are trimmed only from plain decimals: "1.500" becomes "1.5" and "2.0" becomes "2",
		// while "1.0E10" is left as it is.
		if (s.indexOf('.') > 0 && s.indexOf('e') < 0 && s.indexOf('E') < 0) {
			int end = s.length();
			while (s.charAt(end - 1) == '0') {
				end--;
			}
			if (s.charAt(end - 1) == '.') {
				end--;
			}
			s = s.substring(0, end);
		}
		return s;
	}

	/**
	 * 包装值: Map转为JSONObject, Collection和数组(byte[]除外)转为JSONArray, bean转为JSONObject, null转为NULL
	 */
	static Object wrap(final Object value) {
		if (value == null) {
			return NULL;
		}
		// byte[] is kept instead of becoming a JSONArray; write later prints it element by
		// element, so bytes {1, 2} give [1,2].
		if (value instanceof JSONObject || value instanceof JSONArray || value instanceof JSONString || value instanceof byte[]) {
			return value;
		}
		// Maps go through the Map constructor, so their null values are dropped rather than kept
		// as NULL.
		if (value instanceof Map) {
			return new JSONObject((Map<?, ?>) value);
		}
		if (value instanceof Collection || value.getClass().isArray()) {
			return new JSONArray(value);
		}
		final String className = value.getClass().getName();
		// A remaining object from a non-bootstrap class loader outside java. and javax. is read as
		// a bean; enums, JDK types such as String, Date and numbers, and NULL are kept unchanged.
		// NULL needs its own check, since its class would otherwise pass and become an empty
		// object.
		if (!(value instanceof Enum) && value != NULL && value.getClass().getClassLoader() != null && !className.startsWith("java.")
				&& !className.startsWith("javax.")) {
			return new JSONObject(value);
		}
		return value;
	}

	/**
	 * 深度复制: JSONObject转为Map, JSONArray转为List, NULL转为null
	 */
	static Object unwrap(final Object value) {
		if (value instanceof JSONObject) {
			return ((JSONObject) value).toMap();
		}
		if (value instanceof JSONArray) {
			return ((JSONArray) value).toList();
		}
		// NULL.equals also matches a Java null, so both come back as null.
		return NULL.equals(value) ? null : value;
	}

	private static Number toNumber(final Object value) {
		if (value instanceof Number) {
			return (Number) value;
		}
		// Strings are trimmed and tried as a long, then as a double, so "42" gives a Long and "
		// 4.5 " a Double; anything else gives null.
		if (value instanceof String) {
			final String s = ((String) value).trim();
			try {
				return Long.valueOf(s);
			} catch (final NumberFormatException e) {
				try {
					return Double.valueOf(s);
				} catch (final NumberFormatException e2) {
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * 值转为紧凑的JSON文本
	 */
	static String text(final Object value, final Locale locale) {
		final StringBuilder sb = new StringBuilder();
		// StringBuilder never throws IOException, so this catch only meets the Appendable
		// signature of write.
		try {
			write(sb, value, locale);
		} catch (final IOException e) {
			throw new JSONException(e);
		}
		return sb.toString();
	}

	/**
	 * 写出值的JSON文本(JSONObject, JSONArray, JSONWriter共用)
	 */
	static void write(final Appendable w, final Object value, final Locale locale) throws IOException {
		// Java null and NULL both print as null, including null values inside raw Maps and
		// Collections.
		if (value == null || NULL.equals(value)) {
			w.append("null");
		} else if (value instanceof String) {
			w.append(quote((String) value));
		} else if (value instanceof Number) {
			w.append(numberToString((Number) value));
		} else if (value instanceof Boolean) {
			w.append(value.toString());
		} else if (value instanceof Date) {
			// A new formatter per date means no SimpleDateFormat, which is not thread-safe, is
			// shared; a null locale means the default locale.
			final SimpleDateFormat format = locale == null ? new SimpleDateFormat(DateUtil.TIME_PATTERN) : new SimpleDateFormat(DateUtil.TIME_PATTERN, locale);
			w.append(quote(format.format((Date) value)));
		} else if (value instanceof JSONString) {
			// JSONString output is appended as returned, without quoting.
			w.append(((JSONString) value).toJSONString());
		} else if (value instanceof JSONObject || value instanceof Map) {
			// Raw Maps and Collections are printed too, so values that never went through wrap
			// still serialize; map keys pass through String.valueOf.
			final Map<?, ?> m = value instanceof JSONObject ? ((JSONObject) value).map : (Map<?, ?>) value;
			w.append('{');
			boolean first = true;
			for (final Map.Entry<?, ?> e : m.entrySet()) {
				if (!first) {
					w.append(',');
				}
				first = false;
				w.append(quote(String.valueOf(e.getKey()))).append(':');
				write(w, e.getValue(), locale);
			}
			w.append('}');
		} else if (value instanceof JSONArray || value instanceof Collection) {
			final Collection<?> c = value instanceof JSONArray ? ((JSONArray) value).myArrayList : (Collection<?>) value;
			w.append('[');
			boolean first = true;
			for (final Object o : c) {
				if (!first) {
					w.append(',');
				}
				first = false;
				write(w, o, locale);
			}
			w.append(']');
		} else if (value.getClass().isArray()) {
			w.append('[');
			for (int i = 0; i < Array.getLength(value); i++) {
				if (i > 0) {
					w.append(',');
				}
				write(w, Array.get(value, i), locale);
			}
			w.append(']');
		} else {
			// Anything else, such as an enum, is written as its quoted toString text.
			w.append(quote(value.toString()));
		}
	}

	/**
	 * 解析JSON文本
	 * 
	 * @param source
	 *            文本
	 * @param open
	 *            期望的开始字符, '{'或'['
	 * @return JSONObject或JSONArray
	 */
	static Object parse(final String source, final char open) throws JSONException {
		if (source == null) {
			throw new JSONException("Null JSON text.");
		}
		final Parser p = new Parser(source);
		p.skip();
		// Only space, tab, CR and LF count as whitespace; empty text peeks 0 and so fails this
		// check.
		if (p.peek() != open) {
			throw p.error("A JSON text must begin with '" + open + "'");
		}
		final Object value = p.value();
		p.skip();
		// Trailing whitespace is allowed, but any other text after the first value fails, e.g. "{}
		// x".
		if (p.pos < source.length()) {
			throw p.error("Unexpected text after the end");
		}
		return value;
	}

	/**
	 * JSON文本解析器
	 */
	private static final class Parser {
		/**
		 * Text being parsed and one cursor that every method advances; each method starts at pos
		 * and leaves it just past what it read.
		 */
		private final String s;
		private int pos;

		Parser(final String s) {
			this.s = s;
		}

		JSONException error(final String message) {
			return new JSONException(message + " at position " + this.pos + (this.pos >= this.s.length() ? " (end of text)" : ""));
		}

		char peek() {
			// 0 past the end matches no expected character, so running out of text turns into the
			// relevant error.
			return this.pos < this.s.length() ? this.s.charAt(this.pos) : 0;
		}

		void skip() {
			char c;
			while ((c = this.peek()) == ' ' || c == '\t' || c == '\n' || c == '\r') {
				this.pos++;
			}
		}

		void expect(final char c) {
			this.skip();
			if (this.peek() != c) {
				throw this.error("Expected '" + c + "'");
			}
			this.pos++;
		}

		Object value() {
			this.skip();
			final char c = this.peek();
			switch (c) {
			case '{':
				return this.object();
			case '[':
				return this.array();
			case '"':
				return this.string();
			case 't':
				return this.word("true", Boolean.TRUE);
			case 'f':
				return this.word("false", Boolean.FALSE);
			case 'n':
				return this.word("null", NULL);
			default:
				// A leading plus sign or dot does not start a number and falls to the error below.
				if (c == '-' || (c >= '0' && c <= '9')) {
					return this.number();
				}
				throw this.error(this.pos >= this.s.length() ? "Missing value" : "Unexpected character '" + c + "'");
			}
		}

		/**
		 * Entered with pos on '{'. A trailing comma fails: {"a":1,} stops with "Expected a string
		 * key".
		 */
		JSONObject object() {
			this.pos++;
			final JSONObject o = new JSONObject();
			this.skip();
			if (this.peek() == '}') {
				this.pos++;
			} else {
				do {
					this.skip();
					if (this.peek() != '"') {
						throw this.error("Expected a string key");
					}
					final String key = this.string();
					this.expect(':');
					// A repeated key keeps the last value but the position of the first, as
					// LinkedHashMap.put does.
					o.map.put(key, this.value());
				} while (this.next(','));
				this.expect('}');
			}
			return o;
		}

		@SuppressWarnings("unchecked")
		JSONArray array() {
			this.pos++;
			final JSONArray a = new JSONArray();
			this.skip();
			if (this.peek() == ']') {
				this.pos++;
			} else {
				do {
					// A trailing comma fails here, since value meets ']' and reports an unexpected
					// character.
					a.myArrayList.add(this.value());
				} while (this.next(','));
				this.expect(']');
			}
			return a;
		}

		/** 下一个字符为c时跳过它 */
		private boolean next(final char c) {
			this.skip();
			if (this.peek() == c) {
				this.pos++;
				return true;
			}
			return false;
		}

		Object word(final String word, final Object value) {
			// Checks the literal only; "nul" fails here, while in "nullx" the leftover x fails in
			// the caller.
			if (!this.s.startsWith(word, this.pos)) {
				throw this.error("Unexpected word");
			}
			this.pos += word.length();
			return value;
		}

		/**
		 * Entered with pos on the opening quote and leaves it past the closing one; raw control
		 * characters must be escaped.
		 */
		String string() {
			this.pos++;
			final StringBuilder sb = new StringBuilder();
			while (true) {
				if (this.pos >= this.s.length()) {
					throw this.error("Unterminated string");
				}
				char c = this.s.charAt(this.pos);
				if (c == '"') {
					this.pos++;
					return sb.toString();
				}
				if (c < ' ') {
					throw this.error("Control character in string");
				}
				this.pos++;
				if (c != '\\') {
					sb.append(c);
					continue;
				}
				// peek gives 0 when the text ends after a backslash, which falls to the default
				// case as an illegal escape.
				c = this.peek();
				switch (c) {
				case '"':
				case '\\':
				case '/':
					sb.append(c);
					break;
				case 'b':
					sb.append('\b');
					break;
				case 'f':
					sb.append('\f');
					break;
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append('\r');
					break;
				case 't':
					sb.append('\t');
					break;
				case 'u':
					// The cursor is on 'u', so the hex digits sit at pos+1 to pos+4; pos += 4 and
					// the pos++ after the switch step past them. Digits 0041 give 65, the letter
					// A.
					int code = 0;
					for (int i = 1; i <= 4; i++) {
						final int d = this.pos + i < this.s.length() ? Character.digit(this.s.charAt(this.pos + i), 16) : -1;
						if (d < 0) {
							throw this.error("Bad unicode escape");
						}
						code = code * 16 + d;
					}
					// Each escape yields one UTF-16 unit, so a surrogate pair written as two
					// escapes joins back into one character.
					sb.append((char) code);
					this.pos += 4;
					break;
				default:
					throw this.error("Illegal escape");
				}
				this.pos++;
			}
		}

		Object number() {
			final int start = this.pos;
			if (this.peek() == '-') {
				this.pos++;
			}
			// A leading 0 takes no further digits, so in "01" the 1 is left over and fails in the
			// caller.
			if (this.peek() == '0') {
				this.pos++;
			} else {
				this.digits();
			}
			boolean decimal = false;
			if (this.peek() == '.') {
				this.pos++;
				this.digits();
				decimal = true;
			}
			if (this.peek() == 'e' || this.peek() == 'E') {
				this.pos++;
				if (this.peek() == '+' || this.peek() == '-') {
					this.pos++;
				}
				this.digits();
				decimal = true;
			}
			final String text = this.s.substring(start, this.pos);
			if (!decimal) {
				try {
					final long l = Long.parseLong(text);
					// Whole numbers become Integer when they fit an int and Long otherwise: 7
					// gives Integer, 3000000000 gives Long.
					return l == (int) l ? (Object) Integer.valueOf((int) l) : (Object) Long.valueOf(l);
				} catch (final NumberFormatException e) {
					// too big for a long
				}
			}
			// Fractions, exponents and whole numbers beyond the long range end as Double; "1e2"
			// gives 100.0.
			return Double.valueOf(text);
		}

		private void digits() {
			final int start = this.pos;
			while (this.peek() >= '0' && this.peek() <= '9') {
				this.pos++;
			}
			// At least one digit is required, so "-", "1." and "1e" fail as a bad number.
			if (this.pos == start) {
				throw this.error("Bad number");
			}
		}
	}

	/**
	 * NULL的类型
	 */
	private static final class Null {
		@Override
		public boolean equals(final Object o) {
			// Equal to null and to itself, so NULL.equals(value) tests for Java null and JSON null
			// in one call.
			return o == null || o == this;
		}

		@Override
		public int hashCode() {
			return 0;
		}

		@Override
		public String toString() {
			return "null";
		}
	}
}
