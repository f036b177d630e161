/*
 * Holds one sending account's SMTP settings: display name, login address, password, server host,
 * and the mail.smtp.auth and mail.smtp.timeout values. Accessors read and write the fields
 * directly with no check.
 */
package com.lanvotro.common.email.vo;

/**
 * 发件人帐号信息
 */
public class SenderVO {
	/** 帐号名称 */
	private String senderName;
	/** 发件邮箱(登录名) */
	private String sendEmail;
	/** 密码 */
	private String pwd;
	/** smtp服务器 */
	private String host;
	/** mail.smtp.auth */
	private String smtpAuth;
	/** mail.smtp.timeout(毫秒) */
	private String smtpTimeout;

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSendEmail() {
		return sendEmail;
	}

	public void setSendEmail(String sendEmail) {
		this.sendEmail = sendEmail;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getSmtpAuth() {
		return smtpAuth;
	}

	public void setSmtpAuth(String smtpAuth) {
		this.smtpAuth = smtpAuth;
	}

	/**
	 * Kept as text in milliseconds; a caller needing a number must parse it.
	 */
	public String getSmtpTimeout() {
		return smtpTimeout;
	}

	public void setSmtpTimeout(String smtpTimeout) {
		this.smtpTimeout = smtpTimeout;
	}
}
