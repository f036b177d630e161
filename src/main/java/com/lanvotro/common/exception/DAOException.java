/*
 * Unchecked exception for data access failures; every constructor passes straight to
 * ResultException, so codes, result and the getMessage fallback behave exactly as there.
 */
package com.lanvotro.common.exception;

import com.lanvotro.common.vo.ResultVO;

public class DAOException extends ResultException {
	private static final long serialVersionUID = -4791639525872379237L;

	public DAOException() {
		super();
	}

	public DAOException(int errorCode) {
		super(errorCode);
	}

	public DAOException(Throwable cause) {
		super(cause);
	}

	public DAOException(ResultVO result) {
		super(result);
	}

	public DAOException(int errorCode, Throwable cause) {
		super(errorCode, cause);
	}
}
