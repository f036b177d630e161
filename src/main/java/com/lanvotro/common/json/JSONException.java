package com.lanvotro.common.json;

/**
 * JSON处理异常(非受检)
 * 
 */
public class JSONException extends RuntimeException {
	/**
	 * Unchecked, so the throws clauses across the JSON classes only document it; callers need not
	 * catch it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 *            异常信息
	 */
	public JSONException(final String message) {
		super(message);
	}

	/**
	 * @param cause
	 *            原因
	 */
	public JSONException(final Throwable cause) {
		super(cause);
	}

	/**
	 * @param message
	 *            异常信息
	 * @param cause
	 *            原因
	 */
	public JSONException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
