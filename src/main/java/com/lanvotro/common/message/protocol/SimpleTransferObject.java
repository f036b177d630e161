/*
 * Carries a message whose body is a string, either plain text or the text of a JSONObject, with a
 * header whose transfer is simple. The version marks which of the two it was, but SimpleEncoder
 * writes no version byte for simple transfers, and SimpleDecoder always rebuilds with the string
 * constructor, so received objects carry VERSION_STRING.
 */
package com.lanvotro.common.message.protocol;

import com.lanvotro.common.json.JSONException;
import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.log.Log;
import com.lanvotro.common.message.ITransferObject;
import com.lanvotro.common.message.TransferHeader;

import java.nio.charset.Charset;

/**
 * 消息包装对象类.<br>
 * 该类实现具体的ITransferObject,用来实现数据转换方便处理,并与TransferHeader一起构成一个完整的消息,以便于消息的编码与解码.
 * 提供简单的消息传递机制
 *
 */
public class SimpleTransferObject implements ITransferObject {
  public static final byte VERSION_STRING = 0x01;
  public static final byte VERSION_JSON = 0x02;
  public static final String SEND_TIME = "_sendTime";
	private TransferHeader header;
	private String content;
	public SimpleTransferObject(int msgType, long reqId){
		// Leaves content null and the version unset, so the encoder sends a header-only frame.
		header = new TransferHeader(msgType,reqId, TransferHeader.TRANSFER_SIMPLE);
	}
	public SimpleTransferObject(int msgType, long reqId, String content) {
		header = new TransferHeader(msgType, reqId, TransferHeader.TRANSFER_SIMPLE, VERSION_STRING);
		this.content = content;
	}
	public SimpleTransferObject(int msgType, long reqId, JSONObject content) {
		header = new TransferHeader(msgType, reqId, TransferHeader.TRANSFER_SIMPLE, VERSION_JSON);
		try {
			// Stamps _sendTime into the caller's JSONObject before taking its text, so the
			// caller's object is changed.
			content.put(SEND_TIME, System.currentTimeMillis());
		} catch (JSONException e) {
			Log.error(getClass(), e);
		}
		this.content = content.toString();
	}
	public byte[] getMessageByte(Charset charset) {
		if (content == null)
			return null;
		return content.getBytes(charset);
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		// Replacing the content always marks it as plain string, even if it holds JSON text.
		header.setVersion(VERSION_STRING);
		this.content = content;
	}

	public TransferHeader getHeader() {
		return header;
	}
	public void setHeader(TransferHeader header) {
		this.header = header;
	}
	public byte getVersion() {
		return header.getVersion();
	}
	public void setVersion(byte version) {
		this.header.setVersion(version);
	}

}
