/*
 * Holds one outgoing email: recipients as a single comma-separated string, sender address and
 * display name, subject, HTML content, encoding and attachments keyed by the file name shown to
 * the reader. Each accessor reads or writes its field directly, with no check or default, so any
 * field may be null.
 */
package com.lanvotro.common.email.vo;

import java.io.File;
import java.util.Map;

/**
 * 邮件信息
 */
public class Mail {
	/** 收件人，多个以逗号分隔 */
	private String to;
	/** 发件人地址 */
	private String from;
	/** 主题 */
	private String subject;
	/** 内容(html) */
	private String content;
	/** 编码 */
	private String encoder;
	/** 发件人帐号名称 */
	private String senderName;
	/** 附件：显示的文件名 -> 文件 */
	private Map<String, File> attachment;

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEncoder() {
		return encoder;
	}

	public void setEncoder(String encoder) {
		this.encoder = encoder;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	/**
	 * Returns the stored map itself, so changes made through it change this mail's attachments.
	 */
	public Map<String, File> getAttachment() {
		return attachment;
	}

	/**
	 * Keeps the given map by reference; later changes to it show up here.
	 */
	public void setAttachment(Map<String, File> attachment) {
		this.attachment = attachment;
	}
}
