/*
 * Writes rows to a CSV log from an Object array, a bean and a map, closing and reopening the file
 * in between. It then checks that the header appears once and that every row follows the header's
 * column order. The file sits in a subfolder named after the local IP.
 */
package com.lanvotro.common.log;

import static org.junit.Assert.*;

import com.lanvotro.common.util.IPUtil;
import java.nio.file.*;
import java.sql.Timestamp;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class LogCSVFileTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Row has no getter for the at column, and getOther matches no column, so it is skipped.
	 */
	public static class Row {
		public int getId() { return 2; }
		public String getName() { return "b"; }
		public boolean isActive() { return true; }
		public java.sql.Date getDay() { return java.sql.Date.valueOf("2024-05-02"); }
		public String getOther() { return "x"; }
	}

	LogCSVFile open() {
		LogCSVFile f = new LogCSVFile();
		f.setLogDir(tmp.getRoot().toString());
		f.setFileName("r.csv");
		f.setCsvHeader("id,Name,day,at,active");
		f.init();
		return f;
	}

	@Test public void writesHeaderOnceThenRowsInHeaderOrder() throws Exception {
		Date at = new Date(Timestamp.valueOf("2024-05-01 12:34:56").getTime());
		LogCSVFile f = open();
		// Expected line: strings and dates quoted, an inner quote escaped with a backslash,
		// numbers bare, and a Date written to the second.
		f.outRow(new Object[] {1, "a\"b", java.sql.Date.valueOf("2024-05-01"), at, 2.5});
		f.outObject(new Row());
		f.destroy();
		// Reopening the existing file appends rows without writing the header again.
		f = open();
		Map<String, Object> m = new LinkedHashMap<>();
		// Keys match columns regardless of case (AT, ID), a key with no column is dropped, and
		// columns left unfilled print null.
		m.put("AT", at);
		m.put("ID", 3L);
		m.put("missing", 1);
		f.outMap(m);
		f.destroy();
		assertEquals(Arrays.asList("id,Name,day,at,active",
				"1,\"a\\\"b\",\"2024-05-01\",\"2024-05-01 12:34:56\",2.5",
				"2,\"b\",\"2024-05-02\",null,\"true\"",
				"3,null,null,\"2024-05-01 12:34:56\",null"),
				Files.readAllLines(Paths.get(tmp.getRoot().toString(), IPUtil.getLocalIP(), "r.csv")));
	}
}
