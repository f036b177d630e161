/*
 * Drives FileUtil's copy, save, rename, delete and output helpers against files in a JUnit
 * TemporaryFolder. Fixtures are created with wr, and results are read back as UTF-8 with rd. Each
 * test checks the success path and also the false return or unchanged file for missing sources,
 * null streams, parents that are regular files and failing output streams.
 */
package com.lanvotro.common.util;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class FileUtilTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	File r;
	/**
	 * 3003 characters ending in "end", so a copy that drops the tail shows up in the comparison.
	 */
	static final String BIG = "0123456789".repeat(300) + "end";

	@Before public void setUp() { r = tmp.getRoot(); }

	static String rd(File f) throws IOException { return new String(Files.readAllBytes(f.toPath()), UTF_8); }

	static File wr(File f, String s) throws IOException {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes(UTF_8));
		return f;
	}

	File f(String p) { return new File(r, p); }

	@Test public void copy() throws IOException {
		File src = f("src"), a = wr(f("src/a.txt"), BIG);
		wr(f("src/sub/b.txt"), "B");
		File t = wr(f("t.txt"), "old");
		// With false the existing target keeps "old"; the two-argument overload overwrites it.
		FileUtil.copyFile(t, a, false);
		assertEquals("old", rd(t));
		FileUtil.copyFile(t, a);
		assertEquals(BIG, rd(t));
		// The target's parent directories n/m do not exist yet and must be created by the copy.
		FileUtil.copyFile(f("n/m/x"), a);
		assertEquals(BIG, rd(f("n/m/x")));
		// copyDir places the source directory itself under d1, copyFileFromDir copies its contents
		// into d2, and copyFileOnly copies top-level files only, leaving out sub.
		FileUtil.copyDir(r + "/d1", src.getPath());
		assertEquals(BIG, rd(f("d1/src/a.txt")));
		assertEquals("B", rd(f("d1/src/sub/b.txt")));
		FileUtil.copyFileFromDir(r + "/d2", src.getPath());
		assertEquals(BIG, rd(f("d2/a.txt")));
		assertEquals("B", rd(f("d2/sub/b.txt")));
		FileUtil.copyFileOnly(r + "/d3", src.getPath());
		assertEquals(BIG, rd(f("d3/a.txt")));
		assertFalse(f("d3/sub").exists());
		FileUtil.copyFileToDir(r + "/d4", a, "z");
		assertEquals(BIG, rd(f("d4/z")));
	}

	@Test public void saveRenameDelete() throws IOException {
		// The backslash in the target path is treated as a separator, so the file lands in s/t.
		assertTrue(FileUtil.saveFile(r + "/s\\t/f.txt", new ByteArrayInputStream(BIG.getBytes(UTF_8))));
		assertEquals(BIG, rd(f("s/t/f.txt")));
		// A null input stream makes saveFile return false.
		assertFalse(FileUtil.saveFile(r + "/g", null));
		assertTrue(FileUtil.renameFile(r + "/s/t/f.txt", r + "/q/g.txt"));
		assertFalse(f("s/t/f.txt").exists());
		// Renaming onto an existing file replaces its content.
		assertTrue(FileUtil.renameFile(wr(f("h"), "H").getPath(), r + "/q/g.txt"));
		assertEquals("H", rd(f("q/g.txt")));
		wr(f("s/t/u/v"), "V");
		assertTrue(FileUtil.deleteFile(f("s")));
		assertFalse(f("s").exists());
		assertEquals("a" + File.separator + "b" + File.separator + "c", FileUtil.parseFilePath("a\\b/c"));
	}

	/**
	 * The timeout turns a hang on these edge cases into a failure.
	 */
	@Test(timeout = 10000) public void bareNamesAndBadParents() throws IOException {
		// The bare relative name has no parent directory in its path, which the helpers must cope
		// with.
		File p = wr(f("p"), "P"), bare = new File("fileutil-bare.tmp");
		try {
			FileUtil.createFile(bare.getPath(), true);
			assertTrue(bare.delete());
			assertTrue(FileUtil.saveFile(bare.getPath(), new ByteArrayInputStream(BIG.getBytes(UTF_8))));
			assertTrue(FileUtil.renameFile(bare.getPath(), r + "/m"));
			assertTrue(FileUtil.renameFile(r + "/m", bare.getPath()));
			assertEquals(BIG, rd(bare));
		} finally {
			bare.delete();
		}
		// p is a regular file, so x/y cannot be created under it and saving there must return
		// false.
		FileUtil.createFile(new File(p, "x/y"), true);
		assertFalse(FileUtil.saveFile(p + "/x/y", new ByteArrayInputStream(BIG.getBytes(UTF_8))));
		// A missing source must fail without touching the existing target.
		assertFalse(FileUtil.renameFile(r + "/none", p.getPath()));
		assertEquals("P", rd(p));
	}

	@Test public void stringAndOutput() throws Exception {
		File t = f("x/y.txt");
		assertTrue(FileUtil.string2File("中文 ok", t.getPath()));
		assertEquals("中文 ok", rd(t));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertTrue(FileUtil.fileOutput(t.getPath(), out));
		assertEquals("中文 ok", out.toString("UTF-8"));
		assertFalse(FileUtil.fileOutput(r + "/none", new ByteArrayOutputStream()));
		// A stream that throws on write makes fileOutput return false instead of throwing.
		assertFalse(FileUtil.fileOutput(t.getPath(), new OutputStream() {
			public void write(int b) throws IOException { throw new IOException("broken"); }
		}));
	}
}
