/*
 * Static helpers that write, read and expire servlet cookies. Every saveCookie overload ends in
 * the seven-argument form, which fixes path "/" and falls back to SystemConfig.DEFAULT_DOMAIN when
 * no domain is given. The remove methods resend the matching request cookies with max age 0 and
 * the same path and domain rules, so the browser overwrites and drops them. A cookie is only
 * removed when the domain passed here matches the one used when it was saved.
 */
package com.lanvotro.common.web;

import com.lanvotro.common.base.SystemConfig;
import com.lanvotro.common.vo.CookieDomainVO;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Cookie 管理
 *
 */
public class CookieManager {
	
	/**
	 * Only static methods; no instances are created.
	 */
	private CookieManager() {
		
	}

	/**
	 * 保存 cookie, 域名、有效期、httpOnly、secure 取自 config
	 * @param response
	 * @param cookieName
	 * @param cookieValue
	 * @param config
	 */
	public static void saveCookie(HttpServletResponse response, String cookieName, String cookieValue, CookieDomainVO config) {
		// config must be non-null; its expiry may be null, which gives a session cookie.
		saveCookie(response, cookieName, cookieValue, config.getDomain(), config.getExpiry(), config.isHttpOnly(), config.isSecure());
	}
		

	
	/**
	 * 保存 cookie (httpOnly, 非 secure)
	 * @param response
	 * @param cookieName
	 * @param cookieValue
	 * @param cookieDomain
	 * @param cookieTime
	 */
	public static void saveCookie(HttpServletResponse response, String cookieName, String cookieValue, String cookieDomain, Integer cookieTime) {
	
		// Defaults to httpOnly true and secure false.
		saveCookie(response,cookieName,cookieValue,cookieDomain,cookieTime,true, false);
	}
	
	
	public static void saveCookie(HttpServletResponse response, String cookieName, String cookieValue, String cookieDomain, Integer cookieTime, boolean httpOnly) {
						
		saveCookie(response,cookieName,cookieValue,cookieDomain,cookieTime, httpOnly, false);
	}
	
	
	/**
	 * cookieTime null gives max age -1, a cookie dropped when the browser closes; 0 deletes it at
	 * once; 3600 keeps it for one hour.
	 */
	public static void saveCookie(HttpServletResponse response, String cookieName, String cookieValue, String cookieDomain, Integer cookieTime, boolean httpOnly, boolean secure) {
				
		Cookie cookie = new Cookie(cookieName, cookieValue);
		cookie.setPath("/");
		cookie.setDomain(cookieDomain != null ? cookieDomain : SystemConfig.DEFAULT_DOMAIN);
		cookie.setMaxAge(cookieTime == null ? -1 : cookieTime);
		cookie.setHttpOnly(httpOnly);
		cookie.setSecure(secure);
		
		response.addCookie(cookie);
	}

	/**
	 * 得到指定名称的 cookie 值
	 * @param request
	 * @param cookieName
	 * @return
	 */
	public static String getCookieValue(HttpServletRequest request, String cookieName) {
		
		String cookieStr = null;		
		Cookie[] cookies = request.getCookies();
		// getCookies yields null when the request sends no cookies, so the method returns null
		// then and for a null name.
		if (cookies != null && cookieName != null) {
			for (Cookie cookie :  cookies) {								
				// The first cookie with this name and a non-null value wins; later duplicates are
				// skipped.
				if(cookieName != null && cookieName.equals(cookie.getName()) && cookie.getValue() != null) {
					cookieStr = cookie.getValue();
					break;										
				}				
			}
		}

		return cookieStr;
	}
	
	/**
	 * 删除指定名称的 cookie, 返回删除的 cookie 的值
	 * @param request
	 * @param response
	 * @param cookieName
	 * @param cookieDomain
	 * @return
	 */
	public static String removeCookieByName(HttpServletRequest request, HttpServletResponse response, String cookieName, String cookieDomain) {
	
		Cookie[] cookies = request.getCookies();
		String cookieValue = null;
		
		if (cookies != null && cookieName != null) {

			for (Cookie cookie :  cookies) {								
				// Only the first matching cookie is expired, and its value is returned.
				if(cookieName.equals(cookie.getName())) {
					cookieValue = cookie.getValue();
					cookie.setMaxAge(0);
					cookie.setValue(null);
					// Cookies read from a request carry only name and value, so path and domain
					// are set again to match what saveCookie wrote; otherwise the browser would
					// treat the reply as a different cookie.
					cookie.setPath("/");
					cookie.setDomain(cookieDomain != null ? cookieDomain : SystemConfig.DEFAULT_DOMAIN);
				
					response.addCookie(cookie);
					
					break; 
				}
			}
		}

		return cookieValue;
	}
																									
	
	/**
	 * 删除一个数组里面的 cookie
	 * @param request
	 * @param response
	 * @param cookieNames
	 * @param cookieDomain
	 * @return
	 */
	public static String removeCookieByNames(HttpServletRequest request, HttpServletResponse response, String[] cookieNames, String cookieDomain) {
	
		Cookie[] cookies = request.getCookies();
		String cookieValue = null;
		
		// Every entry of cookieNames must be non-null, since equals is called on it.
		if (cookies != null && cookieNames != null) {

			for (Cookie cookie :  cookies) {								
				// The inner break stops checking names once this cookie matched; the returned
				// value comes from the last matched cookie in request order, e.g. names {a,b} with
				// cookies b=1, a=2 return 2.
				for (String cookieName : cookieNames) {
					if(cookieName.equals(cookie.getName())) {
						cookieValue = cookie.getValue();
						cookie.setMaxAge(0);
						cookie.setValue(null);
						cookie.setPath("/");
						cookie.setDomain(cookieDomain != null ? cookieDomain : SystemConfig.DEFAULT_DOMAIN);
					
						response.addCookie(cookie);
						break; 
					}
				}
			}
		}

		return cookieValue;
	}
	
	/**
	 * 删除所有 cookie
	 * @param request
	 * @param response
	 * @param cookieDomain
	 * @return
	 */
	public static String removeCookies(HttpServletRequest request, HttpServletResponse response, String cookieDomain) {
	
		Cookie[] cookies = request.getCookies();
		String cookieValue = null;
		
		if (cookies != null) {

			for (Cookie cookie :  cookies) {								
			
				// Every cookie the request sent is expired regardless of name, all under the
				// single path and domain given here.
				cookie.setMaxAge(0);
				cookie.setValue(null);
				cookie.setPath("/");
				cookie.setDomain(cookieDomain != null ? cookieDomain : SystemConfig.DEFAULT_DOMAIN);
				
				response.addCookie(cookie);
							
			}
		}

		return cookieValue;
	}
	
}
