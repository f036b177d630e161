/*
 * Form converter whose init applies the charset shared with RestHttpMessageConverter.
 */
package com.lanvotro.common.rest;

import org.springframework.http.converter.FormHttpMessageConverter;

public class RestFormHttpMessageConverter extends FormHttpMessageConverter{
	public RestFormHttpMessageConverter()
	{
	}
	
	public void init()
	{
		super.setCharset(RestHttpMessageConverter.DEFAULT_CHARSET);
	}
}
