/*
 * Unchecked exception for file read or write failures; each constructor hands its arguments
 * unchanged to ResultException, which holds the error code and ResultVO and builds the message.
 */
package com.lanvotro.common.exception;

import com.lanvotro.common.vo.ResultVO;

/**
 * 文件读写异常
 */
public class FileOperateException extends ResultException {
	private static final long serialVersionUID = 3233856794741793374L;

	public FileOperateException() {
		super();
	}

	public FileOperateException(int errorCode) {
		super(errorCode);
	}

	public FileOperateException(Throwable cause) {
		super(cause);
	}

	public FileOperateException(ResultVO result) {
		super(result);
	}

	public FileOperateException(int errorCode, Throwable cause) {
		super(errorCode, cause);
	}
}
