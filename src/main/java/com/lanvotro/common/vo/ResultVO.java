package com.lanvotro.common.vo;

/**
 * 操作结果
 * <p>
 * code 0 and 1 mean success; any other code is an error code whose message is looked up in
 * d1xn_message when no message is set.
 */
public class ResultVO {

	private int code; // 结果码
	private String message; // 提示信息
	private String value; // 返回值
	private Object obj; // 返回对象：bean、Map、List 或异常

	/**
	 * Leaves code at 0, which counts as success, with message, value and obj all null until set.
	 */
	public ResultVO() {
	}

	public ResultVO(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}
}
