/*
 * Unchecked exception for web service call failures; its constructors only forward to
 * ResultException, which stores the error code and ResultVO and derives the message from them.
 */
package com.lanvotro.common.exception;

import com.lanvotro.common.vo.ResultVO;

public class WebServiceException extends ResultException {

	private static final long serialVersionUID = 6270304731065373032L;

	public WebServiceException() {
		super();
	}

	public WebServiceException(int errorCode) {
		super(errorCode);
	}

	public WebServiceException(Throwable cause) {
		super(cause);
	}

	public WebServiceException(ResultVO result) {
		super(result);
	}

	public WebServiceException(int errorCode, Throwable cause) {
		super(errorCode, cause);
	}
}
