/*
 * Unchecked exception carrying an integer error code and an optional ResultVO, and the base of the
 * DAO, file, XML, web service and rollback exceptions here. getMessage reads through the
 * overridable getters, so a subclass that overrides getResult or getErrorCode supplies the values
 * its fallback uses.
 */
package com.lanvotro.common.exception;

import com.lanvotro.common.vo.ResultVO;

/**
 * 自定义异常
 * 
 */
public class ResultException extends RuntimeException {
	private static final long serialVersionUID = -4792055862838420020L;
	private int errorCode;
	private ResultVO result;

	public ResultException() {
		super();
	}

	public ResultException(Throwable cause) {
		super(cause);
		this.errorCode = -1;
	}

	public ResultException(int errorCode) {
		this.errorCode = errorCode;
		this.result = new ResultVO();
		this.result.setCode(errorCode);
	}

	public ResultException(ResultVO result) {
		super(result.getMessage());
		this.errorCode = result.getCode();
		this.result = result;
	}

	/**
	 * cause must be non-null. The result takes the cause's message, but super(cause) has already
	 * set the Throwable message to cause.toString(), which getMessage returns first.
	 */
	public ResultException(int errorCode, Throwable cause) {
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
		if (super.getMessage() != null)
			return super.getMessage();
		else if (getResult() != null && getResult().getMessage() != null)
			return getResult().getMessage();
		else if (getResult() != null && getResult().getObj() instanceof Exception) {
			return ((Exception) getResult().getObj()).getMessage();
		}

		return "error code:" + getErrorCode();
	}
}
