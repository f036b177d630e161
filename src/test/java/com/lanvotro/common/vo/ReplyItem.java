/*
 * Test bean with an Integer id, a String and a Date, plus bean getters and setters that the JSON,
 * BSON and XML mappers fill.
 */
package com.lanvotro.common.vo;

import java.util.Date;

/** Reply bean: getSName is written as an XML element, id and date as attributes. */
public class ReplyItem {
	private Integer id;
	private String sName;
	private Date date;

	public ReplyItem() {
	}

	public ReplyItem(Integer id, String sName, Date date) {
		this.id = id;
		this.sName = sName;
		this.date = date;
	}

	public Integer getId() { return id; }
	public void setId(Integer id) { this.id = id; }
	public String getSName() { return sName; }
	public void setSName(String sName) { this.sName = sName; }
	public Date getDate() { return date; }
	public void setDate(Date date) { this.date = date; }

	@Override
	public String toString() {
		// Prints "id|name|millis", for example 7|a<b|1700000000000. A null date prints "null"
		// instead of calling getTime.
		return id + "|" + sName + "|" + (date == null ? null : date.getTime());
	}
}
