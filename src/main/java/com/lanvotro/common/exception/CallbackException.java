/*
 * Checked exception that carries an integer error code and, for most constructors, a ResultVO with
 * the same code. getMessage takes the first text it finds, in this order: the Throwable message,
 * the result's message, the message of an Exception held as the result's obj, then the code
 * itself.
 */
package com.lanvotro.common.exception;

import com.lanvotro.common.vo.ResultVO;

public class CallbackException extends Exception {
	private static final long serialVersionUID = -4792055862838420020L;
	private int errorCode;
	private ResultVO result;

	public CallbackException() {
		super();
	}

	public CallbackException(Throwable cause) {
		super(cause);
		// Code -1 marks an exception built only from a cause; super(cause) also sets the message
		// to cause.toString(), so getMessage returns that.
		this.errorCode = -1;
	}

	public CallbackException(int errorCode) {
		this.errorCode = errorCode;
		this.result = new ResultVO();
		this.result.setCode(errorCode);
	}

	public CallbackException(ResultVO result) {
		// result must be non-null; its message becomes the Throwable message, which getMessage
		// prefers.
		super(result.getMessage());
		this.errorCode = result.getCode();
		this.result = result;
	}

	public CallbackException(int errorCode, Throwable cause) {
		super(cause);
		this.errorCode = errorCode;
		this.result = new ResultVO();
		this.result.setCode(errorCode);
		this.result.setMessage(cause.getMessage());
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public ResultVO getResult() {
		return result;
	}

	public void setResult(ResultVO result) {
		this.result = result;
	}

	@Override
	public String getMessage() {
		// The no-arg and Throwable-only constructors leave result null; then only the super message
		// or the error code is left.
		if (super.getMessage() != null)
			return super.getMessage();
		else if (result != null && result.getMessage() != null)
			return result.getMessage();
		else if (result != null && result.getObj() instanceof Exception) {
			return ((Exception) result.getObj()).getMessage();
		}

		return "error code:" + errorCode;
	}
}
