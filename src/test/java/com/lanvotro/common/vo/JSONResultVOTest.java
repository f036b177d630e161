/*
 * Serializes ResultVO replies to JSON text with JSONObjUtil and reads them back with JSONResultVO.
 * It covers a single-item reply, a list reply and an error reply. Beans are compared through
 * ReplyItem.toString, so id, name and date millis must all survive the round trip, including the
 * '<' in "a<b".
 */
package com.lanvotro.common.vo;

import static org.junit.Assert.*;

import com.lanvotro.common.util.JSONObjUtil;
import java.util.Arrays;
import java.util.Date;
import org.junit.Test;

public class JSONResultVOTest {
	/**
	 * b has a null date, so the list case also checks that a missing date reads back as null,
	 * which toString prints as "null".
	 */
	final ReplyItem a = new ReplyItem(7, "a<b", new Date(1700000000000L)), b = new ReplyItem(8, "c", null);

	@Test
	public void readsItemAndListRepliesBackToBeans() throws Exception {
		ResultVO item = new ResultVO(1);
		item.setObj(a);
		item.setValue("v");
		String json = JSONObjUtil.getJSON(item).toString();
		// Passing the bean class makes getObj return ReplyItem beans. The one-argument constructor
		// leaves that conversion to getObject and getObjectList.
		JSONResultVO vo = new JSONResultVO(json, ReplyItem.class);
		assertEquals("1 OK v false", vo.getCode() + " " + vo.getMessage() + " " + vo.getValue() + " " + vo.isErrorVO());
		assertEquals(a.toString(), vo.getObj().toString());
		// toString must give back exactly the JSON text the reply was built from.
		assertEquals(json, vo.toString());
		assertEquals(a.toString(), new JSONResultVO(json).getObject(ReplyItem.class).toString());

		ResultVO list = new ResultVO(0);
		list.setObj(Arrays.asList(a, b));
		json = JSONObjUtil.getJSON(list).toString();
		vo = new JSONResultVO(json, ReplyItem.class);
		assertEquals("[" + a + ", " + b + "]", vo.getObj().toString());
		assertEquals(2, vo.getListObj().getData().length());
		assertEquals("[" + a + ", " + b + "]", new JSONResultVO(json).getObjectList(ReplyItem.class).toString());

		// Code 1003 with no detail gives an error reply whose message comes from the code table
		// and which carries no obj.
		vo = new JSONResultVO(JSONObjUtil.getErrorJSON(new ResultVO(1003), null));
		assertEquals("1003 请求超时 true", vo.getCode() + " " + vo.getMessage() + " " + vo.isErrorVO());
		assertNull(vo.getObj());
	}
}
