/*
 * Deprecated unchecked exception, replaced by ResultException, that keeps its own errorCode and
 * result fields beside the inherited ones and overrides every getter and setter to use its own.
 */
package com.lanvotro.common.exception;

import com.lanvotro.common.vo.ResultVO;

/**
 * 自定义异常
 * 
 * >>被替换成ResultException
 */
@Deprecated
public class RollbackException extends ResultException {
	private static final long serialVersionUID = -4792055862838420021L;
	private int errorCode;
	private ResultVO result;

	public RollbackException() {
		super();
	}

	public RollbackException(Throwable cause) {
		super(cause);
		this.errorCode = -1;
	}

	public RollbackException(int errorCode) {
		// super() runs implicitly here, so the inherited fields stay unset; only this class's
		// fields hold the code and result.
		this.errorCode = errorCode;
		this.result = new ResultVO();
		this.result.setCode(errorCode);
	}

	public RollbackException(ResultVO result) {
		// super(result) fills the inherited fields and sets the Throwable message to the result's
		// message; result must be non-null.
		super(result);
		this.errorCode = result.getCode();
		this.result = result;
	}

	public RollbackException(int errorCode, Throwable cause) {
		// super(cause) makes the Throwable message cause.toString(), so getMessage returns that
		// before the cause's message copied into result.
		super(cause);
		this.errorCode = errorCode;
		this.result = new ResultVO();
		this.result.setCode(errorCode);
		this.result.setMessage(cause.getMessage());
	}

	@Override
	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public ResultVO getResult() {
		return result;
	}

	@Override
	public void setResult(ResultVO result) {
		this.result = result;
	}

	@Override
	public String getMessage() {
		// super.getMessage() runs ResultException's fallback over this class's result and code.
		if (super.getMessage() != null)
			return super.getMessage();
		else if (result.getMessage() != null)
			return result.getMessage();
		else if (result.getObj() instanceof Exception) {
			return ((Exception) result.getObj()).getMessage();
		}

		return "error code:" + errorCode;
	}
}
