/*
 * Carries a message whose body is a BSONObject, built either from a JSONObject for sending or from
 * a received buffer. The header always marks transfer as BSON, and the string form of the body is
 * cached on first request.
 */
package com.lanvotro.common.message.protocol;

import com.lanvotro.common.json.JSONException;
import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.json.binary.BSONObject;
import com.lanvotro.common.log.Log;
import com.lanvotro.common.message.ITransferObject;
import com.lanvotro.common.message.TransferHeader;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * 使用BSON格式消息.<br>
 */
public class BSONTransferObject implements ITransferObject {
  public static final byte VERSION_RESULT = 0x01;
	private TransferHeader header;
	private BSONObject bsonObject;
	/**
	 * Cached string form; later changes to bsonObject are not reflected once set.
	 */
	private String content;
	private static final String SEND_TIME = "_sendTime";

	public BSONTransferObject(int msgType, long reqId, JSONObject json) {
		// Transfer byte 0 marks BSON on the wire, matching the decoder's TRANSFER_BSON case.
		header = new TransferHeader(msgType, reqId, TransferHeader.TRANSFER_BSON);
		// A BSONObject is used as is, so the _sendTime stamp below is added to the caller's own
		// object.
		if (json instanceof BSONObject)
			bsonObject = (BSONObject) json;
		else
			bsonObject = new BSONObject(json);
		try {
			bsonObject.put(SEND_TIME, System.currentTimeMillis());
		} catch (JSONException e) {
			Log.error(getClass(), e);
		}
	}
	public BSONTransferObject(int msgType, long reqId, ByteBuffer buffer) {
		header = new TransferHeader(msgType, reqId, TransferHeader.TRANSFER_BSON);
		// No send time is stamped here; the decoder sets the version after construction.
		bsonObject = new BSONObject(buffer);
	}
	public BSONObject getBsonObject(){
		return bsonObject;
	}
	public long getSendTime(){
		return bsonObject.optLong(SEND_TIME);
	}
	public byte[] getMessageByte(Charset charset) {
		// The charset is ignored because the body is binary.
		return bsonObject.toBinary().array();
	}
	public String getContent() {
		if (content == null)
			content = bsonObject.toString();
		return content;
	}
	public TransferHeader getHeader() {
		return header;
	}
	public void setHeader(TransferHeader header) {
		this.header = header;
	}
}
