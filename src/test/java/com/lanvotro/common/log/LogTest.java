/*
 * Configures the log4j-based Log through its setters and build(). It checks level filtering, the
 * line format on the console and in an XML log under logs/<ip>, and rolling by size into bak/<ip>.
 * The first backup is plain, and a zipped one follows once Log.zip is on. Output is polled with
 * await, since it may appear after the call returns.
 */
package com.lanvotro.common.log;

import static org.junit.Assert.*;

import com.lanvotro.common.util.IPUtil;
import java.io.*;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.apache.log4j.LogManager;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class LogTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Re-checks the condition every 20 ms and fails after 10 s.
	 */
	static void await(BooleanSupplier c) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !c.getAsBoolean(); Thread.sleep(20))
			assertTrue("timed out", System.currentTimeMillis() < end);
	}

	/**
	 * Gives "" for a missing or unreadable file, so polling can start before the file exists.
	 */
	static String read(File f) {
		try { return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : ""; }
		catch (IOException e) { return ""; }
	}

	/**
	 * Restores the static Log settings and resets log4j, so later tests start from the defaults.
	 */
	@After public void reset() {
		LogManager.resetConfiguration();
		Log log = new Log();
		log.setLevel("INFO");
		Log.maxSize = 20 * 1024 * 1024;
		Log.zip = true;
		Log.backupDir = null;
	}

	@Test public void logsAtLevelToXmlAndConsoleAndRollsBySize() throws Exception {
		String ip = IPUtil.getLocalIP();
		Log log = new Log();
		log.setFile(tmp.getRoot() + "/logs");
		log.setLevel("INFO");
		log.setHeader("com.lanvotro");
		log.setMaxSize(1);
		log.setZip(false);
		log.setBackupDir(tmp.getRoot() + "/bak");
		log.setConsole("stdout");
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// System.out is swapped only during build, yet later output still reaches console, so the
		// console appender keeps the stream it found at build time.
		System.setOut(new PrintStream(console, true));
		try { log.build(); } finally { System.setOut(out); }
		File xml = new File(tmp.getRoot(), "logs/" + ip + "/log4j.xml");
		Log.debug(LogTest.class, "dbg-msg");
		Log.info(LogTest.class, "info-msg");
		// The type is joined to the message with @@.
		Log.error(LogTest.class, "err-msg", "TypeX");
		await(() -> read(xml).contains("TypeX@@err-msg") && console.toString().contains("err-msg"));
		String c = console.toString("UTF-8");
		assertTrue(c, c.contains("LogTest - INFO |><| info-msg") && c.contains("LogTest - ERROR |><| TypeX@@err-msg"));
		assertFalse(read(xml).contains("dbg-msg") || c.contains("dbg-msg"));

		File bak = new File(tmp.getRoot(), "bak/" + ip);
		// A 1-byte limit makes the next write roll the file.
		Log.maxSize = 1;
		Log.warn(LogTest.class, "roll-1");
		await(() -> bak.list() != null && bak.list().length == 1);
		File plain = bak.listFiles()[0];
		// A plain backup is named log4j.xml followed by the date and time.
		assertTrue(plain.getName().matches("log4j\\.xml\\.\\d{4}-\\d\\d-\\d\\d_\\d{6}"));
		// The backup holds three log4j:event elements; the debug line is not among them.
		assertEquals(3, DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(plain)
				.getElementsByTagName("log4j:event").getLength());
		Log.zip = true;
		Log.warn(LogTest.class, "roll-2");
		// Waits for the zip to appear and for the log folder to hold only log4j.xml again.
		await(() -> bak.list().length == 2 && xml.getParentFile().list().length == 1);
		File zip = new File(bak, bak.list()[0].endsWith(".zip") ? bak.list()[0] : bak.list()[1]);
		try (ZipFile z = new ZipFile(zip)) {
			ZipEntry e = z.entries().nextElement();
			// The zip entry carries the zip's name without .zip.
			assertEquals(zip.getName(), e.getName() + ".zip");
			assertTrue(new String(z.getInputStream(e).readAllBytes(), "UTF-8").contains("roll-2"));
		}
	}
}
