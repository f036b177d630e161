/*
 * Covers XmlUtil's conversion of ResultVO objects, lists and pages to XML and back, and its
 * parsers for strings, files, streams and URLs. It also covers XPath lookups, CDATA and attribute
 * edits, and error replies. Fixtures a and b carry characters that need escaping and one null
 * date. Most checks compare toString output or sorted name=value strings, so element and attribute
 * order does not matter.
 */
package com.lanvotro.common.util;

import static org.junit.Assert.*;

import com.lanvotro.common.vo.PageVO;
import com.lanvotro.common.vo.ReplyItem;
import com.lanvotro.common.vo.ResultVO;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.*;
import org.dom4j.Document;
import org.dom4j.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

public class XmlUtilTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	final ReplyItem a = new ReplyItem(7, "a<b", new Date(1700000000000L)), b = new ReplyItem(8, "c&d", null);
	final String time = DateUtil.timeFormat(a.getDate());

	public static class Shipment {
		private Date shipped;
		public Date getShipped() { return shipped; }
		public void setShipped(Date shipped) { this.shipped = shipped; }
	}

	/**
	 * id starts at -1, so a result of 3 proves the attribute was applied; tags has a setter but no
	 * getter.
	 */
	public static class Tagged {
		private int id = -1;
		private List<String> tags;
		public int getId() { return id; }
		public void setId(int id) { this.id = id; }
		public void setTags(List<String> tags) { this.tags = tags; }
	}

	@Test
	public void itemsSkipGettersWithParametersAndSettersOfOtherTypes() throws Exception {
		Map<String, String> m = new HashMap<>();
		// A Map and a String each become one item, and a null page is allowed.
		String xml = XmlUtil.getXML(Arrays.asList(m, "s"), null);
		assertEquals(2, XmlUtil.string2Document("<rsp>" + xml + "</rsp>").getRootElement().element("list").element("data").elements("item").size());
		assertEquals(3, XmlUtil.itemElement2Obj(XmlUtil.string2Document("<item id=\"3\"/>").getRootElement(), Tagged.class).getId());
	}

	Document itemDoc() throws Exception {
		ResultVO r = new ResultVO(0);
		r.setObj(a);
		return XmlUtil.string2Document(XmlUtil.getXML(r));
	}

	@Test
	public void writesAndParsesFilesStreamsAndUrls() throws Exception {
		// The parent directories new/dir do not exist and are created on write.
		File f = new File(tmp.getRoot(), "new/dir/r.xml");
		assertTrue(XmlUtil.document2File(itemDoc(), f.getPath()));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		XmlUtil.output(itemDoc(), out);
		// The same document is read back by five routes, and each must yield a ReplyItem equal to
		// a.
		List<Document> docs = new ArrayList<>(Arrays.asList(XmlUtil.file2Document(f.getPath()), XmlUtil.file2Document(f),
				XmlUtil.url2Document(f.toURI().toURL().toString()), XmlUtil.string2Document(out.toString("UTF-8"))));
		try (InputStream in = Files.newInputStream(f.toPath())) {
			docs.add(XmlUtil.inputStream2Document(in));
		}
		for (Document d : docs)
			assertEquals(a.toString(), XmlUtil.itemElement2Obj(d.getRootElement().element("item"), ReplyItem.class).toString());
		// A directory path cannot be written as a file, so false is returned.
		assertFalse(XmlUtil.document2File(itemDoc(), tmp.getRoot().getPath()));
		// Malformed XML gives null rather than an exception.
		assertNull(XmlUtil.string2Document("<rsp><item></rsp>"));
	}

	@Test
	public void editsWithXPathCdataAndAttributes() throws Exception {
		Document d = itemDoc();
		assertEquals(1, XmlUtil.getChildren(d, "/rsp/item").size());
		// The XPath is relative to the rsp root and selects the item by its id attribute.
		Element item = (Element) XmlUtil.getChild(d.getRootElement(), "item[@id='7']");
		assertEquals("a<b", ((Element) XmlUtil.getChild(item, "sName")).getText());
		XmlUtil.setElementCdata(item, "sContent", "<p>old</p>");
		// Setting CDATA again replaces the earlier text instead of adding a second node.
		XmlUtil.setElementCdata(item, "sContent", "<p>x</p>");
		// An existing attribute is overwritten, and a Date value is stored as DateUtil.timeFormat
		// text.
		XmlUtil.setAttribute(item, "id", 9);
		XmlUtil.setAttribute(item, "date", new Date(1600000000000L));
		String xml = item.asXML();
		assertTrue(xml, xml.contains("<sContent><![CDATA[<p>x</p>]]></sContent>") && !xml.contains("old"));
		assertEquals("9 " + DateUtil.timeFormat(new Date(1600000000000L)), item.attributeValue("id") + " " + item.attributeValue("date"));
		// Two attributes remain: the replaced id and the new date.
		assertEquals(2, item.attributeCount());
	}

	@Test
	public void dateElementIsWrittenInTimeFormatAndReadBack() throws Exception {
		Shipment sh = new Shipment();
		sh.setShipped(new Date(1600000000000L));
		ResultVO r = new ResultVO(0);
		r.setObj(sh);
		Element item = XmlUtil.string2Document(XmlUtil.getXML(r)).getRootElement().element("item");
		assertEquals(DateUtil.timeFormat(sh.getShipped()), item.elementText("shipped"));
		// The time-formatted text parses back to the same Date.
		assertEquals(sh.getShipped(), XmlUtil.itemElement2Obj(item, Shipment.class).getShipped());
	}

	@Test
	public void convertsResultsAndListsToXmlAndBack() throws Exception {
		Element item = itemDoc().getRootElement().element("item");
		// The TreeMap sorts keys so the string is stable.
		assertEquals("{date=" + time + ", id=7, sName=a<b}", new TreeMap<>(XmlUtil.itemElement2Map(item)).toString());
		assertEquals("a<b", item.elementText("sName"));

		PageVO page = new PageVO();
		page.setIRequestPageNum(2);
		page.setITotalPageCount(3);
		page.setITotalRowCount(12);
		page.setIPageRowCount(5);
		ResultVO r = new ResultVO(0);
		r.setObj(Arrays.asList(a, b));
		// Two shapes are parsed: a paged list wrapped in rsp, and a ResultVO holding the list,
		// which carries no page.
		for (String xml : new String[] { "<rsp>" + XmlUtil.getXML(Arrays.asList(a, b), page) + "</rsp>", XmlUtil.getXML(r) }) {
			Element root = XmlUtil.string2Document(xml).getRootElement();
			assertEquals("[" + a + ", " + b + "]", XmlUtil.listElement2List(root, ReplyItem.class).toString());
			String[] header = XmlUtil.getHeaderArray(root);
			List<String> cells = new ArrayList<>();
			for (String[] row : XmlUtil.getTableData(root))
				for (int i = 0; i < header.length; i++)
					cells.add(header[i] + "=" + row[i]);
			// Sorting the cells removes any dependence on column and row order.
			Collections.sort(cells);
			assertEquals("[date=" + time + ", date=null, id=7, id=8, sName=a<b, sName=c&d]", cells.toString());
			PageVO p = XmlUtil.getListPage(root);
			assertEquals(xml, xml.startsWith("<rsp>") ? "2 3 12 5" : "null",
					p == null ? "null" : p.getIRequestPageNum() + " " + p.getITotalPageCount() + " " + p.getITotalRowCount() + " " + p.getIPageRowCount());
		}

		MockHttpServletRequest q = new MockHttpServletRequest();
		Element err = XmlUtil.string2Document(XmlUtil.getErrorXML(new ResultVO(1005), q)).getRootElement();
		// Code 1005 with no message set takes the built-in text for that code.
		assertEquals("1005 密码有误", err.attributeValue("code") + " " + err.attributeValue("msg"));
		ResultVO e = new ResultVO(1006);
		e.setMessage("bad \"id\"");
		e.setValue("v");
		err = XmlUtil.string2Document(XmlUtil.getErrorXML(e, q)).getRootElement();
		// A custom message containing quotes and the value v come back intact in the msg and val
		// attributes.
		assertEquals("1006 bad \"id\" v", err.attributeValue("code") + " " + err.attributeValue("msg") + " " + err.attributeValue("val"));
	}
}
