package com.lanvotro.common.json;

/**
 * JSON字符串
 * 
 */
public interface JSONString {

	/**
	 * 转换为JSON字符串
	 * 
	 * @return JSON字符串
	 */
	public abstract String toJSONString();
}
