/*
 * Splits a little-endian stream into frames, each a 4-byte length followed by that many bytes:
 * msgType (4), reqId (8), then either transfer and version bytes with a BSON body, or a plain
 * string body. decodable only checks that a whole frame has arrived. decode rebuilds the
 * ITransferObject, realigns the buffer to the frame end, passes the object on and records it in
 * MessageStat.
 */
package com.lanvotro.common.message.codec;

import com.lanvotro.common.log.Log;
import com.lanvotro.common.message.ITransferObject;
import com.lanvotro.common.message.MessageStat;
import com.lanvotro.common.message.TransferHeader;
import com.lanvotro.common.message.protocol.BSONTransferObject;
import com.lanvotro.common.message.protocol.SimpleTransferObject;

import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageDecoderResult;

/**
 * 简单的消息解码器类.<br>
 * 通常使用解码器,基息上是解码一个entity,但因为消息的不同,故编码没有指定entity,用ITransferObject来实现entity的抽象,
 * 进而前面封装消息从字节流的解码工作,后面由ITransferObject来将消息中的有效字节数据转化为定义的entity对象.<br>
 * 消息转换主要是字节流与类型(如string,map,list)和实体(如vo,po,dto等)类的转换,在如下情况下解码器与相应协议的监听器只是约定好流程(如登陆,注册等),而对消息的有效数据并未约定严格的格式.故在消息的解码器内实现实体转化易添加新的协议对象并非最佳,选
 * 择在对消息对象ITransferObject对象实现转化方便且灵活(如根据标识与相应监听器处理),其正文实际的转换工作由该类对象内部相应类型的转化器完成.
 *
 */
public class SimpleDecoder implements MessageDecoder {
	/**
	 * Used only to decode plain string bodies.
	 */
	private Charset charset;

	public SimpleDecoder(Charset charset) {
		super();
		this.charset = charset;
	}

	public MessageDecoderResult decodable(IoSession session, IoBuffer in) {
		in.order(ByteOrder.LITTLE_ENDIAN);
		// 16 is the 4-byte length plus the 12-byte msgType and reqId minimum, so no frame is
		// judged before that much is buffered.
		if (in.remaining() < 16)
			return MessageDecoderResult.NEED_DATA;
		int len = in.getInt();
		// A length under 12 cannot hold msgType and reqId, so the frame is rejected rather than
		// waited on.
		if (len < 12)
			return MessageDecoderResult.NOT_OK;
		if (in.remaining() < len)
			return MessageDecoderResult.NEED_DATA;
		return MessageDecoderResult.OK;
	}

	public MessageDecoderResult decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) {
		in.order(ByteOrder.LITTLE_ENDIAN);
		int len = in.getInt();
		if (len < 12 || in.remaining() < len)
			return MessageDecoderResult.NOT_OK;
		// The frame end, used below to skip bytes a body parse left unread or to rewind an
		// over-read; with len 20 read at position 0, it is 24.
		int msgEndPosition = in.position() + len;
		int msgType = in.getInt();
		long reqId = in.getLong();
		ITransferObject to = null;
		try {
			// a plain string body under 2 bytes leaves no bytes to read as transfer/version
			byte transfer = len < TransferHeader.HEADER_LENGTH ? TransferHeader.TRANSFER_SIMPLE : in.get();
			byte version = len < TransferHeader.HEADER_LENGTH ? 0 : in.get();
			switch (transfer) {
				case TransferHeader.TRANSFER_BSON:
					// The BSON body is read from the underlying buffer after the version byte; the
					// position check below catches however far that parse went.
					to = new BSONTransferObject(msgType, reqId, in.buf());
					to.getHeader().setVersion(version);
					break;
				default:
					// plain string message has no transfer/version bytes, the body starts after reqId
					int strSize = len - 12;
					// Rewinds to just after reqId, so bytes read above as transfer and version
					// become the first string bytes; len 17 gives a 5-byte string.
					in.position(msgEndPosition - strSize);
					to = new SimpleTransferObject(msgType, reqId, in.getString(strSize, charset.newDecoder()));
			}
		}catch (Exception e) {
			// A failed parse leaves to null; the frame is then logged and dropped, yet decoding
			// still reports OK.
			Log.error(this.getClass(), e);
		}
		if (in.position() != msgEndPosition) {
			String remoteAddress = "unknown";
			if (session != null && session.getRemoteAddress() != null)
				remoteAddress = session.getRemoteAddress().toString();
			if (to == null) {
				// Steps back over the body and the 4-byte length so the hex dump starts at the
				// frame's first byte.
				int msgStartPosition = msgEndPosition - len - 4;
				Log.error(this.getClass(), "ITransferObject is null reqId:" + reqId + " len:" + len + " msg:"
								+ getByteString(in.array(), msgStartPosition, len + 4) + " host:" + remoteAddress);
			} else{
				Log.error(this.getClass(), to.getClass() + " reqId:" + reqId + " len:" + len + " position:"
								+ in.position() + " content:" + to.getContent() + " host:" + remoteAddress);
			}
			in.position(msgEndPosition);
		}
		if (to == null)
			return MessageDecoderResult.OK;
		if (Log.isInfoEnabled())
			Log.info(this.getClass(), "decode message msgType:" + msgType + " reqId:" + reqId + (len > 255 ? " len:" + len : " context:" + to.getContent()));
		out.write(to);
		MessageStat.getInstance().receive(to, len);
		return MessageDecoderResult.OK;
	}

	public void finishDecode(IoSession session, ProtocolDecoderOutput out) throws Exception {
		if (Log.isDebugEnabled())
			Log.debug(this.getClass(), "finish decode");
	}
	/**
	 * Dumps up to len bytes from start as uppercase unpadded hex (0x0A prints as A), clamping a
	 * negative start to 0 and stopping at the array end.
	 */
	private static String getByteString(byte[] bytes, int start, int len){
		StringBuffer sb = new StringBuffer();
		if (start < 0)
			start = 0;
		for (int i = start; i < bytes.length; i++) {
			sb.append(Integer.toHexString(bytes[i] & 0xFF).toUpperCase()).append(" ");
			if (--len == 0)
				break;
		}
		return sb.toString();
	}
	
}
