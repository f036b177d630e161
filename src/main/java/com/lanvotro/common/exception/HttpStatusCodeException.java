/*
 * Unchecked exception for an HTTP response with an error status, keeping the status code, status
 * text and raw body; the message joins code and text, so 404 and "Not Found" give "404 Not Found".
 */
package com.lanvotro.common.exception;

import com.lanvotro.common.base.SystemConfig;

import java.io.UnsupportedEncodingException;

/**
 * HTTP status code exception
 */
public class HttpStatusCodeException extends RuntimeException {
	private static final long serialVersionUID = -9208831416058066585L;
	private final Integer statusCode;
	private final String statusText;
	private final byte[] responseBody;

	public HttpStatusCodeException(Integer statusCode, String statusText) {
		this(statusCode, statusText, null);
	}

	public HttpStatusCodeException(Integer statusCode, String statusText, byte[] responseBody) {
		super(statusCode + " " + statusText);
		this.statusCode = statusCode;
		this.statusText = statusText;
		// A null body becomes an empty array, so the body getters never return null and an absent
		// body reads as an empty string.
		this.responseBody = responseBody != null ? responseBody : new byte[0];
	}

	public Integer getStatusCode() {
		return this.statusCode;
	}

	public String getStatusText() {
		return this.statusText;
	}

	public byte[] getResponseBodyAsByteArray() {
		return this.responseBody;
	}

	public String getResponseBodyAsString() {
		try {
			return new String(this.responseBody, SystemConfig.DEFAULT_ENCODING);
		} catch (UnsupportedEncodingException ex) {
			throw new InternalError(ex.getMessage());
		}
	}
}
