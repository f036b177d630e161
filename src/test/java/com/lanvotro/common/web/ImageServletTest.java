/*
 * Runs ImageServlet.doGet on mock objects and decodes the body with ImageIO to check that it is a
 * 54x20 JPEG. It then checks where the four-digit code is kept: always in the session, and in a
 * cookie only when cookieExpiry is set.
 */
package com.lanvotro.common.web;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import javax.imageio.ImageIO;
import javax.servlet.http.Cookie;
import org.junit.Test;
import org.springframework.mock.web.*;

public class ImageServletTest {
	private MockHttpServletResponse get(MockServletConfig cfg, MockHttpServletRequest req) throws Exception {
		ImageServlet s = new ImageServlet();
		// init must run before doGet so that the config's init parameters take effect.
		s.init(cfg);
		MockHttpServletResponse rsp = new MockHttpServletResponse();
		s.doGet(req, rsp);
		BufferedImage img = ImageIO.read(new ByteArrayInputStream(rsp.getContentAsByteArray()));
		assertEquals(54, img.getWidth());
		assertEquals(20, img.getHeight());
		assertTrue(rsp.getContentType().startsWith("image/jpeg"));
		return rsp;
	}

	@Test
	public void captchaInSessionAndCookie() throws Exception {
		MockServletConfig cfg = new MockServletConfig();
		cfg.addInitParameter("cookieExpiry", "60");
		MockHttpServletRequest req = new MockHttpServletRequest();
		// The paramName request parameter chooses the name of both the session attribute and the
		// cookie.
		req.addParameter("paramName", "code");
		MockHttpServletResponse rsp = get(cfg, req);
		String code = (String) req.getSession().getAttribute("code");
		assertTrue(code, code.matches("\\d{4}"));
		Cookie c = rsp.getCookie("code");
		// The cookie holds the lowercase hex MD5 of the code's UTF-8 bytes. %032x pads it to 32
		// characters because BigInteger drops leading zero bytes.
		byte[] md5 = MessageDigest.getInstance("MD5").digest(code.getBytes("UTF-8"));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), c.getValue());
		assertEquals(60, c.getMaxAge());
		assertEquals("localhost", c.getDomain());
	}

	@Test
	public void defaultNameAndNoCookieWithoutExpiry() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest();
		MockHttpServletResponse rsp = get(new MockServletConfig(), req);
		assertTrue(((String) req.getSession().getAttribute("RandomImage")).matches("\\d{4}"));
		assertEquals(0, rsp.getCookies().length);
	}
}
