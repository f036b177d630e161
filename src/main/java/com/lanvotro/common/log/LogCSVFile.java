/*
 * Writes CSV rows through LogFile, with columns fixed by a comma-separated header string. init
 * maps each lowercased header name to its column index. outObject and outMap use that map to place
 * getter results or map values into a row array. outRow formats each cell with objToString and
 * joins the cells with commas. The header must be set before init, or every row is built with zero
 * columns.
 */
package com.lanvotro.common.log;

import com.lanvotro.common.json.JSONException;
import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.util.DateUtil;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 输出CSV日志文件
 */
public class LogCSVFile extends LogFile {
	private String csvHeader;
	private Map<String, Integer> headerMap = new HashMap<String, Integer>();
	
	@Override
	public void init() {
		if(csvHeader == null) 
			Log.error(getClass(), "header is null");
		else {
			String[] headers = csvHeader.split(",");
			for(int i = 0; i < headers.length; i++) {
				headerMap.put(headers[i].toLowerCase(), i);
			}
		}
		super.init();
	}
	
	/**
	 * Cells are joined without escaping, and null cells become the text "null" through
	 * StringBuffer.append.
	 */
	public void outRow(Object[] row) {
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < row.length; i++) {
			if(i > 0) sb.append(",");
			sb.append(objToString(row[i]));
		}
		super.outLine(sb.toString());
	}
	
	/**
	 * 输出一个Bean到一行CSV中，输出Bean的所有null属性为null，没有get方法的忽略输出
	 */
	public void outObject(Object pojo) {
		//初始化行
		Object[] row = new Object[headerMap.size()];
		// Only methods declared on the object's own class are seen, not inherited ones. getName
		// fills header "Name" or "NAME", because both sides are lowercased. A public get or is
		// method that needs arguments fails in invoke and is logged, and the loop goes on.
		Method[] methods = pojo.getClass().getDeclaredMethods();
		for(int i = 0; i < methods.length; i++) {
			try {
				Method method = methods[i];
				//只获取public方法
				if(Modifier.isPublic(method.getModifiers())) {
					String name = method.getName();
					String key = null;
					if(name.startsWith("get")) {
						key = name.substring(3);
					} else if(name.startsWith("is")) {
						key = name.substring(2);
					}
					if(key != null) {
						Integer index = headerMap.get(key.toLowerCase());
						if(index != null) {
							//使用method的invoke
							row[index] = method.invoke(pojo);
						}
					}
				}
			} catch(Exception e) {
				Log.error(getClass(), e);
			}
		}
		outRow(row);
	}
	
	/**
	 * 输出一个Map到一行CSV中，输出Map的所有key属性为null，忽略不存在header key
	 */
	public void outMap(Map<String, Object> map) {
		//初始化行
		Object[] row = new Object[headerMap.size()];
		Set<Map.Entry<String, Object>> set = map.entrySet();
		for(Map.Entry<String, Object> e : set) {
			// Keys absent from the header are skipped with a warning; header columns with no
			// matching key stay null.
			Integer index = headerMap.get(e.getKey().toLowerCase());
			if(index != null) {
				row[index] = e.getValue();
			} else {
				if(Log.isWarnEnabled()) {
					Log.warn(getClass(), "key:" + e.getKey() + "is not exist"
							+ " value:" + e.getValue());
				}
			}
		}
		outRow(row);
	}

	@Override
	protected String getHeader() {
		return csvHeader;
	}
	
	private String objToString(Object obj) {
		if(obj == null) {
			return null;
		} else if(obj instanceof String) {
			return JSONObject.quote((String)obj);
		} else if(obj instanceof Number) {
			// Integer, Long and Short print as-is. Other numbers go through
			// JSONObject.numberToString and fall back to toString if that throws.
			if(obj instanceof Integer || obj instanceof Long || obj instanceof Short)
				return obj.toString();
			try {
				return JSONObject.numberToString((Number)obj);
			} catch (JSONException e) {
				Log.error(getClass(), e);
				return obj.toString();
			}
		} else if(obj instanceof Date) {
			//java.sql.Date用日期格式，其他Date用时间格式
			if(obj instanceof java.sql.Date)
				return "\"" + DateUtil.dateFormat((Date)obj) + "\"";
			else
				return "\"" + DateUtil.timeFormat((Date)obj) + "\"";
		} else {
			//Boolean JsonObject and JsonArray
			return JSONObject.quote(obj.toString());
		}
	}

	public void setCsvHeader(String csvHeader) {
		this.csvHeader = csvHeader;
	}

}
