/*
 * Abstract view of a REST response or request body in JSON or XML, read through code, message,
 * value, item and list accessors. getInstance picks the subclass from the media type.
 */
package com.lanvotro.common.rest;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;

/**
 * rest调用的返回值的实现类的抽象类<br>
 * 通过定义对象的不同类型封装成json或者是xml
 *
 * 
 */
public abstract class RestVO{
	
	/**
	 * Only type and subtype decide, so "application/json;charset=UTF-8" yields a RestJSONVO; any
	 * other media type returns null.
	 */
	public static RestVO  getInstance(MediaType contentType, String body){
	    if("application".equals(contentType.getType()) && "json".equals(contentType.getSubtype()))
	      return new RestJSONVO(contentType,body);
	    else if("application".equals(contentType.getType()) && "xml".equals(contentType.getSubtype()))
	      return new RestXMLVO(contentType,body);
	    return null;
	}
	/**
	 * json或xml中的"code"代表的值
	 *
	 * @return
	 */
	public abstract Integer getCode();
	/**
	 * json或xml中的"msg"代表的值
	 *
	 * @return
	 */
	public abstract String getMessage();

  public abstract String getValue();

  /**
	 * json或xml的"item"中解析后的对象
	 *
	 * @param clazz
	 *          class类型
	 * @return clazz的实例化对象
	 */
	public abstract <T> T getObject(Class<T> clazz) throws Exception;
	/**
	 * json或xml中解析后的列表数据
	 *
	 * @param clazz
	 *          class类型
	 * @return 列表数据表格
	 */
	public abstract <T> TableVO<T> getDataTable(Class<T> clazz);
	/**
	 * rest调用的返回值
	 *
	 * @return
	 */
	public abstract String getRspText();

	public abstract String getReqText();

	public abstract MediaType getContentType();
	
	/**
	 * The entity body is this object itself, with the subclass's content type as its header.
	 */
	public HttpEntity<RestVO> getHttpEntity() {
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(getContentType());
		return new HttpEntity<RestVO>(this, headers);
	}
	
	

}
