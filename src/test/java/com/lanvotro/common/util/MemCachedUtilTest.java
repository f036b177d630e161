package com.lanvotro.common.util;

import static org.junit.Assert.*;

import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.json.binary.BSONArray;
import com.lanvotro.common.json.binary.BSONObject;
import com.whalin.MemCached.SockIOPool;
import java.util.*;
import org.junit.BeforeClass;
import org.junit.Test;

public class MemCachedUtilTest {
	/**
	 * The nanoTime prefix keeps keys left by earlier runs against the same server from affecting
	 * results.
	 */
	private static final String P = "mcu" + System.nanoTime() + "_";

	public static class Bean {
		private String name; private int age;
		public String getName() { return name; } public void setName(String n) { name = n; }
		public int getAge() { return age; } public void setAge(int a) { age = a; }
	}

	@BeforeClass
	public static void pool() {
		SockIOPool pool = SockIOPool.getInstance("D1XN_MEM_POOL");
		if (!pool.isInitialized()) {
			pool.setServers(new String[] {"127.0.0.1:11211"});
			pool.initialize();
		}
	}

	@Test
	public void setAddReplaceDeleteAndNumbers() {
		String k = P + "s";
		// A null expiry is accepted.
		assertTrue(MemCachedUtil.set(k, "v1", null));
		// add fails while the key exists; replace, below, fails when it does not.
		assertFalse(MemCachedUtil.add(k, "v2", 60));
		assertEquals("v1", MemCachedUtil.getString(k));
		assertTrue(MemCachedUtil.replace(k, "v3", 60));
		assertEquals("v3", MemCachedUtil.getString(k));
		assertFalse(MemCachedUtil.replace(P + "none", "v", null));
		assertTrue(MemCachedUtil.delete(k));
		assertNull(MemCachedUtil.getString(k));
		// Deleting a key that is already gone returns false.
		assertFalse(MemCachedUtil.delete(k));
		// Stored as an int, the value reads back through all three numeric getters; stored later
		// as the string "42", it is parsed the same way.
		assertTrue(MemCachedUtil.add(k, 5, null));
		assertEquals(5, (int) MemCachedUtil.getInteger(k));
		assertEquals(5L, (long) MemCachedUtil.getLong(k));
		assertEquals(5.0, MemCachedUtil.getDouble(k), 0);
		MemCachedUtil.set(k, "42", null);
		assertEquals(42, (int) MemCachedUtil.getInteger(k));
		assertEquals(42L, (long) MemCachedUtil.getLong(k));
		assertEquals(42.0, MemCachedUtil.getDouble(k), 0);
		// A missing key gives null, not zero.
		assertNull(MemCachedUtil.getInteger(P + "none"));
	}

	@Test
	public void expiryUpToThirtyDaysKeepsTheValue() {
		// 2,592,000 seconds; memcached treats expiry values above thirty days as absolute Unix
		// times, so this checks that the largest relative value still keeps the item.
		int days30 = 30 * 24 * 3600;
		assertTrue(MemCachedUtil.set(P + "e1", "s", days30));
		assertTrue(MemCachedUtil.add(P + "e2", "a", days30));
		assertTrue(MemCachedUtil.replace(P + "e2", "r", 25 * 24 * 3600));
		assertEquals("s r", MemCachedUtil.getString(P + "e1") + " " + MemCachedUtil.getString(P + "e2"));
	}

	@Test
	public void objectsByClass() {
		Map<String, Object> m = new HashMap<>();
		m.put("a", 1);
		m.put("b", "x");
		MemCachedUtil.set(P + "m", m, null);
		// Each value is read back by the class it was stored as, covering maps, lists, JSON, BSON,
		// object arrays and a plain bean.
		assertEquals(m, MemCachedUtil.getObject(P + "m", Map.class));
		MemCachedUtil.set(P + "l", Arrays.asList(1, "x"), null);
		assertEquals(Arrays.asList(1, "x"), MemCachedUtil.getObject(P + "l", List.class));
		MemCachedUtil.set(P + "j", new JSONObject("{\"a\":1,\"b\":[1,2]}"), null);
		assertEquals("{\"a\":1,\"b\":[1,2]}", MemCachedUtil.getObject(P + "j", JSONObject.class).toString());
		MemCachedUtil.set(P + "bo", new BSONObject(m), null);
		assertEquals(m, MemCachedUtil.getObject(P + "bo", BSONObject.class).toMap());
		MemCachedUtil.set(P + "ba", new BSONArray(Arrays.asList(1, "x", 3L, true)), null);
		assertEquals(Arrays.asList(1, "x", 3L, true), MemCachedUtil.getObject(P + "ba", BSONArray.class).toList());
		MemCachedUtil.set(P + "oa", new Object[] {1, "x", 3L}, null);
		assertArrayEquals(new Object[] {1, "x", 3L}, MemCachedUtil.getObject(P + "oa", Object[].class));
		Bean b = new Bean();
		b.setName("n");
		b.setAge(7);
		MemCachedUtil.set(P + "be", b, null);
		Bean got = MemCachedUtil.getObject(P + "be", Bean.class);
		assertEquals("n7", got.getName() + got.getAge());
	}

	@Test
	public void rawBytesComeBackAsStored() {
		// The zero byte checks that raw bytes come back unchanged.
		byte[] bytes = {1, 2, 0, 3};
		MemCachedUtil.set(P + "raw", bytes, null);
		assertArrayEquals(bytes, MemCachedUtil.getObject(P + "raw", byte[].class));
	}

	@Test
	public void multiGetSkipsMissingAndOverlongKeys() {
		MemCachedUtil.set(P + "m1", "{\"a\":1}", null);
		MemCachedUtil.set(P + "m2", "{\"a\":2}", null);
		// The test treats this key as too long for memcached and expects a null in its slot rather
		// than the whole call failing.
		String longKey = P + "中".repeat(28);
		assertArrayEquals(new String[] {"{\"a\":1}", null, "{\"a\":2}"},
				MemCachedUtil.getMultiString(new String[] {P + "m1", P + "none", P + "m2"}));
		assertArrayEquals(new String[] {"{\"a\":1}", null, "{\"a\":2}"},
				MemCachedUtil.getMultiString(new String[] {P + "m1", longKey, P + "m2"}));
		// The result has one slot per requested key, in key order.
		Map<?, ?>[] maps = MemCachedUtil.getMultiObject(new String[] {longKey, P + "m2", P + "none"}, Map.class);
		assertEquals(3, maps.length);
		assertNull(maps[0]);
		assertEquals(2, maps[1].get("a"));
		assertNull(maps[2]);
	}
}
