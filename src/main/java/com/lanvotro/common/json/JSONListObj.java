/*
 * Splits a list object shaped {"page":…,"header":[…],"data":[[…],…]} into its parts once, in the
 * constructor, and keeps them final. A missing or wrongly typed part becomes null instead of
 * raising an error.
 */
package com.lanvotro.common.json;

/**
 * 结果中的列表部分: {"page":{...},"header":["name",...],"data":[[v,...],...]}, page可选
 * 
 */
public class JSONListObj {
	/** 列表对象 */
	private final JSONObject list;
	/** 分页信息 */
	private final JSONObject page;
	/** 列名 */
	private final String[] header;
	/** 数据行 */
	private final JSONArray data;

	/**
	 * @param list
	 *            列表对象, 可为null
	 */
	public JSONListObj(final JSONObject list) {
		this.list = list;
		// A null list makes every part null, so callers must check each getter.
		if (list == null) {
			this.page = null;
			this.header = null;
			this.data = null;
			return;
		}
		this.page = list.optJSONObject("page");
		final Object h = list.opt("header");
		if (h instanceof JSONArray) {
			final JSONArray names = (JSONArray) h;
			this.header = new String[names.length()];
			for (int i = 0; i < this.header.length; i++) {
				// getString goes through String.valueOf, so a JSON null header entry becomes the
				// text "null".
				this.header[i] = names.getString(i);
			}
		} else {
			this.header = null;
		}
		final Object d = list.opt("data");
		// Only the outer array is checked; rows are not checked to be arrays.
		this.data = d instanceof JSONArray ? (JSONArray) d : null;
	}

	/**
	 * @return 列表对象, 可为null
	 */
	public JSONObject getList() {
		return this.list;
	}

	/**
	 * @return 分页信息, 没有时为null
	 */
	public JSONObject getPage() {
		return this.page;
	}

	/**
	 * @return 列名, 没有时为null
	 */
	public String[] getHeader() {
		return this.header;
	}

	/**
	 * @return 数据行(每行一个JSONArray), 没有时为null
	 */
	public JSONArray getData() {
		return this.data;
	}
}
