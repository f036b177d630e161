/*
 * Converts between dom4j XML and the application's result objects, in both directions. The parse
 * helpers build a Document from a string, URL, file or stream, each with a reader whose external
 * entity and external DTD loading is turned off. The output helpers pretty-print a document or
 * element to a file or stream. The getXML family builds an rsp/list/data/item string by hand,
 * escaping every value; names starting with s become child elements and all other names become
 * attributes. The reading methods parse that same layout back, using reflection on getters and
 * setters.
 */
package com.lanvotro.common.util;

import com.lanvotro.common.base.IPojo;
import com.lanvotro.common.base.SystemConfig;
import com.lanvotro.common.json.JSONArray;
import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.json.JSONXML;
import com.lanvotro.common.log.Log;
import com.lanvotro.common.vo.PageVO;
import com.lanvotro.common.vo.ResultVO;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletRequest;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.XPath;
import org.dom4j.dom.DOMCDATA;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.dom4j.xpath.DefaultXPath;
import org.xml.sax.SAXException;

/**
 * Holds static helpers only; the private constructor stops instantiation.
 */
public class XmlUtil {

	private XmlUtil() {
	}

	/**
	 * One reader is shared by every caller of synString2Document, so that method locks on this
	 * object around each read. The other parse methods build their own reader instead.
	 */
	public static final SAXReader SAX_READER = new SAXReader(); // dom4j解析XML
	
	static {
		// Runs once at class load, so the shared reader gets the same encoding and entity settings
		// as the readers created per call below.
		SAX_READER.setEncoding(SystemConfig.DEFAULT_ENCODING);
		disableExternalEntities(SAX_READER);
	}

