/*
 * Carries a message's type, request id, transfer form (TRANSFER_BSON or TRANSFER_SIMPLE), version
 * and creation time, with plain getters and setters.
 */
package com.lanvotro.common.message;

public class TransferHeader {
	public static final byte TRANSFER_BSON = 0;
	public static final byte TRANSFER_SIMPLE = 1;
	public static final int HEADER_LENGTH = 14;
	// 消息类型
	private int msgType;
	// 请求的ID号
	private long reqId;
	// 消息传输的表现形式
	private byte transfer = TRANSFER_SIMPLE;
	/**
	 * Stays at 1 unless set by the four-argument constructor or the setter.
	 */
	private byte version = 1;
	// 数据接收的时间
	private long receiveTime;

	/**
	 * Every constructor stamps receiveTime with the current clock, so it marks when the header
	 * object was built; the shorter forms keep transfer at TRANSFER_SIMPLE and version at 1.
	 */
	public TransferHeader(int msgType, long reqId) {
		this.msgType = msgType;
		this.reqId = reqId;
		this.receiveTime = System.currentTimeMillis();
	}

	public TransferHeader(int msgType, long reqId, byte transfer) {
		this.msgType = msgType;
		this.reqId = reqId;
		this.transfer = transfer;
		this.receiveTime = System.currentTimeMillis();
	}

	public TransferHeader(int msgType, long reqId, byte transfer, byte version) {
		this.msgType = msgType;
		this.reqId = reqId;
		this.transfer = transfer;
		this.version = version;
		this.receiveTime = System.currentTimeMillis();
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public long getReqId() {
		return reqId;
	}

	public void setReqId(long reqId) {
		this.reqId = reqId;
	}

	public byte getTransfer() {
		return transfer;
	}

	public void setTransfer(byte transfer) {
		this.transfer = transfer;
	}

	public byte getVersion() {
		return version;
	}

	public void setVersion(byte version) {
		this.version = version;
	}

	public long getReceiveTime() {
		return receiveTime;
	}

	public void setReceiveTime(long receiveTime) {
		this.receiveTime = receiveTime;
	}
}
