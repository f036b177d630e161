/*
 * Lets Spring read and write RestVO bodies as JSON or XML text. Reading decodes the body with the
 * charset named in the Content-Type, falling back to DEFAULT_CHARSET, and passes the text with
 * that content type to RestVO.getInstance. Writing encodes the VO's request text the same way.
 * When the caller gives no content type, the VO's own content type is used.
 */
package com.lanvotro.common.rest;

import com.lanvotro.common.base.SystemConfig;

import java.io.IOException;
import java.nio.charset.Charset;

import org.springframework.http.HttpInputMessage;
import org.springframework.http.HttpOutputMessage;
import org.springframework.http.MediaType;
import org.springframework.http.converter.AbstractHttpMessageConverter;
import org.springframework.http.converter.HttpMessageNotReadableException;
import org.springframework.util.StreamUtils;

/**
 * RestVO的消息转换器，支持 application/json 与 application/xml（任意字符集）
 */
public class RestHttpMessageConverter extends AbstractHttpMessageConverter<RestVO> {

	/** 默认字符集 */
	public static final Charset DEFAULT_CHARSET = Charset.forName(SystemConfig.DEFAULT_ENCODING);

	public RestHttpMessageConverter() {
		super(DEFAULT_CHARSET, MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML);
	}

	@Override
	protected boolean supports(Class<?> clazz) {
		return RestVO.class.isAssignableFrom(clazz);
	}

	/**
	 * The body is read in the content type's charset, else DEFAULT_CHARSET.
	 */
	@Override
	protected RestVO readInternal(Class<? extends RestVO> clazz, HttpInputMessage inputMessage) throws IOException {
		MediaType contentType = inputMessage.getHeaders().getContentType();
		// For example, application/xml;charset=GBK is decoded as GBK, while plain application/json
		// is decoded with DEFAULT_CHARSET.
		Charset charset = contentType != null && contentType.getCharset() != null ? contentType.getCharset() : DEFAULT_CHARSET;
		String text = StreamUtils.copyToString(inputMessage.getBody(), charset);
		// With no Content-Type header no VO is built, so the request fails as unreadable, just
		// like one whose type RestVO.getInstance answers with null.
		RestVO vo = contentType == null ? null : RestVO.getInstance(contentType, text);
		if (vo == null) {
			throw new HttpMessageNotReadableException("unsupported content type:" + contentType, inputMessage);
		}
		return vo;
	}

	/**
	 * The request text is written in the charset of the message's content type, else
	 * DEFAULT_CHARSET.
	 */
	@Override
	protected void writeInternal(RestVO vo, HttpOutputMessage outputMessage) throws IOException {
		String text = vo.getReqText();
		// A VO with no request text leaves the body empty.
		if (text != null) {
			MediaType contentType = outputMessage.getHeaders().getContentType();
			Charset charset = contentType != null && contentType.getCharset() != null ? contentType.getCharset() : DEFAULT_CHARSET;
			StreamUtils.copy(text, charset, outputMessage.getBody());
		}
	}

	@Override
	protected MediaType getDefaultContentType(RestVO vo) throws IOException {
		return vo.getContentType();
	}
}
