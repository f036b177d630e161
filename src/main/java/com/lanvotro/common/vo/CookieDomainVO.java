/*
 * Plain settings holder for cookies: httpOnly starts true, secure starts false, and domain and
 * expiry stay null until set.
 */
package com.lanvotro.common.vo;

/**
 * Cookie 的域名、有效期(秒)、httpOnly、secure 配置
 */
public class CookieDomainVO {
	private String domain;
	/**
	 * Integer rather than int, so an unset expiry stays null instead of 0.
	 */
	private Integer expiry;
	private boolean httpOnly = true;
	private boolean secure;

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public Integer getExpiry() {
		return expiry;
	}

	public void setExpiry(Integer expiry) {
		this.expiry = expiry;
	}

	public boolean isHttpOnly() {
		return httpOnly;
	}

	public void setHttpOnly(boolean httpOnly) {
		this.httpOnly = httpOnly;
	}

	public boolean isSecure() {
		return secure;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}
}
