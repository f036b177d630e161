/*
 * Tests BaseController's reply methods in every output format. check runs one call four times:
 * with no format parameter and with json, bson and xml. It parses each body back into code,
 * message, ReplyItem list and page, joins them as "code msg items page" and matches that against a
 * regex, so a reply must carry the same content in every format. The other tests cover async
 * completion and timeout, pager parsing and code messages by locale.
 */
package com.lanvotro.common.web.controller;

import static org.junit.Assert.*;

import com.lanvotro.common.exception.CallbackException;
import com.lanvotro.common.exception.ResultException;
import com.lanvotro.common.exception.RollbackException;
import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.json.binary.BSONObject;
import com.lanvotro.common.util.ControllerUtil;
import com.lanvotro.common.util.JSONObjUtil;
import com.lanvotro.common.util.XmlUtil;
import com.lanvotro.common.vo.PageVO;
import com.lanvotro.common.vo.ReplyItem;
import com.lanvotro.common.vo.ResultVO;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.*;
import javax.servlet.AsyncEvent;
import javax.servlet.AsyncListener;
import org.dom4j.Element;
import org.junit.Test;
import org.springframework.mock.web.*;

public class BaseControllerTest {
	/**
	 * Lets a lambda receive both mock objects and throw checked exceptions.
	 */
	interface Call { void run(MockHttpServletResponse s, MockHttpServletRequest q) throws Exception; }

	static class Controller extends BaseController {}

	final Controller c = new Controller();
	/**
	 * The '<' and '&' in the names force the XML format to escape these characters and restore
	 * them on reading.
	 */
	final ReplyItem a = new ReplyItem(7, "a<b", new Date(1700000000000L)), b = new ReplyItem(8, "c&d", new Date(1600000000000L));

	/** the reply in each format (null: no format parameter) as "code msg items page" */
	void check(String expected, String locale, Call call) throws Exception {
		for (String fmt : new String[] { null, "json", "bson", "xml" }) {
			MockHttpServletRequest q = new MockHttpServletRequest();
			// A null format leaves the parameter without a value, and the content-type check below
			// then expects JSON.
			q.setParameter("format", fmt);
			q.setParameter("locale", locale);
			MockHttpServletResponse s = new MockHttpServletResponse();
			call.run(s, q);
			assertTrue(s.getContentType(), s.getContentType().startsWith("application/" + (fmt == null ? "json" : fmt)));
			String code, msg, page = null;
			List<ReplyItem> items = new ArrayList<>();
			if ("xml".equals(fmt)) {
				// In XML the code and message are attributes of the root element, and the items
				// and page are read through XmlUtil.
				Element r = XmlUtil.string2Document(s.getContentAsString()).getRootElement();
				code = r.attributeValue("code");
				msg = r.attributeValue("msg");
				items = XmlUtil.listElement2List(r, ReplyItem.class);
				PageVO p = XmlUtil.getListPage(r);
				page = p == null ? null : p.getIRequestPageNum() + "/" + p.getITotalRowCount();
			} else {
				// A BSON body is parsed little-endian, which is the byte order BSON uses.
				JSONObject j = fmt == null || fmt.equals("json") ? new JSONObject(s.getContentAsString())
						: new BSONObject(ByteBuffer.wrap(s.getContentAsByteArray()).order(ByteOrder.LITTLE_ENDIAN));
				code = j.get("code").toString();
				msg = j.optString("msg");
				// A single bean arrives under "item"; a list arrives under "list", which may also
				// hold a "page" object.
				if (j.has("item"))
					items.add(JSONObjUtil.jsonToObj(j.getJSONObject("item"), ReplyItem.class));
				if (j.has("list")) {
					items = JSONObjUtil.getObjectList(ReplyItem.class, j.getJSONObject("list"));
					JSONObject p = j.getJSONObject("list").optJSONObject("page");
					page = p == null ? null : p.optInt("iRequestPageNum") + "/" + p.optInt("iTotalRowCount");
				}
			}
			// Items are printed with List.toString, so a reply without items shows "[]".
			String got = code + " " + msg + " " + items + " " + page;
			assertTrue(fmt + ": " + got, got.matches(expected));
		}
	}

