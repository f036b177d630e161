/*
 * Sets up the shared connection prefix for reaching an httpsqs queue server. An instance is filled
 * through setIp and setPort. init then passes those values to the static setConnectionInfo, which
 * probes the server over HTTP and changes prefix, charset and configured only when the probe
 * succeeds. That static state is shared by every instance, so the latest successful call wins.
 */
package com.lanvotro.common.httpsqs;

import com.lanvotro.common.exception.HttpsqsException;
import com.lanvotro.common.log.Log;
import com.lanvotro.common.util.DateUtil;
import com.lanvotro.common.util.ParameterUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Httpsqs队列管理器
 * 
 */
public class Httpsqs4j {
	/** httpsqs链接参数 */
	private String ip;
	private int port = 1218;

	protected static String charset = "UTF-8"; // 编码
	protected static String prefix; // 连接地址
	protected static boolean configured = false; // 重连标记

	/**
	 * Failures, including the NullPointerException for a blank ip, are logged and not rethrown, so
	 * a caller can't tell from init whether prefix was set.
	 */
	public void init() {
		try {
			setConnectionInfo(ip, port, charset);
		} catch (Exception e) {
			Log.error(Httpsqs4j.class, e, "init ip:" + ip + " port:" + port);
		}
	}

	/**
	 * 设置链接信息
	 * 
	 * @param ip
	 *            Httpsqs ip
	 * @param port
	 *            Httpsqs port
	 * @param charset
	 *            字符编码
	 * @throws HttpsqsException
	 */
	public static void setConnectionInfo(String ip, int port, String charset)
			throws HttpsqsException {
		// 空值处理
		if (ParameterUtil.isNullOrBlankTrim(ip)) {
			throw new NullPointerException("ip is null");
		}

		// 空值处理
		if (ParameterUtil.isNullOrBlankTrim(charset)) {
			charset = Httpsqs4j.charset;
		}

		// 检测连接效果
		HttpURLConnection conn = null;
		String strPrefix = "http://" + ip + ":" + port + "/";
		// A failed probe throws before the static fields change, leaving any earlier prefix in
		// place; finally closes the connection either way.
		try {
			URL url = new URL(strPrefix);
			conn = (HttpURLConnection) url.openConnection();
			conn.connect();
		} catch (IOException e) {
			throw new HttpsqsException(strPrefix + " cannot located.", e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}

		Httpsqs4j.prefix = strPrefix + "?";
		Httpsqs4j.charset = charset;
		boolean reconnect = configured;
		configured = true;

		// An earlier successful call makes this one a reconnect.
		String sInfo = "Httpsqs client " + (reconnect ? "reconnect" : "connect") + " to ip:" + ip + " port:" + port;
		if (Log.isWarnEnabled()) {
			Log.warn(Httpsqs4j.class, sInfo);
		} else {
			System.out.println("Httpsqs4j>> " + sInfo + " date:" + DateUtil.getNowTime());
		}
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
