package com.lanvotro.common.base;

/**
 * 字段参数定义
 */
public class Constants {

	/**
	 * 默认字符编码
	 */
	public static final String DEFAULT_ENCODING = "UTF-8";
	
	/**
	 * 请求时间
	 */
	public static final String REQUEST_TIME = "request_time";

	/**
	 * 交换字符
	 */
	public static final char EXCHANGE_CHARACTER = '*';
	
	/**
	 * 分隔字符
	 */
	public static final char SPLIT_CHARACTER = ',';

	/**
	 * 本地上传,如果为交换上传，此值应该为为外部存储地址,如果为互联网上传，此值应该为访问URL
	 */
	public static final byte UPLOAD_BY_LOCAL = 1;

	/**
	 * 作为交换调用的本地上传
	 */
	public static final byte UPLOAD_BY_INS = 2;
	
	/**
	 * 作为互联网上传文件
	 */
	public static final byte UPLOAD_BY_URL = 3;
}
