/*
 * Checked exception for a failed Httpsqs queue connection, built from message and cause.
 */
package com.lanvotro.common.exception;

/**
 * Httpsqs队列服务连接异常
 */
public class HttpsqsException extends Exception {
	private static final long serialVersionUID = 6129467420345520761L;

	public HttpsqsException(String message, Throwable cause) {
		super(message, cause);
	}
}
