/*
 * Runs RestTemplate with RestHttpMessageConverter and RestFormHttpMessageConverter against a JDK
 * HttpServer on loopback. The server replies with canned JSON or XML bodies built by JSONObjUtil
 * and XmlUtil. Its handler records each request's Content-Type and body in received, picks the
 * response by path, and names the media type after the path's extension. This lets one test loop
 * check that the same RestVO accessors work for both formats.
 */
package com.lanvotro.common.rest;

import static org.junit.Assert.*;

import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.util.DateUtil;
import com.lanvotro.common.util.JSONObjUtil;
import com.lanvotro.common.util.XmlUtil;
import com.lanvotro.common.vo.PageVO;
import com.lanvotro.common.vo.ReplyItem;
import com.lanvotro.common.vo.ResultVO;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.*;
import org.dom4j.Document;
import org.junit.*;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RestHttpMessageConverterTest {
	/**
	 * A has characters that need escaping in XML and a date; B has a null date, which must come
	 * back as null.
	 */
	static final ReplyItem A = new ReplyItem(7, "a<b", new Date(1700000000000L)), B = new ReplyItem(8, "c&d", null);
	static HttpServer server;
	/**
	 * Each entry is the request Content-Type, a space, then the UTF-8 request body.
	 */
	static final List<String> received = new ArrayList<>();

	@BeforeClass
	public static void start() throws Exception {
		ResultVO item = new ResultVO(0);
		item.setObj(A);
		item.setValue("v1");
		PageVO page = new PageVO();
		page.setIRequestPageNum(2);
		page.setITotalRowCount(12);
		List<ReplyItem> list = Arrays.asList(A, B);
		Map<String, String> bodies = new HashMap<>();
		bodies.put("/item.json", JSONObjUtil.getJSON(item).toString());
		bodies.put("/list.json", "{\"code\":0,\"list\":" + JSONObjUtil.getJSON(list, page) + "}");
		bodies.put("/item.xml", XmlUtil.getXML(item));
		bodies.put("/list.xml", "<rsp code=\"0\" msg=\"OK\">" + XmlUtil.getXML(list, page) + "</rsp>");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			received.add(ex.getRequestHeaders().getFirst("Content-Type") + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String path = ex.getRequestURI().getPath();
			byte[] body = bodies.get(path).getBytes(StandardCharsets.UTF_8);
			// The subtype is the text after the first dot of the path, so "/item.xml" is served as
			// "application/xml;charset=UTF-8".
			ex.getResponseHeaders().set("Content-Type", "application/" + path.substring(path.indexOf('.') + 1) + ";charset=UTF-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	/**
	 * A TreeMap orders each row by header name, so the resulting string does not depend on column
	 * order.
	 */
	static String rows(TableVO<?> t) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (String[] row : t.getData()) {
			Map<String, String> m = new TreeMap<>();
			for (int i = 0; i < row.length; i++)
				m.put(t.getHeader()[i], row[i]);
			rows.add(m);
		}
		return rows.toString();
	}

	@Test
	public void postsJsonAndReadsJsonAndXmlReplies() throws Exception {
		RestFormHttpMessageConverter form = new RestFormHttpMessageConverter();
		form.init();
		// RestTemplate tries converters in list order and uses the first that can handle the type.
		RestTemplate rest = new RestTemplate(Arrays.<HttpMessageConverter<?>>asList(new RestHttpMessageConverter(), form));
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		String time = DateUtil.timeFormat(A.getDate());
		for (String type : new String[] { "json", "xml" }) {
			RestVO vo = rest.postForObject(url + "/item." + type, new RestJSONVO(A).getHttpEntity(), RestVO.class);
			String sent = received.remove(0);
			// The posted RestJSONVO must go out as UTF-8 JSON, and its body must map back to a
			// ReplyItem equal to A.
			assertTrue(sent, sent.startsWith("application/json;charset=UTF-8 {"));
			assertEquals(A.toString(), JSONObjUtil.jsonToObj(new JSONObject(sent.substring(sent.indexOf('{'))), ReplyItem.class).toString());
			assertEquals(type, vo.getContentType().getSubtype());
			// Code 0, message OK and value v1 come from the server's ResultVO whatever the format;
			// the assertion message carries the raw reply text.
			assertEquals(type + " " + vo.getRspText(), "0 OK v1", vo.getCode() + " " + vo.getMessage() + " " + vo.getValue());
			assertEquals(A.toString(), vo.getObject(ReplyItem.class).toString());
			// Read as a plain Map, the date comes back in DateUtil.timeFormat text and the name is
			// unescaped.
			assertEquals("a<b " + time, vo.getObject(Map.class).get("sName") + " " + vo.getObject(Map.class).get("date"));
			if (type.equals("json"))
				assertEquals(7, vo.getObject(JSONObject.class).optInt("id"));
			else
				assertEquals("a<b", vo.getObject(Document.class).getRootElement().element("item").elementText("sName"));

			vo = rest.postForObject(url + "/list." + type, new RestJSONVO(A).getHttpEntity(), RestVO.class);
			// The second request's record is not checked; clearing keeps received aligned for the
			// next pass of the loop.
			received.clear();
			TableVO<ReplyItem> table = vo.getDataTable(ReplyItem.class);
			assertEquals(type, "2/12", table.getPage().getIRequestPageNum() + "/" + table.getPage().getITotalRowCount());
			assertEquals(type, "[{date=" + time + ", id=7, sName=a<b}, {date=null, id=8, sName=c&d}]", rows(table));
		}
	}
}
