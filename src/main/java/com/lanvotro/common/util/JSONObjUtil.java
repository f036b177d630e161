package com.lanvotro.common.util;

import com.lanvotro.common.base.IPojo;
import com.lanvotro.common.json.JSONArray;
import com.lanvotro.common.json.JSONListObj;
import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.log.Log;
import com.lanvotro.common.vo.PageVO;
import com.lanvotro.common.vo.ResultVO;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

/**
 * ResultVO与JSON之间的转换，XmlUtil的JSON版本
 */
public class JSONObjUtil {

	/** convert's answer for a value that does not fit the setter */
	private static final Object SKIP = new Object();

	private JSONObjUtil() {
	}

	/**
	 * 操作结果转为JSON：code、val、msg，以及item（对象）或list（集合）
	 *
	 * @param result
	 * @return JSONObject
	 */
	public static JSONObject getJSON(ResultVO result) {
		JSONObject json = new JSONObject();
		json.put("code", result.getCode());
		if (result.getValue() != null) {
			json.put("val", result.getValue());
		}

		Object obj = result.getObj();
		if (result.getMessage() != null) {
			json.put("msg", result.getMessage());
		} else if (result.getCode() == 0 || result.getCode() == 1) {
			json.put("msg", "OK");
		} else if (obj instanceof Exception) {
			json.put("msg", StringUtil.getExceptionSimpleInfo((Exception) obj));
		}

		// An exception is only summarised in msg; it is never written as an item.
		if (obj != null && !(obj instanceof Throwable)) {
			// JSON values and plain JDK values are written as they are; a List becomes a
			// header/data table under list; any other object becomes JSON from its properties.
			if (obj instanceof JSONObject || obj instanceof JSONArray || isPlainValue(obj)) {
				json.put("item", obj);
			} else if (obj instanceof List) {
				json.put("list", getJSON((List<?>) obj, null));
			} else {
				json.put("item", toJSON(obj, false));
			}
		}
		return json;
	}

	/**
	 * 集合转为JSON列表：{"page":{...},"header":[...],"data":[[...],...]}
	 *
	 * @param listVo
	 * @param page
	 *            分页信息，可为null
	 * @return JSONObject
	 */
	public static JSONObject getJSON(List<?> listVo, PageVO page) {
		JSONObject list = new JSONObject();
		if (page != null) {
			JSONObject pageJson = new JSONObject();
			pageJson.put("iRequestPageNum", page.getIRequestPageNum());
			pageJson.put("iTotalPageCount", page.getITotalPageCount());
			pageJson.put("iTotalRowCount", page.getITotalRowCount());
			pageJson.put("iPageRowCount", page.getIPageRowCount());
			list.put("page", pageJson);
		}
		List<String> header = new ArrayList<String>();
		List<List<Object>> data = new ArrayList<List<Object>>();
		if (listVo != null && !listVo.isEmpty()) {
			// Columns come from the first item, null properties included, so a column is not lost
			// because the first row happens to have no value for it.
			Iterator<String> keys = toJSON(listVo.get(0), true).keys();
			while (keys.hasNext()) {
				header.add(keys.next());
			}
			for (Object item : listVo) {
				JSONObject itemJson = toJSON(item, false);
				List<Object> row = new ArrayList<Object>(header.size());
				// Cells follow the header taken from the first item, so keys that only later items
				// have are dropped.
				for (String name : header) {
					Object value = itemJson.opt(name);
					// NULL keeps every row as long as the header.
					row.add(value == null ? JSONObject.NULL : value);
				}
				data.add(row);
			}
		}
		list.put("header", new JSONArray(header));
		list.put("data", new JSONArray(data));
		return list;
	}

	/**
	 * 错误结果转为JSON：code、val及msg（自定义信息，否则为错误码对应的信息）
	 *
	 * @param result
	 * @param request
	 *            用于确定信息的语言
	 * @return JSONObject
	 */
	public static JSONObject getErrorJSON(ResultVO result, ServletRequest request) {
		JSONObject json = new JSONObject();
		json.put("code", result.getCode());
		if (result.getValue() != null) {
			json.put("val", result.getValue());
		}
		String msg;
		Object obj = result.getObj();
		if (result.getMessage() != null) {// 优先使用自定义信息
			msg = result.getMessage();
		} else if (obj instanceof Exception) {
			// The exception's summary is the only argument, {0}.
			msg = ControllerUtil.getCodeMsg(result.getCode(), request, new Object[] { StringUtil.getExceptionSimpleInfo((Exception) obj) });
		} else if (obj == null) {
			msg = ControllerUtil.getCodeMsg(result.getCode(), request, null);
		} else if (obj instanceof Object[]) {
			msg = ControllerUtil.getCodeMsg(result.getCode(), request, (Object[]) obj);
		} else {
			msg = ControllerUtil.getCodeMsg(result.getCode(), request, new Object[] { obj });
		}
		json.put("msg", msg);
		return json;
	}

