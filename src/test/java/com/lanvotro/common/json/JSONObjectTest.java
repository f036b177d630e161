/*
 * Exercises the JSON classes in this package. It parses a text with nested objects, arrays,
 * numbers, escapes and nulls, then checks that the text written back is normalised. It also builds
 * text with JSONStringer, converts a bean to JSON and back through JSONObjUtil, and renders XML
 * through JSONXML and XmlUtil. The last test checks that malformed input is rejected with
 * JSONException.
 */
package com.lanvotro.common.json;

import static org.junit.Assert.*;

import com.lanvotro.common.util.JSONObjUtil;
import com.lanvotro.common.util.XmlUtil;
import java.util.Date;
import org.junit.Test;

public class JSONObjectTest {
	static final String TEXT = "{\"a\":{\"b\":[1,2.50,-3e2,12345678901,\"q\\\"b\\\\s\\n\\u0041\\/\",null,true]},\"n\":null,\"s\":\"</p>\"}";

	@Test
	public void parseReadAndWrite() {
		JSONObject json = new JSONObject(TEXT);
		JSONArray b = json.getJSONObject("a").getJSONArray("b");
		assertEquals(7, b.length());
		// Each number is read into the smallest type that fits: 1 as Integer, 2.50 and -3e2 as
		// Double, 12345678901 as Long.
		assertEquals(1, b.get(0));
		assertEquals(2.5, b.get(1));
		assertEquals(-300.0, b.get(2));
		assertEquals(12345678901L, b.get(3));
		assertEquals("q\"b\\s\nA/", b.get(4));
		assertSame(JSONObject.NULL, b.get(5));
		assertEquals(true, b.get(6));
		assertTrue(json.has("n"));
		// has("n") is true for an explicit JSON null, and optString turns it into an empty string.
		assertEquals("", json.optString("n"));
		assertNull(json.opt("none"));
		assertThrows(JSONException.class, () -> json.get("none"));
		String out = "{\"a\":{\"b\":[1,2.5,-300,12345678901,\"q\\\"b\\\\s\\nA/\",null,true]},\"n\":null,\"s\":\"<\\/p>\"}";
		assertEquals(out, json.toString());
		assertEquals(out, new JSONObject(out).toString());
		// Putting null removes the key, and put returns the object, which allows chaining.
		json.put("s", null).put("m", new JSONArray(" [1,[2,{\"x\":[]}],\"\"] "));
		assertEquals("[1,[2,{\"x\":[]}],\"\"]", json.getJSONArray("m").toString());
		assertFalse(json.has("s"));
	}

	@Test
	public void stringerBuildsText() {
		JSONStringer s = new JSONStringer();
		s.object().key("a").value(1).key("l").array().value("x").object().key("k").value(null).endObject();
		// While the outer object is still open, toString returns an empty string.
		assertEquals("", s.toString());
		s.array().endArray().endArray().key("d").value(2.0).endObject();
		assertEquals("{\"a\":1,\"l\":[\"x\",{\"k\":null},[]],\"d\":2}", s.toString());
		// Each case breaks the nesting rules: a value with no container, a key left without a
		// value, two keys in a row, and endObject inside an array.
		assertThrows(JSONException.class, () -> new JSONStringer().value(1));
		assertThrows(JSONException.class, () -> new JSONStringer().object().key("k").endObject());
		assertThrows(JSONException.class, () -> new JSONStringer().object().key("k").key("j"));
		assertThrows(JSONException.class, () -> new JSONStringer().array().endObject());
	}

	@Test
	public void beanToJsonAndBack() throws Exception {
		Bean bean = new Bean();
		bean.setName("n<&>\"");
		bean.setAge(3);
		bean.setId(12345678901L);
		bean.setBorn(new Date(1000000000000L));
		bean.setOk(true);
		JSONObject json = new JSONObject(new JSONObject(bean).toString());
		// The Long id stays a Long after going to text and back.
		assertEquals(12345678901L, json.get("id"));
		assertTrue(json.has("ok"));
		// A null bean field is left out of the JSON.
		assertFalse(new JSONObject(new Bean()).has("name"));
		Bean back = JSONObjUtil.jsonToObj(json, Bean.class);
		assertEquals(bean.getName(), back.getName());
		assertEquals(3, back.getAge());
		assertEquals(bean.getId(), back.getId());
		assertEquals(bean.getBorn(), back.getBorn());
		assertTrue(back.isOk());
	}

	@Test
	public void jsonToXml() throws Exception {
		JSONObject json = new JSONObject(TEXT);
		// In the XML, each array element repeats its key as the tag, -3e2 prints as -300.0, JSON
		// null becomes an empty element, and the quote and angle brackets are escaped.
		String body = "<a><b>1</b><b>2.5</b><b>-300.0</b><b>12345678901</b><b>q&quot;b\\s\nA/</b><b/><b>true</b></a><n/><s>&lt;/p&gt;</s>";
		assertEquals("<r>" + body + "</r>", JSONXML.toString(json, "r"));
		// XmlUtil wraps the same content in an rsp root.
		assertEquals("<rsp>" + body + "</rsp>", XmlUtil.getXML(json));
		JSONObject rsp = new JSONObject("{\"code\":0,\"msg\":\"OK\",\"item\":{\"id\":1,\"sName\":\"a&b\"}}");
		// In the expected output code, msg and id become attributes, while sName stays an element
		// with its & escaped.
		assertEquals("<rsp code=\"0\" msg=\"OK\"><item id=\"1\"><sName>a&amp;b</sName></item></rsp>", XmlUtil.getXML(rsp));
	}

	@Test
	public void malformedTextThrows() {
		for (String bad : new String[] { null, "", "{\"a\":1", "{a:1}", "[1]", "{\"a\":01}", "{\"a\":\"\\q\"}", "{\"a\":1}x", "{\"a\":tru}",
				"{\"a\":\"\\u12\"}", "{\"a\":-}", "{\"a\":1.}", "{\"a\":\"x\ty\"}", "{\"a\":[1,]}", "{\"a\" 1}" }) {
			assertThrows(bad, JSONException.class, () -> new JSONObject(bad));
		}
		assertThrows(JSONException.class, () -> new JSONArray("{}"));
		assertThrows(JSONException.class, () -> new JSONObject().put(null, 1));
		// NaN is rejected, by put or at the latest by toString.
		assertThrows(JSONException.class, () -> new JSONObject().put("x", Double.NaN).toString());
	}

	public static class Bean {
		private String name;
		private int age;
		private Long id;
		private Date born;
		private boolean ok;

		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getAge() { return age; }
		public void setAge(int age) { this.age = age; }
		public Long getId() { return id; }
		public void setId(Long id) { this.id = id; }
		public Date getBorn() { return born; }
		public void setBorn(Date born) { this.born = born; }
		public boolean isOk() { return ok; }
		public void setOk(boolean ok) { this.ok = ok; }
	}
}
