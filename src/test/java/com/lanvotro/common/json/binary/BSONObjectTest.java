/*
 * Round-trips BSONObject and BSONArray through toBinary and back through the ByteBuffer
 * constructor. The values cover strings, ints, longs, doubles, booleans, dates, byte arrays,
 * nested JSON and lists, a 200-character key and JSON null. Empty documents are round-tripped as
 * well.
 */
package com.lanvotro.common.json.binary;

import static org.junit.Assert.*;

import com.lanvotro.common.json.JSONObject;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import org.junit.Test;

public class BSONObjectTest {
	/**
	 * A nested JSON value whose array holds a string, a null and an object.
	 */
	static final JSONObject NESTED = new JSONObject("{\"x\":1,\"y\":[\"z\",null,{\"w\":2.5}]}");

	@Test
	public void objectToBinaryAndBack() {
		BSONObject bson = new BSONObject();
		bson.put("s", "héllo").put("i", 7).put("l", 1L << 40).put("d", 2.5).put("b", true).put("t", new Date(123456789L))
				.put("bin", new byte[] { 1, 0, 2 }).put("o", NESTED).put("a", Arrays.asList(1, "two", Arrays.asList(3L)))
				.put("k".repeat(200), false).put("n", JSONObject.NULL);
		ByteBuffer buf = bson.toBinary();
		// The first int of the buffer holds the total length of the encoding.
		assertEquals(buf.limit(), buf.getInt(0));
		BSONObject back = new BSONObject(buf);
		// Decoding must consume the whole buffer.
		assertFalse(buf.hasRemaining());
		Map<String, Object> sent = bson.toMap(), got = back.toMap();
		// Byte arrays are compared apart from the rest, since map equality compares arrays by
		// identity.
		assertArrayEquals((byte[]) sent.remove("bin"), (byte[]) got.remove("bin"));
		assertEquals(sent, got);
		assertTrue(got.containsKey("n"));
		assertEquals(0, new BSONObject(new BSONObject().toBinary()).length());
		// A key made of non-ASCII letters makes toBinary return null.
		assertNull(new BSONObject(Map.of("ключ", 1)).toBinary());
	}

	@Test
	public void arrayToBinaryAndBack() {
		BSONArray bson = new BSONArray(Arrays.asList("s", 7, 1L << 40, 2.5, false, new Date(5), null, new byte[] { 9 }, NESTED,
				Arrays.asList(1, 2)));
		ByteBuffer buf = bson.toBinary();
		assertEquals(buf.limit(), buf.getInt(0));
		List<Object> sent = bson.toList(), got = new BSONArray(buf).toList();
		assertFalse(buf.hasRemaining());
		// Index 7 is the byte array, taken out of both lists for the same identity reason.
		assertArrayEquals((byte[]) sent.remove(7), (byte[]) got.remove(7));
		assertEquals(sent, got);
		assertEquals(0, new BSONArray(new BSONArray().toBinary()).length());
	}
}
