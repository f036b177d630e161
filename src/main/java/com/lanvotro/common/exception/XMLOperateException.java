/*
 * Unchecked exception for XML read or write failures; every constructor forwards unchanged to
 * ResultException, so the code, result and message fallback work exactly as there.
 */
package com.lanvotro.common.exception;

import com.lanvotro.common.vo.ResultVO;

/**
 * XML读写异常
 */
public class XMLOperateException extends ResultException {
	private static final long serialVersionUID = 3233856794741793374L;

	public XMLOperateException() {
		super();
	}

	public XMLOperateException(int errorCode) {
		super(errorCode);
	}

	public XMLOperateException(Throwable cause) {
		super(cause);
	}

	public XMLOperateException(ResultVO result) {
		super(result);
	}

	public XMLOperateException(int errorCode, Throwable cause) {
		super(errorCode, cause);
	}
}
