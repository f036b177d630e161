package com.lanvotro.common.util;

import com.lanvotro.common.base.SystemConfig;
import com.lanvotro.common.json.binary.BSONObject;
import com.lanvotro.common.log.Log;
import com.lanvotro.common.vo.ResultVO;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.TreeMap;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Controller输出工具：JSON/BSON/XML输出、错误码信息、语言环境、客户端IP及签名原文
 */
public class ControllerUtil {

	/** 错误码信息资源文件 */
	private static final String MESSAGE_BUNDLE = "d1xn_message";

	/** 指定语言环境的请求参数，如 en_US、en */
	private static final String LOCALE_PARAM = "locale";

	private ControllerUtil() {
	}

	/**
	 * 输出JSON
	 *
	 * @param response
	 * @param request
	 * @param json
	 * @param expiresTime
	 *            缓存秒数，null或不大于0时不缓存
	 * @throws UncheckedIOException
	 *             when writing fails
	 */
	public static void outputJSON(ServletResponse response, ServletRequest request, String json, Integer expiresTime) {
		// The charset named in the content type and the one textBytes encodes with are both
		// DEFAULT_ENCODING; changing one alone garbles the body.
		output(response, "application/json;charset=" + SystemConfig.DEFAULT_ENCODING, SystemConfig.DEFAULT_ENCODING, expiresTime, textBytes(json));
	}

	/**
	 * 输出BSON
	 *
	 * @param response
	 * @param request
	 * @param bson
	 * @param expiresTime
	 *            缓存秒数，null或不大于0时不缓存
	 * @throws UncheckedIOException
	 *             when writing fails
	 */
	public static void outputBSON(ServletResponse response, ServletRequest request, BSONObject bson, Integer expiresTime) {
		// The bytes from 0 to limit, wherever the buffer's position is.
		ByteBuffer buffer = bson.toBinary().duplicate();
		byte[] bytes = new byte[buffer.limit()];
		// duplicate() has its own position and limit, so rewinding here leaves the caller's buffer
		// untouched.
		buffer.rewind();
		buffer.get(bytes);
		// A null encoding makes output skip setCharacterEncoding, since the body is binary.
		output(response, "application/bson", null, expiresTime, bytes);
	}

	/**
	 * 输出XML
	 *
	 * @param response
	 * @param request
	 * @param xml
	 * @param expiresTime
	 *            缓存秒数，null或不大于0时不缓存
	 * @throws UncheckedIOException
	 *             when writing fails
	 */
	public static void outputXML(ServletResponse response, ServletRequest request, String xml, Integer expiresTime) {
		output(response, "application/xml;charset=" + SystemConfig.DEFAULT_ENCODING, SystemConfig.DEFAULT_ENCODING, expiresTime, textBytes(xml));
	}

	/**
	 * 输出错误码对应的JSON，出错只记录日志
	 *
	 * @param response
	 * @param request
	 * @param code
	 * @param args
	 *            错误信息参数
	 */
	public static void errorOutputJSON(ServletResponse response, ServletRequest request, int code, Object[] args) {
		// Any failure, including UncheckedIOException from output, is only logged, so the caller
		// gets no sign that the error body was not written.
		try {
			// args become the ResultVO's obj, which getErrorJSON spreads out as the MessageFormat
			// arguments.
			outputJSON(response, request, JSONObjUtil.getErrorJSON(errorResult(code, args), request).toString(), null);
		} catch (Exception e) {
			Log.error(ControllerUtil.class, e);
		}
	}

	/**
	 * 输出错误码对应的BSON，出错只记录日志
	 *
	 * @param response
	 * @param request
	 * @param code
	 * @param args
	 *            错误信息参数
	 */
	public static void errorOutputBSON(ServletResponse response, ServletRequest request, int code, Object[] args) {
		try {
			outputBSON(response, request, new BSONObject(JSONObjUtil.getErrorJSON(errorResult(code, args), request)), null);
		} catch (Exception e) {
			Log.error(ControllerUtil.class, e);
		}
	}

	/**
	 * 输出错误码对应的XML，出错只记录日志
	 *
	 * @param response
	 * @param request
	 * @param code
	 * @param args
	 *            错误信息参数
	 */
	public static void errorOutputXML(ServletResponse response, ServletRequest request, int code, Object[] args) {
		try {
			outputXML(response, request, XmlUtil.getErrorXML(errorResult(code, args), request), null);
		} catch (Exception e) {
			Log.error(ControllerUtil.class, e);
		}
	}

	/**
	 * 获取错误码对应的信息（d1xn_message资源文件，语言取自getD1xnLocale）
	 *
	 * @param code
	 * @param request
	 * @param args
	 *            MessageFormat参数，为null时原样返回信息
	 * @return 信息；资源文件中没有该错误码时为 "error code:N"
	 */
	public static String getCodeMsg(int code, ServletRequest request, Object[] args) {
		Locale locale = getD1xnLocale(request);
		String pattern;
		try {
			// No fallback to the JVM's default locale: a locale without its own file gets the
			// base (English) file.
			ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_BUNDLE, locale,
					ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
			// The key is the code in decimal, e.g. code 1001 looks up "1001".
			pattern = bundle.getString(String.valueOf(code));
		} catch (MissingResourceException e) {
			// The arguments still carry the detail when the code has no message.
			return "error code:" + code + (args == null || args.length == 0 ? "" : " " + StringUtil.array2String(args, ","));
		}
		// Without arguments the pattern is returned as it is, so quotes and braces in it are not
		// processed.
		if (args == null || args.length == 0) {
			return pattern;
		}
		// MessageFormat treats single quotes as escapes, so a message used with arguments needs ''
		// for a literal apostrophe.
		return new MessageFormat(pattern, locale).format(args);
	}

