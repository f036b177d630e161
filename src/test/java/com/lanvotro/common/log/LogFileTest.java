/*
 * Tests rotation in LogFile. Lines go to logs/<ip>/a.log ending in CRLF. On a later init, a file
 * larger than maxSize is moved to bak/<ip>/<date>/<time>, as a zip or a plain .log, before new
 * lines are written. The expected backup name is taken from the old file's last-modified time.
 */
package com.lanvotro.common.log;

import static org.junit.Assert.*;

import com.lanvotro.common.util.IPUtil;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipFile;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class LogFileTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	LogFile open(boolean zip, String thread) {
		LogFile f = new LogFile();
		f.setLogDir(tmp.getRoot() + "/logs");
		f.setFileName("a.log");
		f.setBackupDir(tmp.getRoot() + "/bak");
		// Only 10 bytes, so text from an earlier run is already oversized when the file is opened
		// again.
		f.setMaxSize(10);
		f.setZip(zip);
		f.setThreadName(thread);
		f.init();
		return f;
	}

	@Test public void writesLinesAndSwitchesOversizedFileOnRestart() throws Exception {
		String ip = IPUtil.getLocalIP();
		File file = new File(tmp.getRoot(), "logs/" + ip + "/a.log");
		LogFile f = open(true, null);
		f.outLine("l1");
		f.outLineWithTime("l2");
		f.destroy();
		String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
		// outLineWithTime puts a timestamp with fractional seconds before the text.
		assertTrue(text, text.matches("l1\r\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\.\\d+ l2\r\n"));

		// The backup path is computed from the file's modified time before the reopen moves the
		// file.
		String[] ts = new SimpleDateFormat("yyyy-MM-dd_HHmmss").format(new Date(file.lastModified())).split("_");
		f = open(true, null);
		// "l3-over-ten" plus CRLF is 13 bytes, more than 10, so the next open rotates it as well.
		f.outLine("l3-over-ten");
		f.destroy();
		assertEquals("l3-over-ten\r\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		File zip = new File(tmp.getRoot(), "bak/" + ip + "/" + ts[0] + "/" + ts[1] + ".zip");
		try (ZipFile z = new ZipFile(zip)) {
			assertEquals(text, new String(z.getInputStream(z.getEntry(ts[1] + ".log")).readAllBytes(), "UTF-8"));
		}
		// The old file was moved, not copied, so only a.log is left.
		assertArrayEquals(new String[] {"a.log"}, file.getParentFile().list());

		ts = new SimpleDateFormat("yyyy-MM-dd_HHmmss").format(new Date(file.lastModified())).split("_");
		// With a thread name set, the backup appears later, so the loop below polls for it for up
		// to 10 s.
		f = open(false, "logfile-backup");
		f.outLine("l4");
		f.destroy();
		File plain = new File(tmp.getRoot(), "bak/" + ip + "/" + ts[0] + "/" + ts[1] + ".log");
		for (long end = System.currentTimeMillis() + 10000; !plain.exists(); Thread.sleep(20))
			assertTrue(System.currentTimeMillis() < end);
		assertEquals("l3-over-ten\r\n", new String(Files.readAllBytes(plain.toPath()), "UTF-8"));
		assertEquals("l4\r\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}
}
