package com.lanvotro.common.log;

import org.apache.log4j.xml.XMLLayout;

/**
 * log4j's XMLLayout with a header and footer that wrap the events in one root element, so each
 * log file is a single well-formed XML document.
 */
public class MyXMLLayout extends XMLLayout {

	/**
	 * The declaration says UTF-8, which MyXMLDailyRollingAppender writes unless another encoding
	 * is set.
	 */
	@Override
	public String getHeader() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + LINE_SEP
				+ "<log4j:eventSet xmlns:log4j=\"http://jakarta.apache.org/log4j/\">" + LINE_SEP;
	}

	/**
	 * Must close exactly the element getHeader opens, or the log file is not one well-formed XML
	 * document.
	 */
	@Override
	public String getFooter() {
		return "</log4j:eventSet>" + LINE_SEP;
	}
}
