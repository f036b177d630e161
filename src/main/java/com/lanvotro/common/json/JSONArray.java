package com.lanvotro.common.json;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * JSON数组: 有序的值序列, 值的处理同JSONObject
 * 
 */
public class JSONArray {
	/** 值列表 */
	protected List myArrayList = new ArrayList<Object>();

	/**
	 * 空数组
	 */
	public JSONArray() {
	}

	/**
	 * 从集合生成, 值的包装同JSONObject.put
	 * 
	 * @param collection
	 *            集合
	 */
	public JSONArray(final Collection collection) {
		// A null collection gives an empty array. Each element is wrapped as in JSONObject.put,
		// and null elements become NULL.
		this.addAll(collection);
	}

	/**
	 * 从Java数组(或集合)生成
	 * 
	 * @param array
	 *            数组
	 * @throws JSONException
	 *             不是数组或集合
	 */
	@SuppressWarnings("unchecked")
	public JSONArray(final Object array) throws JSONException {
		// Collections are checked first. Null is neither a collection nor an array, so it reaches
		// the exception.
		if (array instanceof Collection) {
			this.addAll((Collection<?>) array);
		} else if (array != null && array.getClass().isArray()) {
			final int length = Array.getLength(array);
			for (int i = 0; i < length; i++) {
				// Primitive arrays work too: an int[] becomes boxed Integers, one per slot.
				this.myArrayList.add(JSONObject.wrap(Array.get(array, i)));
			}
		} else {
			throw new JSONException("JSONArray initial value should be an array or a collection.");
		}
	}

	/**
	 * 解析JSON文本
	 * 
	 * @param source
	 *            以'['开始的JSON文本
	 * @throws JSONException
	 *             文本格式错误
	 */
	public JSONArray(final String source) throws JSONException {
		// Text that opens with '{' is rejected here, so the cast always sees a JSONArray.
		this.myArrayList = ((JSONArray) JSONObject.parse(source, '[')).myArrayList;
	}

	@SuppressWarnings("unchecked")
	private void addAll(final Collection<?> collection) {
		if (collection != null) {
			for (final Object o : collection) {
				this.myArrayList.add(JSONObject.wrap(o));
			}
		}
	}

	/**
	 * @return 内部列表本身
	 */
	public List getList() {
		// Returns the live list; values added through it skip wrapping and are written as they
		// are.
		return this.myArrayList;
	}

	/**
	 * 深度复制为List/Map, NULL转为null
	 * 
	 * @return List
	 */
	public List<Object> toList() {
		final List<Object> result = new ArrayList<Object>(this.myArrayList.size());
		for (final Object o : this.myArrayList) {
			// NULL becomes null and nested JSONObject or JSONArray values become new Map or List
			// copies.
			result.add(JSONObject.unwrap(o));
		}
		return result;
	}

	/**
	 * @return 元素数量
	 */
	public int length() {
		return this.myArrayList.size();
	}

	/**
	 * @param index
	 *            下标
	 * @return 值
	 * @throws JSONException
	 *             下标越界
	 */
	public Object get(final int index) throws JSONException {
		if (index < 0 || index >= this.myArrayList.size()) {
			throw new JSONException("JSONArray[" + index + "] not found.");
		}
		return this.myArrayList.get(index);
	}

	/**
	 * @param index
	 *            下标
	 * @return 值的字符串形式
	 * @throws JSONException
	 *             下标越界
	 */
	public String getString(final int index) throws JSONException {
		// A NULL element gives the text "null", not the empty string that JSONObject.optString
		// returns.
		return String.valueOf(this.get(index));
	}

	/**
	 * @param index
	 *            下标
	 * @return JSONArray值
	 * @throws JSONException
	 *             下标越界或类型不符
	 */
	public JSONArray getJSONArray(final int index) throws JSONException {
		final Object value = this.get(index);
		if (!(value instanceof JSONArray)) {
			throw new JSONException("JSONArray[" + index + "] is not a JSONArray.");
		}
		return (JSONArray) value;
	}

	/**
	 * 紧凑的JSON文本
	 */
	@Override
	public String toString() {
		return JSONObject.text(this, null);
	}
}
