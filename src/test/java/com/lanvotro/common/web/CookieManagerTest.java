/*
 * Tests CookieManager's write, read and delete helpers against Spring mock servlet objects. setUp
 * puts cookies a=1, b=2 and c=3 on a new request. The response field rsp keeps every cookie
 * written to it, so a test that calls setUp again partway through must also replace rsp before it
 * counts cookies.
 */
package com.lanvotro.common.web;

import static org.junit.Assert.*;

import com.lanvotro.common.vo.CookieDomainVO;
import javax.servlet.http.Cookie;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.*;

public class CookieManagerTest {
	private MockHttpServletRequest req;
	private MockHttpServletResponse rsp = new MockHttpServletResponse();

	@Before
	public void setUp() {
		req = new MockHttpServletRequest();
		req.setCookies(new Cookie("a", "1"), new Cookie("b", "2"), new Cookie("c", "3"));
	}

	/**
	 * Every cookie the manager writes must carry path "/", whichever saveCookie or remove form
	 * produced it.
	 */
	private void assertCookie(String name, String value, String domain, int maxAge, boolean httpOnly, boolean secure) {
		Cookie c = rsp.getCookie(name);
		assertEquals(value, c.getValue());
		assertEquals(domain, c.getDomain());
		assertEquals("/", c.getPath());
		assertEquals(maxAge, c.getMaxAge());
		assertEquals(httpOnly, c.isHttpOnly());
		assertEquals(secure, c.getSecure());
	}

	@Test
	public void saveCookieForms() {
		CookieDomainVO vo = new CookieDomainVO();
		vo.setDomain("example.org");
		vo.setExpiry(100);
		vo.setSecure(true);
		// In the VO form, domain, expiry and secure come from the VO, and the cookie is still
		// written httpOnly.
		CookieManager.saveCookie(rsp, "v", "x", vo);
		// Null domain and expiry give domain "localhost" and max age -1, which the servlet Cookie
		// API treats as a browser-session cookie.
		CookieManager.saveCookie(rsp, "d", "y", null, null);
		// The last argument false turns httpOnly off.
		CookieManager.saveCookie(rsp, "h", "z", "example.org", 5, false);
		assertCookie("v", "x", "example.org", 100, true, true);
		assertCookie("d", "y", "localhost", -1, true, false);
		assertCookie("h", "z", "example.org", 5, false, false);
	}

	@Test
	public void getAndRemove() {
		assertEquals("2", CookieManager.getCookieValue(req, "b"));
		assertNull(CookieManager.getCookieValue(req, "zz"));
		assertNull(CookieManager.getCookieValue(new MockHttpServletRequest(), "b"));

		// Removing a name that is not on the request returns null and writes no cookie.
		assertNull(CookieManager.removeCookieByName(req, rsp, "zz", null));
		assertEquals(0, rsp.getCookies().length);
		// Removal returns the old value and writes a deleting cookie with a null value, max age 0
		// and httpOnly off.
		assertEquals("2", CookieManager.removeCookieByName(req, rsp, "b", null));
		assertCookie("b", null, "localhost", 0, false, false);
		assertEquals(1, rsp.getCookies().length);

		// setUp only rebuilds the request, so rsp is replaced as well to keep the count below free
		// of earlier cookies.
		setUp();
		rsp = new MockHttpServletResponse();
		CookieManager.removeCookieByNames(req, rsp, new String[] {"a", "c"}, "example.org");
		assertEquals(2, rsp.getCookies().length);
		assertCookie("a", null, "example.org", 0, false, false);
		assertCookie("c", null, "example.org", 0, false, false);

		setUp();
		rsp = new MockHttpServletResponse();
		// With a null third argument, every request cookie still gets its own deleting cookie:
		// three cookies, each with max age 0.
		CookieManager.removeCookies(req, rsp, null);
		assertEquals(3, rsp.getCookies().length);
		for (Cookie c : rsp.getCookies())
			assertEquals(0, c.getMaxAge());
	}
}