	/**
	 * 获取输出信息使用的语言环境：请求参数locale，否则为系统默认（SystemConfig.locale）
	 *
	 * @param request
	 * @return Locale
	 */
	public static Locale getD1xnLocale(ServletRequest request) {
		// A null request, or a blank or missing locale parameter, falls back to
		// SystemConfig.locale.
		Locale locale = request == null ? null : toLocale(request.getParameter(LOCALE_PARAM));
		return locale != null ? locale : SystemConfig.locale;
	}

	/**
	 * 获取请求指定的语言环境：请求参数locale，否则为请求的Accept-Language
	 *
	 * @param request
	 * @return Locale
	 */
	public static Locale getLocale(ServletRequest request) {
		// request must not be null here; without the parameter, the servlet container's locale for
		// the request is used.
		Locale locale = toLocale(request.getParameter(LOCALE_PARAM));
		return locale != null ? locale : request.getLocale();
	}

	/**
	 * 获取客户端真实IP：X-Forwarded-For的第一个地址，否则X-Real-IP，否则getRemoteAddr
	 *
	 * @param request
	 * @return IP
	 */
	public static String getRemoteAddr(HttpServletRequest request) {
		String forwarded = request.getHeader("X-Forwarded-For");
		if (forwarded != null) {
			for (String ip : forwarded.split(",")) {
				if (isKnownAddr(ip)) {
					return ip.trim();
				}
			}
		}
		String realIp = request.getHeader("X-Real-IP");
		if (isKnownAddr(realIp)) {
			return realIp.trim();
		}
		return request.getRemoteAddr();
	}

	/**
	 * 获取签名原文：按参数名排序的 name=value&amp;name=value（每个参数取第一个值）
	 *
	 * @param request
	 * @return 签名原文
	 */
	public static String getSignPlaintext(ServletRequest request) {
		// TreeMap sorts names in case-sensitive String order, e.g. b=2 and a=1 give "a=1&b=2"
		// whatever order they arrived in.
		Map<String, String[]> params = new TreeMap<String, String[]>(request.getParameterMap());
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String[]> entry : params.entrySet()) {
			String[] values = entry.getValue();
			if (sb.length() > 0) {
				sb.append("&");
			}
			// Values are not URL-encoded; only the first value of a repeated name is used, and a
			// missing value gives "name=".
			sb.append(entry.getKey()).append("=").append(values == null || values.length == 0 || values[0] == null ? "" : values[0]);
		}
		return sb.toString();
	}

	private static ResultVO errorResult(int code, Object[] args) {
		ResultVO result = new ResultVO(code);
		result.setObj(args);
		return result;
	}

	/**
	 * set the content type, encoding and cache headers, then write and flush the body.
	 *
	 * @param encoding
	 *            null for a binary body, which gets no charset
	 */
	private static void output(ServletResponse response, String contentType, String encoding, Integer expiresTime, byte[] body) {
		// Content type and headers are set before getOutputStream and the write, because they must
		// be in place before the body commits the response.
		response.setContentType(contentType);
		if (encoding != null) {
			response.setCharacterEncoding(encoding);
		}
		if (response instanceof HttpServletResponse) {
			HttpServletResponse rsp = (HttpServletResponse) response;
			// Multiplying by 1000L keeps the product in long, so large second counts cannot
			// overflow int; e.g. 60 gives max-age=60 and Expires 60000 ms from now.
			if (expiresTime != null && expiresTime > 0) {
				rsp.setHeader("Cache-Control", "max-age=" + expiresTime);
				rsp.setDateHeader("Expires", System.currentTimeMillis() + expiresTime * 1000L);
			} else {
				// Zero, a negative value or null all mean no caching, never a negative max-age.
				rsp.setHeader("Cache-Control", "no-cache");
				rsp.setHeader("Pragma", "no-cache");
				// Expires at time 0 lies in the past, so the response is stale as soon as it
				// arrives.
				rsp.setDateHeader("Expires", 0);
			}
		}
		try {
			OutputStream out = response.getOutputStream();
			out.write(body);
			out.flush();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static byte[] textBytes(String text) {
		// A null text writes an empty body, not the text "null".
		return text == null ? new byte[0] : text.getBytes(Charset.forName(SystemConfig.DEFAULT_ENCODING));
	}

	/**
	 * "en_US", "en-US" or "en" as a Locale; null when blank.
	 */
	private static Locale toLocale(String text) {
		if (ParameterUtil.isNullOrBlankTrim(text)) {
			return null;
		}
		// At most three parts, so the variant keeps any further separators, e.g. "ja_JP_JP_x"
		// gives variant "JP_x".
		String[] parts = text.trim().split("[_-]", 3);
		if (parts.length == 1) {
			// Locale normalises case, so "EN_us" gives the same Locale as "en_US".
			return new Locale(parts[0]);
		}
		return parts.length == 2 ? new Locale(parts[0], parts[1]) : new Locale(parts[0], parts[1], parts[2]);
	}

	private static boolean isKnownAddr(String ip) {
		// Surrounding spaces are ignored, and "unknown" is matched in any case.
		return ip != null && !ip.trim().isEmpty() && !"unknown".equalsIgnoreCase(ip.trim());
	}
}
