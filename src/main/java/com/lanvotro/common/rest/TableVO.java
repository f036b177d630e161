/*
 * Holds a tabular REST result as strings: optional paging, column names and rows. The JSON
 * constructor copies a JSONListObj's page, header and data, turning each cell into text through
 * cellText. Anything the list does not carry stays null, and the setters let callers build a table
 * by hand.
 */
package com.lanvotro.common.rest;

import com.lanvotro.common.json.JSONArray;
import com.lanvotro.common.json.JSONListObj;
import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.util.DateUtil;
import com.lanvotro.common.vo.PageVO;

import java.util.Date;

/**
 * rest调用返回的列表数据表格：分页信息、表头及数据
 *
 * @param <T>
 *            行对象的类型
 */
public class TableVO<T> {
	private final Class<T> clazz; // 行对象的类型
	private PageVO page;
	private String[] header;
	private String[][] data;

	public TableVO(Class<T> clazz) {
		this.clazz = clazz;
	}

	/**
	 * 由JSON列表填充；单元格转为字符串，NULL转为null
	 *
	 * @param clazz
	 * @param list
	 *            may be null or hold a null list, which gives an empty table
	 */
	public TableVO(Class<T> clazz, JSONListObj list) {
		this(clazz);
		// A null list or list body leaves page, header and data all null.
		if (list == null || list.getList() == null) {
			return;
		}
		JSONObject pageJson = list.getPage();
		if (pageJson != null) {
			page = new PageVO();
			// optInt gives 0 for a missing key, so absent paging counts read as 0.
			page.setIPageRowCount(pageJson.optInt("iPageRowCount"));
			page.setIRequestPageNum(pageJson.optInt("iRequestPageNum"));
			page.setITotalPageCount(pageJson.optInt("iTotalPageCount"));
			page.setITotalRowCount(pageJson.optInt("iTotalRowCount"));
		}
		header = list.getHeader();
		JSONArray rows = list.getData();
		if (rows != null) {
			data = new String[rows.length()][];
			for (int i = 0; i < rows.length(); i++) {
				JSONArray row = rows.getJSONArray(i);
				// Each row is sized by its own JSON array, so rows may differ in length from each
				// other and from the header.
				data[i] = new String[row.length()];
				for (int j = 0; j < row.length(); j++) {
					data[i][j] = cellText(row.get(j));
				}
			}
		}
	}

	/**
	 * A Date becomes yyyy-MM-dd HH:mm:ss text; any other value uses toString.
	 */
	private static String cellText(Object value) {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		return value instanceof Date ? DateUtil.timeFormat((Date) value) : value.toString();
	}

	public PageVO getPage() {
		return page;
	}

	public void setPage(PageVO page) {
		this.page = page;
	}

	public String[] getHeader() {
		return header;
	}

	public void setHeader(String[] header) {
		this.header = header;
	}

	public String[][] getData() {
		return data;
	}

	public void setData(String[][] data) {
		this.data = data;
	}
}