	@Test
	public void outputsResultsListsAndErrorsInEachFormat() throws Exception {
		ResultVO item = new ResultVO(0), list = new ResultVO(1);
		item.setObj(a);
		list.setObj(Arrays.asList(a, b));
		PageVO page = new PageVO();
		page.setIRequestPageNum(2);
		page.setITotalRowCount(12);
		String ab = "\\[7\\|a<b\\|1700000000000, 8\\|c&d\\|1600000000000\\]";
		check("0 OK \\[7\\|a<b\\|1700000000000\\] null", null, (s, q) -> c.output(s, q, item));
		check("1 OK " + ab + " null", null, (s, q) -> c.output(s, q, list));
		// "(OK)?" allows an empty message, because a list-with-page reply may omit it in some
		// formats.
		check("0 (OK)? " + ab + " 2/12", null, (s, q) -> c.output(s, q, Arrays.asList(a, b), page));
		check("1003 请求超时 \\[\\] null", null, (s, q) -> c.errorOutput(s, q, 1003));
		// The locale parameter en_US switches the message text to English.
		check("1005 Invalid password \\[\\] null", "en_US", (s, q) -> c.errorOutput(s, q, new ResultException(1005)));
		check("1005 密码有误 \\[\\] null", null, (s, q) -> c.exceptionOutput(s, q, new ResultException(1005)));
		// A ResultException with a cause reports the cause's message under its own code.
		check("1010 disk full \\[\\] null", null, (s, q) -> c.exceptionOutput(s, q, new ResultException(1010, new Exception("disk full"))));
		// Any other exception becomes code 1000, with its class name, its message and a stack
		// excerpt that points into this test file.
		check("1000 未知错误：IllegalStateException@@boom\\[.*BaseControllerTest.java.* \\[\\] null", null,
				(s, q) -> c.exceptionOutput(s, q, new IllegalStateException("boom")));
	}

	@Test
	public void asyncRequestIsCompletedByOutputOrAnsweredOnTimeout() throws Exception {
		// Switches async support on, then expects getAsyncContext to start async mode with a 60000
		// ms timeout.
		Call start = (s, q) -> {
			q.setAsyncSupported(true);
			assertEquals(60000, c.getAsyncContext(s, q).getTimeout());
			assertTrue(q.isAsyncStarted());
		};
		ResultVO item = new ResultVO(0);
		item.setObj(a);
		check("0 OK \\[7\\|a<b\\|1700000000000\\] null", null, (s, q) -> {
			start.run(s, q);
			// Writing through the async context also completes it, so async mode must be over
			// afterwards.
			c.output(q.getAsyncContext(), item);
			assertFalse(q.isAsyncStarted());
		});
		check("1000 未知错误：IllegalStateException@@boom.*", null, (s, q) -> {
			start.run(s, q);
			c.exceptionOutput(s, q, new IllegalStateException("boom"));
			assertFalse(q.isAsyncStarted());
		});
		// Simulates a timeout by firing each registered listener. The controller's listener must
		// answer with 1003 and complete the request.
		check("1003 请求超时 \\[\\] null", null, (s, q) -> {
			start.run(s, q);
			MockAsyncContext ac = (MockAsyncContext) q.getAsyncContext();
			for (AsyncListener l : ac.getListeners())
				l.onTimeout(new AsyncEvent(ac));
			assertFalse(q.isAsyncStarted());
		});
	}

	@Test
	public void pagerAndCodeMessages() {
		MockHttpServletRequest q = new MockHttpServletRequest();
		PageVO p = c.getPager(q);
		// With no parameters the pager uses 10 rows per page and page 1.
		assertEquals(10 + "/" + 1, p.getIPageRowCount() + "/" + p.getIRequestPageNum());
		q.setParameter("number", "20");
		q.setParameter("currentPage", "x");
		// number=20 overrides the default of 5 rows, while the non-numeric currentPage falls back
		// to the given default page, 2.
		p = c.getPager(q, 5, 2);
		assertEquals(20 + "/" + 2, p.getIPageRowCount() + "/" + p.getIRequestPageNum());
		q.setParameter("currentPage", "3");
		assertEquals(3, c.getPager(q).getIRequestPageNum());

		assertEquals("请求超时", ControllerUtil.getCodeMsg(1003, q, null));
		// A code missing from the table is reported as "error code:" plus the code.
		assertEquals("error code:4242", ControllerUtil.getCodeMsg(4242, q, null));
		q.setParameter("locale", "en_US");
		assertEquals("Request timed out", ControllerUtil.getCodeMsg(1003, q, null));
		// Exceptions built without a code report code 0.
		assertEquals("error code:0 error code:0 error code:1005", new ResultException().getMessage() + " "
				+ new CallbackException().getMessage() + " " + new RollbackException(1005).getMessage());
	}
}
