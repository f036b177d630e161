/*
 * Wraps a JSON response that carries "code", "msg" and "val" fields plus an optional "item" or
 * "list" payload, copying the first three into the inherited ResultVO fields. The String
 * constructors parse the text and keep it, and every constructor ends in the JSONObject-and-class
 * one, which does the reading. When a class is passed, the payload is converted at once through
 * JSONObjUtil; otherwise the JSONObject is kept and converted later by getObject or getObjectList.
 * The first converted value is cached in object and returned by later calls whatever class they
 * pass.
 */
package com.lanvotro.common.vo;

import com.lanvotro.common.json.JSONListObj;
import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.log.Log;
import com.lanvotro.common.util.JSONObjUtil;

import java.util.List;

public class JSONResultVO extends ResultVO {
	
	private String result;
	private JSONObject resultJson;
	private JSONObject objectJson;
	private JSONListObj listObj;
	private Object object;
	
	/**
	 * Codes 0 and 1 both count as non-error; any other value, such as 2 or -1, marks an error.
	 */
	public boolean isErrorVO() {
		return (getCode() != 0 && getCode() != 1);
	}
				
	public JSONResultVO(String sResultJson) throws Exception {
		this(sResultJson, null);
	}
	
	public JSONResultVO(String sResultJson, Class<?> clazz) throws Exception {
		this(new JSONObject(sResultJson), clazz);
		// Assigned after delegation because this(...) must come first; toString then returns this
		// exact text instead of re-serializing.
		result = sResultJson;
	}
	
	public JSONResultVO(JSONObject resultJson) throws Exception {
		this(resultJson, null);
	}
	
	public JSONResultVO(JSONObject resultJson, Class<?> clazz) throws Exception {
		this.resultJson = resultJson;				
		this.setCode(resultJson.optInt("code"));
		this.setMessage(resultJson.optString("msg"));
		this.setValue(resultJson.optString("val"));
		
		// "item" is checked first, so if both keys exist the "list" payload is ignored.
		if(resultJson.has("item")) { 
			objectJson = resultJson.optJSONObject("item");	
			// A payload that optJSONObject does not return as an object, such as a string or
			// number, is stored as it is and never converted by class.
			if(objectJson == null) {
				object = resultJson.opt("item");
				this.setObj(object);
			} else if(clazz != null) {
				object = JSONObjUtil.jsonToObj(objectJson, clazz);
				this.setObj(object);
			} else {
				this.setObj(objectJson);
			}			
		} else if(resultJson.has("list")) {			
			// A "list" value that optJSONObject does not return as an object leaves object,
			// objectJson and listObj all null.
			objectJson = resultJson.optJSONObject("list");

			if(objectJson != null) {
				if(clazz != null) {
					object = JSONObjUtil.getObjectList(clazz, objectJson);
					this.setObj(object);
				} else {
					this.setObj(objectJson);
				}				
				listObj = new JSONListObj(objectJson);
			}						
		}
	}

	@SuppressWarnings("unchecked")
	public <T> T getObject(Class<T> clazz) throws Exception {
		// A value cached by an earlier call or by the constructor is cast unchecked, so clazz is
		// ignored once object is set.
		if(object != null) {
			return (T)object;
		} else if(objectJson != null) {
			object = JSONObjUtil.jsonToObj(objectJson, clazz);
			return (T)object;
		}
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public <T> List<T> getObjectList(Class<T> clazz) {
		// Shares the object cache with getObject, so whichever method converts first decides what
		// both return afterwards.
		if(object != null) {
			return (List<T>)object;
		} else if(objectJson != null) {
			object = JSONObjUtil.getObjectList(clazz, objectJson);
			return (List<T>)object;
		}

		return null;
	}
		
	public JSONListObj getListObj() {
		return listObj;
	}
	
	public String getResult() {
		return result;
	}
	
	public JSONObject getObjectJson() {
		// Logs the full response for diagnosis but still returns null.
		if(objectJson == null) {
			Log.error(this.getClass(), "getObjectJson is null result:" + this.toString());
		}
		return objectJson;
	}
	
	public JSONObject getResultJson() {
		return resultJson;
	}
	
	public String toString() {
		if(result != null) {
			return result;
		}
		return resultJson.toString();
	}

}
