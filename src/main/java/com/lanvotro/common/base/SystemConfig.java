/*
 * Loads d1xn_common.properties from the classpath root once and exposes its entries as static
 * fields, converting numbers and building the default Locale.
 */
package com.lanvotro.common.base;

import com.lanvotro.common.log.Log;

import java.io.IOException;
import java.util.Locale;
import java.util.Properties;

/**
 * 系统配置参数定义
 */
public class SystemConfig {
	
	private static Properties prop = new Properties();
	
	static{
		// This block must stay above the fields, since static initialisers run in source order and
		// the fields read prop.
		try {
			prop.load(Constants.class.getResourceAsStream("/d1xn_common.properties"));
		} catch (IOException e) {
			Log.error(Constants.class, e);
		}
	}

	/**
	 * 重新加载时间
	 */
	public static final int RELOAD_INTERVAL_TIME = Integer.parseInt(prop.getProperty("reloadIntervalTime"));

	/**
	 * ImageMagick路径
	 */
	public static final String IMAGE_MAGICK_PATH = prop.getProperty("imageMagickPath");

	/**
	 * 请求超时时间
	 */
	public static int RSP_OVERTIME = Integer.parseInt(prop.getProperty("rspOvertime"));
	
	/**
	 * 默认字符编码
	 */
	public static final String DEFAULT_ENCODING = prop.getProperty("defaultEncoding");

	/**
	 * 默认域名
	 */
	public static final String DEFAULT_DOMAIN = prop.getProperty("defaultDomain");
	
	/**
	 * 上传文件过滤器
	 */
	public static final String UPLOAD_FILE_FILTER = prop.getProperty("uploadFileFilter");
	
	/**
	 * 默认包名
	 */
	public static final String DEFAULT_PACKAGE = prop.getProperty("defaultPackage");

	/**
	 * 测试验证码
	 */
	public static final String D1XN_TEST_VERIFY = prop.getProperty("testVerify");
	
	/**
	 * 默认本地化
	 */
	public static final Locale locale = new Locale(prop.getProperty("defaultLanguage"), prop.getProperty("defaultCountry"));

}
