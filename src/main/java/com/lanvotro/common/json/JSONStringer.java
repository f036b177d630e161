package com.lanvotro.common.json;

import java.io.StringWriter;

/**
 * An JSONStringer instance provides a <code>JSONWriter</code> that produces a string.
 * 
 */
public class JSONStringer extends JSONWriter {

	/**
	 * Make a fresh JSONWriter. It can be used to build one JSON text.
	 */
	public JSONStringer() {
		super(new StringWriter());
	}

	/**
	 * Return the JSON text. This method is used to obtain the product of the JSONWriter instance after the JSON text has been assembled. The
	 * result is a string.
	 * 
	 * @return The JSON text.
	 */
	@Override
	public String toString() {
		// Only yields text once the writer is in mode 'd'; an unfinished build returns an empty
		// string.
		return this.mode == 'd' ? writer.toString() : "";
	}
}
