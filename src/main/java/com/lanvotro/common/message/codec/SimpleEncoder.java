/*
 * Writes each ITransferObject as one little-endian frame: a 4-byte length, msgType, reqId, the
 * transfer and version bytes for non-simple transfers, then the body bytes from the object itself.
 * The frame is then handed to MINA and counted in MessageStat.
 */
package com.lanvotro.common.message.codec;

import com.lanvotro.common.log.Log;
import com.lanvotro.common.message.ITransferObject;
import com.lanvotro.common.message.MessageStat;
import com.lanvotro.common.message.TransferHeader;

import java.nio.ByteOrder;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.MessageEncoder;

/**
 * 简单的消息编码器.<br>
 * 封装的消息对象为ITransferObject对象,其中的消息数据由不同的ITransferObject实现(例如SimpleTransferObject,BSONTransferObject等)封装,在该编码器中将
 * 这些消息转换为字节流封装.符合mina中DemuxingProtocolCodecFactory类工程通过message类型来选择编码器对其编码的要求.
 *
 */
public class SimpleEncoder implements MessageEncoder<ITransferObject> {
	private Charset charset;

	public SimpleEncoder(Charset charset) {
		super();
		this.charset = charset;
	}

	public void encode(IoSession session, ITransferObject to, ProtocolEncoderOutput out) throws Exception {
		// len counts everything after the 4-byte length prefix, matching what the decoder reads as
		// len.
		int len = TransferHeader.HEADER_LENGTH;
		// transfer 1 (plain string) is sent without the transfer/version bytes
		if (to.getHeader().getTransfer() == TransferHeader.TRANSFER_SIMPLE)
			len -= 2;
		// A null body yields a header-only frame.
		byte[] contents = to.getMessageByte(this.charset);
		if (contents != null)
			len += contents.length;
		// The extra 4 bytes hold the length prefix itself.
		IoBuffer buf = IoBuffer.allocate(len + 4).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(len);
		buf.putInt(to.getHeader().getMsgType());
		buf.putLong(to.getHeader().getReqId());
		if (to.getHeader().getTransfer() != TransferHeader.TRANSFER_SIMPLE){
			buf.put(to.getHeader().getTransfer());
			buf.put(to.getHeader().getVersion());
		}
		if (contents != null)
			buf.put(contents);
		// Flip sets the limit at the written end and the position to 0 so the whole frame is sent.
		buf.flip();
		if (Log.isInfoEnabled())
			Log.info(this.getClass(), "msgType:" + to.getHeader().getMsgType() + " reqId:" + to.getHeader().getReqId() + (len > 2550 ? " len:" + len : " context:" + to.getContent()));
		out.write(buf);
		// The recorded size excludes the 4-byte prefix.
		MessageStat.getInstance().send(to, len);
	}
}