	/**
	 * turn off external entity and external DTD loading for the given reader
	 * 
	 * @param reader
	 *            reader to configure
	 */
	private static void disableExternalEntities(SAXReader reader) {
		// A rejected feature ends the block, so any feature after it keeps the parser default. The
		// error is only printed and the reader is still used.
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// This is a Xerces parser feature; it stops the parser from fetching an external DTD
			// even when it is not validating.
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * parse a string with the shared reader; access to the reader is synchronized
	 * 
	 * @param sXML
	 * @return Document
	 * @throws DocumentException
	 */
	public static Document synString2Document(String sXML) throws DocumentException {
		// Null input returns null without touching the reader. Unlike string2Document, a parse
		// error reaches the caller as a DocumentException.
		Document doc = null;
		if (sXML != null) {
			synchronized (SAX_READER) {
				doc = SAX_READER.read(new StringReader(sXML));
			}
		}
		return doc;
	}

	/**
	 * @param sXML
	 * @return Document, or null when parsing fails
	 */
	public static Document string2Document(String sXML) {
		// A fresh reader per call needs no lock. A parse failure is logged together with the whole
		// XML text and gives null, so callers must check for null.
		Document doc = null;
		if (sXML != null) {
			try {
				SAXReader saxReader = new SAXReader();// dom4j解析XML
				saxReader.setEncoding(SystemConfig.DEFAULT_ENCODING);
				disableExternalEntities(saxReader);
				doc = saxReader.read(new StringReader(sXML));
			} catch (DocumentException e) {
				Log.error(XmlUtil.class, "string2Document xml:" + sXML + " msg:" + e.getMessage(), e.getClass().getSimpleName());
			}
		}
		return doc;
	}

	/**
	 * @param url
	 * @return Document
	 */
	public static Document url2Document(String url) {
		// The reader fetches the URL itself. Any failure, such as a malformed URL, an I/O error or
		// bad XML, is printed and gives null.
		Document doc = null;
		try {
			SAXReader saxReader = new SAXReader();// dom4j解析XML
			saxReader.setEncoding(SystemConfig.DEFAULT_ENCODING);
			disableExternalEntities(saxReader);
			doc = saxReader.read(new URL(url));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return doc;
	}

	/**
	 * @param filePath
	 * @return
	 */
	public static Document file2Document(String filePath) {
		// Returns null when the file is missing or cannot be parsed. The stream is closed in
		// finally on both paths.
		Document doc = null;
		FileInputStream fis = null;
		try {
			SAXReader saxReader = new SAXReader();// dom4j解析XML
			saxReader.setEncoding(SystemConfig.DEFAULT_ENCODING);
			disableExternalEntities(saxReader);
			File f = new File(filePath);
			// A missing file is not an error; doc just stays null.
			if (f.exists()) {
				fis = new FileInputStream(f);
				doc = saxReader.read(fis);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return doc;
	}

	/**
	 * @param file
	 * @return
	 */
	public static Document file2Document(File file) {
		// A null file throws NullPointerException at exists(); the catch below handles it, so the
		// method returns null.
		Document doc = null;
		FileInputStream fis = null;
		try {
			SAXReader saxReader = new SAXReader();// dom4j解析XML
			saxReader.setEncoding(SystemConfig.DEFAULT_ENCODING);
			disableExternalEntities(saxReader);
			if (file.exists()) {
				fis = new FileInputStream(file);
				doc = saxReader.read(fis);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return doc;
	}

	/**
	 * convert input stream to document
	 * 
	 * @param inputStream
	 * @return new document or null
	 */
	public static Document inputStream2Document(InputStream inputStream) {
		// A null stream returns null at once. Parse errors are printed and also give null.
		Document doc = null;
		if (inputStream != null) {
			try {
				SAXReader saxReader = new SAXReader();// dom4j解析XML
				saxReader.setEncoding(SystemConfig.DEFAULT_ENCODING);
				disableExternalEntities(saxReader);
				doc = saxReader.read(inputStream);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return doc;
	}

	/**
	 * save xml to file
	 * 
	 * @param doc
	 *            target xml document
	 * @param filePath
	 *            file
	 * @return true or false
	 */
	public static boolean document2File(Document doc, String filePath) {
		// Any IOException while writing or closing clears this flag, so true means the write and
		// the close both finished without error.
		boolean returnCode = true;
		OutputFormat format = OutputFormat.createPrettyPrint();
		format.setEncoding(SystemConfig.DEFAULT_ENCODING);
		// Keeps the encoding attribute in the XML declaration of the saved file.
		format.setOmitEncoding(false);
		XMLWriter writer = null;// 定义一个输出流对象

		try {
			File f = new File(filePath);
			// Missing parent directories are created first. The results of mkdirs and
			// createNewFile are not checked; a failure shows up as an IOException from
			// FileOutputStream.
			if (!f.exists()) {
				File parent = f.getParentFile();
				if (parent != null && !parent.exists()) {
					parent.mkdirs();
				}
				f.createNewFile();
			}
			// FileOutputStream truncates any existing content, so the file ends up holding only
			// this document.
			writer = new XMLWriter(new FileOutputStream(f), format);
			writer.write(doc);
			// The writer is closed here and again in finally; a failed write or close returns false.
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
			returnCode = false;
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				returnCode = false;
			}
		}

		return returnCode;
	}

	/**
	 * write the document pretty printed to the stream; the writer is closed afterwards
	 * 
	 * @param doc
	 * @param output
	 */
	public static void output(Document doc, OutputStream output) {
		// A null document writes nothing. Closing the XMLWriter also closes the writer it wraps
		// around output, so the caller's stream is closed afterwards.
		if (doc != null) {
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding(SystemConfig.DEFAULT_ENCODING);
			XMLWriter writer = null;
			try {
				writer = new XMLWriter(output, format);
				writer.write(doc);
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (writer != null) {
						writer.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same flow as the Document overload, but only the element subtree is written, with no XML
	 * declaration.
	 */
	public static void output(Element ele, OutputStream output) {
		if (ele != null) {
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding(SystemConfig.DEFAULT_ENCODING);

			XMLWriter writer = null;
			try {
				writer = new XMLWriter(output, format);
				writer.write(ele);
				writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (writer != null) {
						writer.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * save xml string to OutputStream.
	 * <p>
	 * in this function, xml will be handled as <b>document</b>, in other words,
	 * the encodeing and version will be added to output.
	 * <p>
	 * <font color="red">so, please make sure this is a document</font>
	 * 
	 * @param xml
	 *            string xml
	 * @param out
	 *            output OutputStream
	 */
	public static void string2OutputStream(String xml, OutputStream out) {
		// If the string does not parse, string2Document returns null and output writes nothing, so
		// bad XML gives empty output rather than an exception.
		try {
			XmlUtil.output(XmlUtil.string2Document(xml), out);
		} catch (Exception ex) {
			Log.error(XmlUtil.class, ex);
		}
	}

	public static void document2OutputStream(Document doc, OutputStream out) {
		XmlUtil.output(doc, out);
	}

	/**
	 * put the string to element by dom4j CDATA<br>
	 * be carefull the existing children node will be remove from source element
	 * 
	 * @param ele
	 *            destination element
	 * @param cdata
	 */
	public static void setCDATA(Element ele, String cdata) {
		// Does nothing when either argument is null. Otherwise all content of the element, text
		// and children alike, is removed before the single CDATA node is added; attributes are
		// kept.
		if (cdata != null && ele != null) {
			ele.clearContent();
			ele.add(new DOMCDATA(cdata));
		}
	}

	/**
	 * return the children list of the element element
	 * 
	 * @param ele
	 *            element
	 * @param childPath
	 *            children node path
	 * @return List<Element>
	 */
	public static List getChildren(Object ele, String childPath) {
		// childPath is an XPath expression evaluated with ele as the context node, so "item" is
		// relative and "/rsp/item" is absolute. A new XPath is compiled on every call.
		if (ele != null && childPath != null) {
			XPath path = new DefaultXPath(childPath);
			return path.selectNodes(ele);
		}
		return null;
	}

	/**
	 * return the single child node of the element
	 * 
	 * @param element
	 *            element
	 * @param childPath
	 *            children node path
	 * @return Object
	 */
	public static Object getChild(Object element, String childPath) {
		// Returns the first node that matches, or null when nothing matches or an argument is
		// null.
		if (element != null && childPath != null) {
			XPath path = new DefaultXPath(childPath);
			return path.selectSingleNode(element);
		}
		return null;
	}

	/**
	 * set String element, the element will be added to destination element
	 * 
	 * @param destEl
	 *            destination element
	 * @param childElementNodeName
	 *            element
	 * @param cdataValue
	 *            text
	 */
	public static void setElementCdata(Element destEl, String childElementNodeName, Object cdataValue) {

		// Reuses the first child with that name, so a second call replaces its content instead of
		// adding another child. A null value changes nothing.
		if (cdataValue != null && childElementNodeName != null && destEl != null) {
			Element el = destEl.element(childElementNodeName);
			if (el == null) {
				el = destEl.addElement(childElementNodeName);
			}
			XmlUtil.setCDATA(el, cdataValue.toString());
		}
	}

	/**
	 * set String attribute, the attribue will be added destination element
	 * 
	 * @param destEl
	 *            destination element
	 * @param attributeNodeName
	 *            att name
	 * @param attributeValue
	 *            att value
	 */
	public static void setAttribute(Element destEl, String attributeNodeName, Object attributeValue) {
		// avoid adding empty att

		if (attributeValue != null && attributeNodeName != null && destEl != null) {
			// get att.
			Attribute attr = destEl.attribute(attributeNodeName);
			// format value.
			String value = objectToStr(attributeValue);
			// An existing attribute is updated in place. Date values are formatted through
			// objectToStr before either path.
			if (attr == null) {
				destEl.addAttribute(attributeNodeName, value);
			} else {
				attr.setValue(value);
			}
		}
	}

	/**
	 * The hand-built layout is used only when the JSON has both code and msg; any other JSON goes
	 * to JSONXML with root name rsp. Example: {code:0,msg:"OK",item:{id:7,sName:"a"}} gives <rsp
	 * code="0" msg="OK"><item id="7"><sName>a</sName></item></rsp>.
	 */
	public static String getXML(JSONObject result) throws Exception {
		if (result.has("code") && result.has("msg")) {
			StringBuilder sb = new StringBuilder();
			sb.append("<rsp code=\"").append(escapeXml(result.get("code"))).append("\"").append(" msg=\"").append(escapeXml(result.get("msg"))).append("\"");
			if (result.has("val")) {
				sb.append(" val=\"").append(escapeXml(result.get("val"))).append("\"");
			}
			sb.append(">");
			if (result.has("item")) {
				Object obj = result.get("item");
				// Child elements are collected in ele and added only after the opening tag is
				// closed, because all attributes must be written before '>'.
				if (obj instanceof JSONObject) {
					StringBuilder ele = new StringBuilder();

					Map<String, Object> map = ((JSONObject) obj).getMap();
					sb.append("<item");
					Set<Map.Entry<String, Object>> entrys = map.entrySet();
					for (Map.Entry<String, Object> entry : entrys) {
						String element = getElementXML(entry.getKey(), entry.getValue());
						if (element != null) {
							ele.append(element);
						} else {
							sb.append(" ").append(entry.getKey()).append("=\"").append(entry.getValue() == null ? "" : escapeXml(entry.getValue().toString())).append("\"");
						}
					}
					sb.append(">");
					if (ele.length() > 0) {
						sb.append(ele); // add element to xml
					}
					sb.append("</item>");
				} else {
					// Any item that is not a JSONObject, such as a string or number, becomes an
					// empty item carrying a value attribute.
					sb.append("<item").append(" value=\"").append(escapeXml(obj.toString())).append("\"/>");
				}
			}

			if (result.has("list")) {
				JSONObject list = result.getJSONObject("list");
				// Same list layout as getXML(List, PageVO): an optional page element, then data
				// with one item per row.
				sb.append("<list>");
				// page info.
				if (list.has("page")) {
					JSONObject page = list.getJSONObject("page");
					sb.append("<page").append(" iRequestPageNum=\"").append(escapeXml(page.get("iRequestPageNum"))).append("\"").append(" iTotalPageCount=\"").append(escapeXml(page.get("iTotalPageCount"))).append("\"").append(" iTotalRowCount=\"").append(escapeXml(page.get("iTotalRowCount"))).append("\"").append(" iPageRowCount=\"").append(escapeXml(page.get("iPageRowCount"))).append("\"/>");
				}
				sb.append("<data>");
				if (list.has("data")) {
					// Each row is an array matched to header by position, so column col is named
					// header[col]. Example: header ["id","sName"] with row [7,"Bob"] gives <item
					// id="7"><sName>Bob</sName></item>.
					JSONArray header = list.getJSONArray("header");
					JSONArray data = list.getJSONArray("data");
					for (int row = 0; row < data.length(); row++) {
						JSONArray item = data.getJSONArray(row);
						StringBuilder ele = new StringBuilder();
						sb.append("<item");
						for (int col = 0; col < item.length(); col++) {
							String element = getElementXML(header.getString(col), item.get(col));
							if (element != null) {
								ele.append(element);
							} else {
								sb.append(" ").append(header.getString(col)).append("=\"").append(escapeXml(item.get(col).toString())).append("\"");
							}
						}
						sb.append(">");
						if (ele.length() > 0) {
							sb.append(ele); // add element to xml
						}
						sb.append("</item>");
					}
				}
				sb.append("</data>");
				sb.append("</list>");
			}
			sb.append("</rsp>");
			return sb.toString();

		} else {
			return JSONXML.toString(result, "rsp");
		}

	}

	/**
	 * The code is written as is. The msg attribute comes from the explicit message if there is
	 * one, else OK for codes 0 and 1, else simplified exception text when obj is an exception;
	 * otherwise there is no msg attribute at all.
	 */
	public static String getXML(ResultVO result) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("<rsp").append(" code=\"").append(result.getCode()).append("\"");
		if (result.getValue() != null) {
			sb.append(" val=\"").append(escapeXml(result.getValue())).append("\"");
		}

		if (result.getMessage() != null) {
			sb.append(" msg=\"").append(escapeXml(result.getMessage())).append("\"");
		} else if (result.getCode() == 0 || result.getCode() == 1) {
			sb.append(" msg=\"").append("OK").append("\"");
		} else if (result.getObj() instanceof Exception) {
			Exception e = (Exception) result.getObj();
			sb.append(" msg=\"").append(escapeXml(StringUtil.getExceptionSimpleInfo(e))).append("\"");
		}
		sb.append(">");
		// The body depends on obj's runtime type, tested in this order: JSONObject, Map,
		// JSONArray, List, and finally any other object, read as a bean through its getters.
		if (result.getObj() != null) {
			if (result.getObj() instanceof JSONObject) {
				StringBuilder ele = new StringBuilder();
				sb.append("<item");
				JSONObject obj = (JSONObject) result.getObj();
				// Keys are split into attributes and s-prefixed child elements the same way as in
				// getXML(JSONObject).
				Iterator<String> it = obj.keys();
				while (it.hasNext()) {
					String key = it.next();
					Object val = obj.get(key);
					String element = getElementXML(key, val);
					if (element != null) {
						ele.append(element);// add element to xml
					} else {
						sb.append(" ").append(key).append("=\"").append(val == null ? "" : escapeXml(val.toString())).append("\"");
					}
				}
				sb.append(">");
				if (ele.length() > 0) {
					sb.append(ele); // add element to xml
				}
				sb.append("</item>");
			} else if (result.getObj() instanceof Map) {
				StringBuilder ele = new StringBuilder();
				sb.append("<item");
				@SuppressWarnings("unchecked")
				Map<String, Object> obj = (Map<String, Object>) result.getObj();
				Set<Map.Entry<String, Object>> entrys = obj.entrySet();
				for (Map.Entry<String, Object> entry : entrys) {
					String element = getElementXML(entry.getKey(), entry.getValue());
					if (element != null) {
						ele.append(element);// add element to xml
					} else {
						sb.append(" ").append(entry.getKey()).append("=\"").append(entry.getValue() == null ? "" : escapeXml(entry.getValue().toString())).append("\"");
					}
				}
				sb.append(">");
				if (ele.length() > 0) {
					sb.append(ele); // add element to xml
				}
				sb.append("</item>");
			} else if (result.getObj() instanceof JSONArray) {
				// A JSONArray is not expanded; its whole text is escaped into the content of a
				// single item.
				sb.append("<item>").append(escapeXml(result.getObj().toString())).append("</item>");
			} else if (result.getObj() instanceof List) {
				// A list is nested inside rsp as a list element with no page information.
				sb.append(XmlUtil.getXML((List) result.getObj(), null));
			} else {
				sb.append(XmlUtil.getItemXML(result.getObj()));
			}
		}
		sb.append("</rsp>");
		return sb.toString();
	}

	/**
	 * Writes list, then an optional page element with four counters, then data with one item per
	 * entry. A null or empty list gives an empty data element. Entries must not be null, since
	 * getItemXML calls getClass on them.
	 */
	public static String getXML(List<?> listVo, PageVO page) throws Exception {
		StringBuilder sb = new StringBuilder();
		sb.append("<list>");
		if (page != null) {
			sb.append("<page").append(" iRequestPageNum=\"").append(page.getIRequestPageNum()).append("\"").append(" iTotalPageCount=\"").append(page.getITotalPageCount()).append("\"").append(" iTotalRowCount=\"").append(page.getITotalRowCount()).append("\"").append(" iPageRowCount=\"").append(page.getIPageRowCount()).append("\"/>");
		}
		sb.append("<data>");
		if (listVo != null && !listVo.isEmpty()) {
			for (int i = 0; i < listVo.size(); i++) {
				sb.append(XmlUtil.getItemXML(listVo.get(i)));
			}
		}
		sb.append("</data>");
		sb.append("</list>");

		return sb.toString();
	}

	/**
	 * Builds an rsp that has attributes only and no body, meant for error replies.
	 */
	public static String getErrorXML(ResultVO result, ServletRequest request) throws Exception {
		StringBuilder sb = new StringBuilder();
		// The code attribute is the result's own error code, as in the JSON error reply, and it is
		// also used to look up the message.
		sb.append("<rsp").append(" code=\"").append(result.getCode()).append("\"");
		if (result.getValue() != null) {
			sb.append(" val=\"").append(escapeXml(result.getValue())).append("\"");
		}
		if (result.getMessage() != null) {// 优先使用自定义信息
			sb.append(" msg=\"").append(escapeXml(result.getMessage())).append("\"");
		} else {
			// With no explicit message, the text comes from ControllerUtil by code. The arguments
			// depend on obj: an exception gives its simplified text as one argument, null gives
			// none, an Object[] is used as the argument array, and anything else becomes a single
			// argument.
			if (result.getObj() instanceof Exception) {
				Exception e = (Exception) result.getObj();
				sb.append(" msg=\"").append(escapeXml(ControllerUtil.getCodeMsg(result.getCode(), request, new Object[] { StringUtil.getExceptionSimpleInfo(e) }))).append("\"");
			} else {
				if (result.getObj() == null) {
					sb.append(" msg=\"").append(escapeXml(ControllerUtil.getCodeMsg(result.getCode(), request, null))).append("\"");
				} else {
					if (result.getObj() instanceof Object[]) {
						sb.append(" msg=\"").append(escapeXml(ControllerUtil.getCodeMsg(result.getCode(), request, (Object[]) result.getObj()))).append("\"");
					} else {
						sb.append(" msg=\"").append(escapeXml(ControllerUtil.getCodeMsg(result.getCode(), request, new Object[] { result.getObj() }))).append("\"");
					}
				}
			}
		}
		sb.append(">");

		sb.append("</rsp>");
		return sb.toString();
	}

	/**
	 * Covers every public method, inherited ones too. The order of the attributes follows
	 * getMethods(), which Java does not define. Getters with no parameters become attributes or
	 * elements, a getter returning an IPojo is flattened into this item's attributes, and
	 * is-methods always become attributes.
	 */
	public static String getItemXML(Object obj) throws Exception {
		StringBuilder ele = new StringBuilder();
		StringBuilder sb = new StringBuilder();
		sb.append("<item");
		Class<?> clazz = obj.getClass();
		Method[] methods = clazz.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			String name = m.getName();
			Object fObj = null;
			if (name.startsWith("get") && !"getClass".equals(name) && m.getParameterTypes().length == 0) {
				fObj = m.invoke(obj);
				if (fObj instanceof IPojo) {
					sb.append(XmlUtil.getAttributeXML((IPojo) fObj));
				} else {
					// The name drops get and lowercases the next character, so getUserName becomes
					// userName. getSTitle becomes sTitle, which starts with s and so is written as
					// an element.
					name = name.substring(3, 4).toLowerCase() + name.substring(4);
					String element = XmlUtil.getElementXML(name, fObj);
					if (element != null) {
						ele.append(element);// add element to xml
					} else {
						sb.append(" ").append(name).append("=\"").append(escapeXml(fObj == null ? "" : objectToStr(fObj))).append("\"");
					}
				}
			} else if (m.getName().startsWith("is")) {
				fObj = m.invoke(obj);
				// isActive becomes active. The value goes to escapeXml directly and skips
				// objectToStr, so a Date here is not formatted by DateUtil.
				name = name.substring(2, 3).toLowerCase() + name.substring(3);
				sb.append(" ").append(name).append("=\"").append(escapeXml(fObj == null ? "" : fObj)).append("\"");
			}
		}
		sb.append(">");
		if (ele.length() > 0) {
			sb.append(ele); // add element to xml
		}
		sb.append("</item>");

		return sb.toString();
	}

	public static <T> List<T> listElement2List(Element ele, Class<T> clazz) throws Exception {
		Element listEle = listData(ele);
		// Items are read from a list wrapper (or its data element, as getXML writes it) if there is
		// one, otherwise directly under the given element.
		List<Element> items = null;
		if (listEle != null) {
			items = listEle.elements("item");
		} else {
			items = ele.elements("item");
		}
		// The result is an empty list, never null, when there are no items.
		List<T> list = new ArrayList<T>();
		if (items != null && items.size() > 0) {
			for (Element e : items) {
				list.add(itemElement2Obj(e, clazz));
			}
		}
		return list;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T> T itemElement2Obj(Element item, Class<T> clazz) throws Exception {
		// clazz needs an accessible no-argument constructor. Attribute values and child element
		// text are merged into one name-to-text map before any setter is called.
		Object obj = Class.forName(clazz.getName()).newInstance();// 创建实例
		Method[] methods = clazz.getMethods();
		String paramTypeName = null;
		// Child elements are added after attributes, so a child element replaces an attribute of
		// the same name in the map.
		Map<String, String> map = itemElement2Map(item);
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			String name = m.getName();
			if (name.startsWith("set")) {
				// setUserName maps to the key userName, the same naming getItemXML uses, so a bean
				// written by it can be read back.
				name = name.substring(3, 4).toLowerCase() + name.substring(4);
				// Each setter is assumed to take one parameter. Primitive and wrapper types match
				// by their lowercased simple name, and a blank value is passed as null (a primitive
				// keeps its default).
				paramTypeName = m.getParameterTypes()[0].getSimpleName().toLowerCase();
				if (m.getParameterTypes()[0].isPrimitive() && ParameterUtil.isNullOrBlank(map.get(name)))
					continue;
				// A wrapper setter whose key is missing is left alone. Text that is present but
				// not a number makes valueOf throw NumberFormatException, which reaches the
				// caller.
				if ("long".equals(paramTypeName)) {
					if (map.containsKey(name))
						m.invoke(obj, ParameterUtil.isNullOrBlank(map.get(name)) ? null : Long.valueOf(map.get(name)));
				} else if ("double".equals(paramTypeName)) {
					if (map.containsKey(name))
						m.invoke(obj, ParameterUtil.isNullOrBlank(map.get(name)) ? null : Double.valueOf(map.get(name)));
				} else if ("float".equals(paramTypeName)) {
					if (map.containsKey(name))
						m.invoke(obj, ParameterUtil.isNullOrBlank(map.get(name)) ? null : Float.valueOf(map.get(name)));
				} else if ("boolean".equals(paramTypeName)) {
					if (map.containsKey(name))
						m.invoke(obj, ParameterUtil.isNullOrBlank(map.get(name)) ? null : Boolean.valueOf(map.get(name)));
				} else if ("short".equalsIgnoreCase(paramTypeName)) {
					if (map.containsKey(name))
						m.invoke(obj, ParameterUtil.isNullOrBlank(map.get(name)) ? null : Short.valueOf(map.get(name)));
				} else if ("integer".equals(paramTypeName) || "int".equals(paramTypeName)) {
					if (map.containsKey(name)) {
						m.invoke(obj, ParameterUtil.isNullOrBlank(map.get(name)) ? null : Integer.valueOf(map.get(name)));
					}
				} else if ("date".equals(paramTypeName)) {
					// 处理时间类型
					if (map.containsKey(name))
						m.invoke(obj, ParameterUtil.isNullOrBlank(map.get(name)) ? null : DateUtil.parseTime(map.get(name)));
				} else if ("string".equals(paramTypeName)) {
					// 处理String类型
					if (map.containsKey(name))
						m.invoke(obj, map.get(name));
				} else {// 内嵌IPojo类
					// Any other parameter type is set only when it is an IPojo; other setters are
					// skipped. A nested IPojo is filled from the same flat item, which mirrors how
					// getAttributeXML flattens it.
					if (IPojo.class.isAssignableFrom(m.getParameterTypes()[0])) {
						m.invoke(obj, XmlUtil.itemElement2Obj(item, m.getParameterTypes()[0]));
					}
				}
			}
		}
		return (T) obj;
	}

	public static Map<String, String> itemElement2Map(Element item) {
		// Attributes go in first, then each child element's text, including CDATA written by
		// getElementXML, so a property reads back the same whether it was written as an attribute
		// or as an element. If several child elements share a name, the last one wins.
		Map<String, String> map = new HashMap<String, String>();
		List<Attribute> atts = item.attributes();
		if (atts != null && atts.size() > 0) {
			for (Attribute attribute : atts) {
				map.put(attribute.getName(), attribute.getValue());
			}
		}
		List<Element> eles = item.elements();
		if (eles != null && eles.size() > 0) {
			for (Element e : eles) {
				map.put(e.getName(), e.getText());
			}
		}
		return map;
	}

	public static PageVO getListPage(Element root) {
		// Looks for the page element under list first and directly under root otherwise. Each of
		// the four attributes must be present and numeric, since Integer.parseInt throws
		// NumberFormatException on null or bad text.
		Element pageEle = root.element("list") != null ? root.element("list").element("page") : root.element("page");
		if (pageEle != null) {
			PageVO page = new PageVO();
			page.setIPageRowCount(Integer.parseInt(pageEle.attributeValue("iPageRowCount")));
			page.setIRequestPageNum(Integer.parseInt(pageEle.attributeValue("iRequestPageNum")));
			page.setITotalPageCount(Integer.parseInt(pageEle.attributeValue("iTotalPageCount")));
			page.setITotalRowCount(Integer.parseInt(pageEle.attributeValue("iTotalRowCount")));
			return page;
		}
		return null;
	}

	/**
	 * Column names come from the first item only: its attribute names first, then its child
	 * element names. Example: <item id="1"><sName>a</sName></item> gives ["id","sName"]. Returns
	 * null when there is no item.
	 */
	public static String[] getHeaderArray(Element root) {
		Element list = listData(root);
		Element item = null;
		if (list != null) {
			item = list.element("item");
		} else {
			item = root.element("item");
		}

		if (item != null) {
			List<String> headerList = new ArrayList<String>();
			List<Attribute> atts = item.attributes();
			if (atts != null && atts.size() > 0) {
				for (Attribute attribute : atts) {
					headerList.add(attribute.getName());
				}
			}
			List<Element> eles = item.elements();
			if (eles != null && eles.size() > 0) {
				for (Element e : eles) {
					headerList.add(e.getName());
				}
			}
			String[] headers = new String[headerList.size()];
			return headerList.toArray(headers);
		}
		return null;
	}

	public static String[][] getTableData(Element root) {
		Element list = listData(root);
		List<Element> items = null;
		if (list != null) {
			items = list.elements("item");
		} else {
			items = root.elements("item");
		}
		if (items != null && items.size() > 0) {
			String[] header = getHeaderArray(root);
			// The table is rectangular, with one column per header from the first item, whatever
			// fields the later items carry.
			String[][] data = new String[items.size()][header.length];
			for (int i = 0; i < items.size(); i++) {
				Element item = items.get(i);
				for (int j = 0; j < header.length; j++) {
					// Each cell prefers the attribute. When that is missing or blank it falls back
					// to the child element's text, which is null when neither exists.
					data[i][j] = ParameterUtil.isNullOrBlank(item.attributeValue(header[j])) ? item.elementText(header[j]) : item.attributeValue(header[j]);
				}
			}
			return data;
		}
		return null;
	}

	/**
	 * the list element's data child when it has one (the layout getXML writes), else the list element
	 */
	private static Element listData(Element root) {
		// A root holding list/data gives data, a list without data gives the list itself, and no
		// list gives null, which callers take as a sign to look under root.
		Element list = root.element("list");
		return list != null && list.element("data") != null ? list.element("data") : list;
	}

	/**
	 * Returns only attribute text, each part with a leading space and no tag. Every getter becomes
	 * an attribute here, including s-prefixed names, and nested IPojo values are flattened
	 * recursively into the same list.
	 */
	private static String getAttributeXML(IPojo obj) throws Exception {
		StringBuilder sb = new StringBuilder();
		Class<?> clazz = obj.getClass();
		Method[] methods = clazz.getMethods();
		for (int i = 0; i < methods.length; i++) {
			Method m = methods[i];
			String name = m.getName();
			Object fObj = null;
			if (name.startsWith("get") && !"getClass".equals(name) && m.getParameterTypes().length == 0) {
				fObj = m.invoke(obj);
				if (fObj instanceof IPojo) {
					sb.append(XmlUtil.getAttributeXML((IPojo) fObj));
				} else {
					name = name.substring(3, 4).toLowerCase() + name.substring(4);
					sb.append(" ").append(name).append("=\"").append(escapeXml(fObj == null ? "" : objectToStr(fObj))).append("\"");
				}
			}
		}
		return sb.toString();
	}

	private static String getElementXML(String name, Object value) {
		// The choice uses the first character only: s or S gives element markup, and any other
		// first character gives null, which tells the caller to write an attribute instead.
		char type = name.charAt(0);
		if (type == 's' || type == 'S') {
			StringBuilder ele = new StringBuilder();
			// A name containing content in any case is written as CDATA. Example: sContent "a<b"
			// gives <sContent><![CDATA[a<b]]></sContent>, while sName "a<b" gives
			// <sName>a&lt;b</sName>.
			if (name.toLowerCase().indexOf("content") != -1) {
				ele.append("<").append(name).append("><![CDATA[").append(value == null ? "" : cdataText(value)).append("]]></").append(name).append(">");// 如果是s开头，并含有conntent则添加成CDATA
			} else {
				ele.append("<").append(name).append(">").append(value == null ? "" : escapeXml(objectToStr(value))).append("</").append(name).append(">");
			}
			return ele.toString();
		}
		return null;
	}

	/**
	 * format value to string.
	 * <p>
	 * this method works for {@code Date, others to toString}
	 * 
	 * @param value
	 *            value to convert.
	 * @return String
	 */
	private static String objectToStr(Object value) {
		String strValue = null;
		// Strings pass through unchanged and Dates go through DateUtil.timeFormat. String.valueOf
		// would turn null into the text null, so callers put in an empty string first.
		if (value instanceof String) {
			strValue = (String) value;
		} else if (value instanceof Date) {
			strValue = DateUtil.timeFormat((Date) value);
		} else {
			strValue = String.valueOf(value);
		}
		return strValue;
	}

	/**
	 * encode a value as XML character data, usable in text and attributes.
	 * 
	 * @param value
	 *            value to encode
	 * @return encoded string
	 */
	private static String escapeXml(Object value) {
		// Escapes all five predefined entities, quotes included, so the result fits both text and
		// double-quoted attributes. Example: a<"b" becomes a&lt;&quot;b&quot;.
		String s = String.valueOf(value);
		StringBuilder out = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				out.append("&amp;");
				break;
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * split any CDATA end marker so the value stays inside CDATA sections.
	 * 
	 * @param value
	 *            value to place in CDATA
	 * @return string for CDATA content
	 */
	private static String cdataText(Object value) {
		// Example: "x]]>y" becomes "x]]]]><![CDATA[>y". The first section ends after x]], a new
		// one opens, and >y continues in it, so the parsed text is again x]]>y.
		return String.valueOf(value).replace("]]>", "]]]]><![CDATA[>");
	}

}
