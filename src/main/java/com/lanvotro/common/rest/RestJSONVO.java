/*
 * Wraps a JSON REST exchange in one of two roles: the one-argument constructor holds a request
 * body, while the two-argument constructor parses a response text whose "code", "msg", "val",
 * "item" and "list" fields the getters read.
 */
package com.lanvotro.common.rest;

import com.lanvotro.common.base.SystemConfig;
import com.lanvotro.common.json.JSONException;
import com.lanvotro.common.json.JSONListObj;
import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.util.JSONObjUtil;

import java.nio.charset.Charset;

import org.springframework.http.MediaType;

public class RestJSONVO extends RestVO{
	private JSONObject restObj = null;
	private MediaType contentType; 
	private String rspText;
	private Object reqBody;
	public RestJSONVO(Object obj){
    // A request-side object leaves restObj null, so every response getter returns null.
    contentType = new MediaType("application","json",Charset.forName(SystemConfig.DEFAULT_ENCODING));
    reqBody = obj;
	}
	public RestJSONVO(MediaType contentType, String rspText){
		try {
			this.contentType = contentType;
			this.rspText = rspText;
			restObj = new JSONObject(rspText);
		} catch (JSONException e) {
			// On unparsable text restObj stays null and only rspText and contentType are kept.
			e.printStackTrace();
		}
	}
	@Override
	public Integer getCode() {
		if(restObj != null)
			return restObj.optInt("code");
		return null;
	}
	@Override
	public <T> T getObject(Class<T> clazz) throws Exception {
		if(restObj != null) {
			// Built-in Java types such as String or Integer are returned as the raw item value
			// without conversion; Map is converted below.
			if(clazz.getPackage().getName().startsWith("java") && !"Map".equals(clazz.getSimpleName()))
			  return (T) restObj.opt("item");
			// A missing or non-object "item" yields null.
			JSONObject item = restObj.optJSONObject("item");
			if(item != null){
				String name = clazz.getSimpleName();
				if("JSONObject".equals(name))
					return (T) item;
				if("Map".equals(name)) {
					return (T) item.toMap();
				}
				// Any other class is filled from the item fields by JSONObjUtil.
				return JSONObjUtil.jsonToObj(item, clazz);
			}
		}
		return null;
	}
	@Override
	public String getMessage() {
		if(restObj != null)
			return restObj.optString("msg"); 
		return null;
	}
	@Override
	public String getValue() {
		if(restObj != null)
			return restObj.optString("val"); 
		return null;
	}
	@Override
	public String getRspText() {
		return rspText;
	}
	 
	@Override
	public <T> TableVO<T> getDataTable(Class<T> clazz) {
		// getListJSON is non-null whenever a response was parsed, even when "list" is absent.
		JSONListObj listObj = getListJSON();
		if(listObj != null)	
			return new TableVO<T>(clazz, listObj);
		return null;
	}
	@Override
	public MediaType getContentType() {
		return contentType;
	}
	@Override
	public String getReqText() {
		if(reqBody != null)
			return new JSONObject(reqBody).toString();
		return null;
	}
	public Object getReqBody() {
		return reqBody;
	}
	
	public JSONObject getItemJSON(){
		if(restObj != null){
			return restObj.optJSONObject("item");
		}
		return null;
	}
	public JSONListObj getListJSON(){
		if(restObj != null){
			// Wraps whatever optJSONObject returns, which may be null when "list" is missing.
			return new JSONListObj(restObj.optJSONObject("list"));
		}
		return null;
	}
}
