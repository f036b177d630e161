/*
 * Parses an XML REST response once on construction and answers the RestVO accessors from the root
 * element: code, msg and val are root attributes, the object comes from its "item" child, and
 * table and page data are read through XmlUtil.
 */
package com.lanvotro.common.rest;

import com.lanvotro.common.log.Log;
import com.lanvotro.common.util.XmlUtil;
import com.lanvotro.common.vo.PageVO;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.springframework.http.HttpEntity;
import org.springframework.http.MediaType;

public class RestXMLVO extends RestVO{
	private String body;
  private MediaType contentType;
	private Document doc= null ;
	public RestXMLVO(MediaType contentType, String body){
	  this.contentType = contentType;
	  this.body = body;
		// doc stays null when XmlUtil yields no document, and every getter then returns null.
		doc = XmlUtil.string2Document(body);
	}
	@Override
	public Integer getCode() {
		if(doc != null){
			// Integer.parseInt throws NumberFormatException when the code attribute is absent or
			// not numeric.
			return Integer.parseInt(doc.getRootElement().attributeValue("code"));
		}
		return null;
	}
	@Override
	public String getMessage() {
		if(doc != null){
			return doc.getRootElement().attributeValue("msg");
		}
		return null;
	}

	@Override
	public <T> T getObject(Class<T> clazz) throws Exception {
		if(doc != null){
			Element item= doc.getRootElement().element("item");
			if(item != null){
				String name = clazz.getSimpleName();
				// The whole document is returned only when an "item" element exists.
				if("Document".equals(name))
					return (T) doc;
				if("Map".equals(name)) {
					return (T) XmlUtil.itemElement2Map(item);
				}
				return XmlUtil.itemElement2Obj(item, clazz);
			}
		}
		return null;
	}
	@Override
	public String getValue() {
		if(doc != null)
			return doc.getRootElement().attributeValue("val");
		return null;
	}

	@Override
	public String getRspText() {
		return body;
	}
	@Override
	public <T> TableVO<T> getDataTable(Class<T> clazz)  {
		try {
			if(doc == null)
				return null;
			// Page, header and data are each read from the root; any failure is logged and null
			// returned.
			TableVO<T> table = new TableVO<T>(clazz);
			table.setPage(XmlUtil.getListPage(doc.getRootElement()));
			table.setHeader(XmlUtil.getHeaderArray(doc.getRootElement()));
			table.setData(XmlUtil.getTableData(doc.getRootElement()));
			return table;
		} catch (Exception e) {
			Log.error(this.getClass(), e);
		}
		return null;
	}
	@Override
	public MediaType getContentType() {
		return contentType;
	}
	@Override
	public HttpEntity<RestVO> getHttpEntity() {
		return super.getHttpEntity();
	}
	@Override
	public String getReqText() {
		// The entity body is this object, so the result is this object's toString.
		return getHttpEntity().getBody().toString();
	}
	/**
	 * Converts the root element's list entries to clazz instances through XmlUtil.
	 */
	public <T> List<T> getListItem(Class<T> clazz) throws Exception {
		Element root = doc == null ? null : doc.getRootElement();
		if(root != null)
			return XmlUtil.listElement2List(root, clazz);
		return null;
	}
	public PageVO getListPage() throws Exception {
		Element root = doc == null ? null : doc.getRootElement();
		if(root != null)
			return XmlUtil.getListPage(root);
		return null;
	}

}
