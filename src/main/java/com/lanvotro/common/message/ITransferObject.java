/*
 * Message contract: a header, text content, and the message encoded as bytes with a given charset.
 */
package com.lanvotro.common.message;

import java.nio.charset.Charset;

public interface ITransferObject {
	byte[] getMessageByte(Charset charset);

	TransferHeader getHeader();

	String getContent();
}