	/**
	 * JSON对象转为clazz的实例，按set方法名取值并按参数类型转换
	 *
	 * @param json
	 * @param clazz
	 *            需有public无参构造方法
	 * @return clazz的实例
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static <T> T jsonToObj(JSONObject json, Class<T> clazz) throws Exception {
		// clazz needs an accessible no-argument constructor.
		Object obj = clazz.newInstance();// 创建实例
		Method[] methods = clazz.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			String name = m.getName();
			if (!name.startsWith("set") || name.length() < 4 || m.getParameterTypes().length != 1) {
				continue;
			}
			// The JSON key is the setter name without "set", first letter lowercased, e.g.
			// setIPageRowCount reads "iPageRowCount".
			name = name.substring(3, 4).toLowerCase() + name.substring(4);
			Class<?> type = m.getParameterTypes()[0];
			if (IPojo.class.isAssignableFrom(type)) {// 内嵌IPojo类
				// Filled from a nested object of that name when there is one, otherwise from the
				// same flat object, as XmlUtil.itemElement2Obj does.
				JSONObject inJson = json.optJSONObject(name);
				// A nested IPojo type that again holds its own type through a setter recurses
				// without end when no nested object is present.
				m.invoke(obj, jsonToObj(inJson != null ? inJson : json, type));
			} else if (json.has(name)) {
				// Setters with no matching key are left untouched, and so are primitive setters whose
				// value is null or blank.
				Object value = convert(json.opt(name), type);
				if (value != SKIP && (value != null || !type.isPrimitive())) {
					m.invoke(obj, value);
				}
			}
		}
		return (T) obj;
	}

	/**
	 * JSON列表的每一行转为clazz的实例
	 *
	 * @param clazz
	 * @param list
	 *            JSON列表：header及data
	 * @return 实例列表；出错时记录日志并返回已转换的部分，list为null时返回null
	 */
	public static <T> List<T> getObjectList(Class<T> clazz, JSONObject list) {
		if (list == null) {
			return null;
		}
		List<T> objs = new ArrayList<T>();
		try {
			JSONListObj listObj = new JSONListObj(list);
			String[] header = listObj.getHeader();
			JSONArray data = listObj.getData();
			if (header != null && data != null) {
				for (int i = 0; i < data.length(); i++) {
					JSONArray row = data.getJSONArray(i);
					JSONObject item = new JSONObject();
					// The shorter of header and row decides how many cells are used.
					for (int j = 0; j < header.length && j < row.length(); j++) {
						item.put(header[j], row.get(j));
					}
					objs.add(jsonToObj(item, clazz));
				}
			}
		} catch (Exception e) {
			Log.error(JSONObjUtil.class, e);
		}
		return objs;
	}

	/**
	 * a JSON value converted to the setter's parameter type: null for NULL and blank values
	 * (strings are kept as they are), SKIP for a value that does not fit the type.
	 */
	private static Object convert(Object value, Class<?> type) {
		if (value == null || value == JSONObject.NULL) {
			return null;
		}
		String typeName = type.getSimpleName().toLowerCase();
		// Dates become timeFormat text first, so a Date value can also go to a String setter.
		String text = value instanceof Date ? DateUtil.timeFormat((Date) value) : value.toString();
		if ("string".equals(typeName)) {
			return text;
		} else if (ParameterUtil.isNullOrBlank(text)) {
			return null;
		}
		Number num = value instanceof Number ? (Number) value : null;
		// Type names are matched case-insensitively, so boxed and primitive types share a branch.
		// A Number is narrowed, e.g. 3.9 for an int gives 3; text must parse exactly or
		// NumberFormatException is thrown.
		if ("long".equals(typeName)) {
			return num != null ? Long.valueOf(num.longValue()) : Long.valueOf(text.trim());
		} else if ("double".equals(typeName)) {
			return num != null ? Double.valueOf(num.doubleValue()) : Double.valueOf(text.trim());
		} else if ("float".equals(typeName)) {
			return num != null ? Float.valueOf(num.floatValue()) : Float.valueOf(text.trim());
		} else if ("boolean".equals(typeName)) {
			// Any text other than "true", in any case, gives false.
			return value instanceof Boolean ? value : Boolean.valueOf(text.trim());
		} else if ("short".equals(typeName)) {
			return num != null ? Short.valueOf(num.shortValue()) : Short.valueOf(text.trim());
		} else if ("integer".equals(typeName) || "int".equals(typeName)) {
			return num != null ? Integer.valueOf(num.intValue()) : Integer.valueOf(text.trim());
		} else if (type == Date.class) {
			// 处理时间类型
			if (value instanceof Date) {
				return value;
			}
			// A number is read as milliseconds since the epoch; text that does not parse gives
			// null.
			return num != null ? new Date(num.longValue()) : DateUtil.parseTime(text);
		}
		// Any other type is set only when the value already is an instance of it, e.g. a
		// JSONObject for a JSONObject setter.
		return type.isInstance(value) ? value : SKIP;
	}

	/**
	 * a bean, Map or JSONObject as a JSONObject.
	 */
	@SuppressWarnings("rawtypes")
	private static JSONObject toJSON(Object obj, boolean hasNull) {
		if (obj instanceof JSONObject) {
			return (JSONObject) obj;
		} else if (obj instanceof Map) {
			return new JSONObject((Map) obj);
		}
		// hasNull matters only for beans; a Map or JSONObject gives its own keys either way.
		return hasNull ? new JSONObject(obj, true) : new JSONObject(obj);
	}

	/**
	 * String, Number, Boolean, Date and other JDK values (and arrays) are written as they are.
	 */
	private static boolean isPlainValue(Object obj) {
		// Lists and Maps are excluded although they are java.* classes, so they go on to the table
		// and object branches.
		return obj == JSONObject.NULL || obj.getClass().isArray()
				|| (obj.getClass().getName().startsWith("java.") && !(obj instanceof List) && !(obj instanceof Map));
	}
}
