/*
 * One log call's data: source class name, level byte, message and throwable, set in the
 * constructor and only read afterwards, as there are no setters.
 */
package com.lanvotro.common.log;

/**
 * 一条待输出的日志
 */
public class LogVO {
	private String className;
	private byte level;
	private String message;
	private Throwable throwable;

	public LogVO(String className, byte level, String msg, Throwable e) {
		this.className = className;
		this.level = level;
		this.message = msg;
		this.throwable = e;
	}

	public String getClassName() {
		return className;
	}

	public byte getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}

	public Throwable getThrowable() {
		return throwable;
	}
}
