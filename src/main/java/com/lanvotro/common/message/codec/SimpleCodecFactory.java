/*
 * Builds a MINA demultiplexing codec from one decoder and one encoder. The encoder is registered
 * for ITransferObject, so every outgoing message of that type is routed to it.
 */
package com.lanvotro.common.message.codec;

import com.lanvotro.common.message.ITransferObject;

import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;
import org.apache.mina.filter.codec.demux.MessageDecoder;
import org.apache.mina.filter.codec.demux.MessageEncoder;

/**
 * 消息编码解码工场类.<br>
 * 该类封装了消息解码和编码的工作,消息解码工作由{@link MessageDecoder}负责,
 * 消息编码由{@link MessageEncoder}负责.在使用中明确了业务消息对象
 * {@link com.lanvotro.common.message.ITransferObject}
 * 的编码工作由{@link ITransferObject}负责,故明确的指定了消息用相应的消息编码器编码
 *
 */
public class SimpleCodecFactory extends DemuxingProtocolCodecFactory {

	public SimpleCodecFactory( MessageDecoder decoder, MessageEncoder<ITransferObject> encoder){
		this.addMessageDecoder(decoder);
		// Registration is keyed by type, so a message that does not implement ITransferObject
		// finds no encoder registered by this factory.
		this.addMessageEncoder(ITransferObject.class, encoder);
	}
}
