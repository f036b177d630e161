/*
 * Streams one JSON text to a Writer through chained calls, tracking position with a one-character
 * mode and a stack of open containers. A value needs an enclosing array or a preceding key, so a
 * bare top-level scalar is rejected. Once the outermost container closes, mode is 'd' and every
 * further call fails. The writer is not flushed or closed here.
 */
package com.lanvotro.common.json;

import java.io.IOException;
import java.io.Writer;

/**
 * JSON文本构建器: 依次调用object/array/key/value/endObject/endArray写出一个JSON文本
 * 
 */
public class JSONWriter {
	/** 状态: 'i'初始, 'o'对象中等待键, 'k'键之后, 'a'数组中, 'd'完成 */
	protected char mode = 'i';

	/** 输出 */
	protected Writer writer;

	/** 嵌套栈, 'o'对象或'a'数组 */
	private final StringBuilder stack = new StringBuilder();

	/** 下一个键或数组元素前是否需要逗号 */
	private boolean comma;

	/**
	 * @param w
	 *            输出
	 */
	public JSONWriter(final Writer w) {
		this.writer = w;
	}

	/**
	 * 开始对象
	 * 
	 * @return this
	 * @throws JSONException
	 *             位置不允许
	 */
	public JSONWriter object() throws JSONException {
		this.begin('o', '{');
		return this;
	}

	/**
	 * 结束对象
	 * 
	 * @return this
	 * @throws JSONException
	 *             不在对象中或缺少值
	 */
	public JSONWriter endObject() throws JSONException {
		if (this.mode != 'o') {
			throw new JSONException(this.mode == 'k' ? "Missing value after key." : "Misplaced endObject.");
		}
		this.end('}');
		return this;
	}

	/**
	 * 开始数组
	 * 
	 * @return this
	 * @throws JSONException
	 *             位置不允许
	 */
	public JSONWriter array() throws JSONException {
		this.begin('a', '[');
		return this;
	}

	/**
	 * 结束数组
	 * 
	 * @return this
	 * @throws JSONException
	 *             不在数组中
	 */
	public JSONWriter endArray() throws JSONException {
		if (this.mode != 'a') {
			throw new JSONException("Misplaced endArray.");
		}
		this.end(']');
		return this;
	}

	/**
	 * 写出键
	 * 
	 * @param key
	 *            键
	 * @return this
	 * @throws JSONException
	 *             键为null或不在等待键的位置
	 */
	public JSONWriter key(final String key) throws JSONException {
		if (key == null) {
			throw new JSONException("Null key.");
		}
		if (this.mode != 'o') {
			throw new JSONException("Misplaced key.");
		}
		// The comma flag separates keys: object().key("a").value(1).key("b").value(2).endObject()
		// writes {"a":1,"b":2}.
		this.write((this.comma ? "," : "") + JSONObject.quote(key) + ":");
		this.mode = 'k';
		return this;
	}

	/**
	 * 写出值, 格式同JSONObject.toString
	 * 
	 * @param value
	 *            值
	 * @return this
	 * @throws JSONException
	 *             不在等待值的位置
	 */
	public JSONWriter value(final Object value) throws JSONException {
		if (this.mode != 'a' && this.mode != 'k') {
			throw new JSONException("Value out of sequence.");
		}
		try {
			// In an object the comma was already written by key, so only array elements add one
			// here.
			if (this.mode == 'a' && this.comma) {
				this.writer.write(',');
			}
			JSONObject.write(this.writer, value, null);
		} catch (final IOException e) {
			throw new JSONException(e);
		}
		if (this.mode == 'k') {
			this.mode = 'o';
		}
		this.comma = true;
		return this;
	}

	private void begin(final char m, final char c) {
		if (this.mode != 'i' && this.mode != 'a' && this.mode != 'k') {
			throw new JSONException("Misplaced " + (m == 'o' ? "object." : "array."));
		}
		// Inside an array the separating comma is added; the new container starts with no comma
		// pending.
		this.write(this.mode == 'a' && this.comma ? "," + c : String.valueOf(c));
		this.stack.append(m);
		this.mode = m;
		this.comma = false;
	}

	private void end(final char c) {
		this.write(String.valueOf(c));
		this.stack.setLength(this.stack.length() - 1);
		// Popping restores the parent's mode, so a container opened after a key returns to 'o';
		// closing the outermost gives 'd'.
		this.mode = this.stack.length() == 0 ? 'd' : this.stack.charAt(this.stack.length() - 1);
		this.comma = true;
	}

	private void write(final String s) {
		try {
			this.writer.write(s);
		} catch (final IOException e) {
			throw new JSONException(e);
		}
	}
}
