/*
 * Unit tests for StringUtil helpers: ISO-8859-1/UTF-8 round trips, wildcard-to-regex conversion
 * and matching, and short exception summaries built from stack frames. Character-class checks and
 * small string transforms are covered too.
 */
package com.lanvotro.common.util;

import static org.junit.Assert.*;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class StringUtilTest {
	@Test public void isoUtfRoundTrip() {
		String s = "中文é";
		String iso = StringUtil.UTF2ISO(s);
		// One ISO character per UTF-8 byte: 中 and 文 take 3 bytes each and é takes 2, giving 8.
		assertEquals(s.getBytes(StandardCharsets.UTF_8).length, iso.length());
		assertEquals(s, StringUtil.ISO2UTF(iso));
	}

	@Test public void regex() {
		String[] r = StringUtil.createRegex(new String[] { "a.do*", "/user/*/info", "*.jsp" });
		// The pattern gains a leading slash, its dot is escaped, and the star becomes one or more
		// characters.
		assertEquals("^/a\\.do(.)+$", r[0]);
		// The result is the index of the pattern that matched, or -1 when none does.
		assertEquals(0, StringUtil.regexsMatches("/a.do.jsp", r));
		assertEquals(-1, StringUtil.regexsMatches("/aXdo1", r));
		// "(.)+" needs at least one character after ".do", so the bare path does not match.
		assertEquals(-1, StringUtil.regexsMatches("/a.do", r));
		assertEquals(1, StringUtil.regexsMatches("/user/5/info", r));
		assertEquals(2, StringUtil.regexsMatches("/x/y.jsp", r));
	}

	/**
	 * Builds a frame in class c whose file name is the simple class name plus ".java".
	 */
	static StackTraceElement at(String c, int line) {
		return new StackTraceElement(c, "m", c.substring(c.lastIndexOf('.') + 1) + ".java", line);
	}

	@Test public void exceptionInfo() {
		Exception e = new Exception("boom");
		e.setStackTrace(new StackTraceElement[] { at("com.lanvotro.common.x.C", 1), at("com.lanvotro.app.A", 2),
				at("java.lang.T", 3), at("com.lanvotro.app.B", 4), at("com.lanvotro.B", 5), at("com.lanvotro.app.D", 6) });
		assertEquals("Exception@@boom[A.java:2,B.java:4,B.java:5]", StringUtil.getExceptionSimpleInfo(e));
		// this class is under com.lanvotro.common: fallback list
		String s = StringUtil.getExceptionSimpleInfo(new RuntimeException("x"));
		assertTrue(s, s.startsWith("RuntimeException@@x[,StringUtilTest.java:"));
		// The fallback list built from this test's own stack is expected to contain exactly six
		// commas.
		assertEquals(s, 6, s.split(",").length - 1);
		e.setStackTrace(new StackTraceElement[0]);
		// An empty stack trace gives a fixed placeholder between the brackets.
		assertEquals("Exception@@boom[e.getStackTrace() is null]", StringUtil.getExceptionSimpleInfo(e));
	}

	@Test public void checks() {
		assertTrue(StringUtil.isAllDigital("0123"));
		assertFalse(StringUtil.isAllDigital("12a"));
		assertTrue(StringUtil.isAllLetter("abC"));
		assertFalse(StringUtil.isAllLetter("a-b"));
		assertTrue(StringUtil.isJSONString(" {\"a\":1}\r\n"));
		// Only an object in braces counts as JSON; surrounding whitespace is allowed.
		assertFalse(StringUtil.isJSONString("[1]"));
		assertFalse(StringUtil.isJSONString("{\"a\":1"));
		assertTrue(StringUtil.isXMLString("\n<a/> "));
		assertFalse(StringUtil.isXMLString("<a"));
	}

	@Test public void transforms() {
		// Every x is removed, including the one between a and b.
		assertEquals("ab", StringUtil.trim("xaxbx", 'x'));
		assertEquals('A', StringUtil.getFirstUpperUnicode("abc"));
		// A character with no upper-case form comes back unchanged.
		assertEquals('中', StringUtil.getFirstUpperUnicode("中"));
		assertEquals("1,a,null", StringUtil.array2String(new Object[] { 1, "a", null }, ","));
	}
}
