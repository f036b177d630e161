/*
 * Checks that FileUpload parses a hand-built multipart body, saves each non-empty file part, and
 * serves form fields and query-string parameters through getParameter. The helper request() builds
 * a fresh request for each FileUpload. The body holds two file parts that share one client name, a
 * text field, and a part with an empty filename. Each test then checks the saved files, the
 * reported names and the parameters against that body.
 */
package com.lanvotro.common.base;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

public class FileUploadTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * The CRLF inside the content must stay in the saved file and must not be taken for the end of
	 * the part.
	 */
	private static final byte[] A = "line1\r\nline2\r\n".getBytes(StandardCharsets.UTF_8);
	/**
	 * A zero byte, 0xff and a CRLF followed by more data, so the file must be saved as raw bytes,
	 * not decoded text.
	 */
	private static final byte[] B = {0, 1, (byte) 0xff, '\r', '\n', 'x'};

	private static MockHttpServletRequest request() throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		String d = "--XyZ\r\nContent-Disposition: form-data; ";
		// The filename is given as a full Windows path, yet the tests expect it saved as a.txt, so
		// only the last path segment is used.
		b.write((d + "name=\"f\"; filename=\"C:\\up\\a.txt\"\r\nContent-Type: text/plain\r\n\r\n").getBytes());
		b.write(A);
		b.write(("\r\n" + d + "name=\"title\"\r\n\r\nhello\r\n").getBytes());
		// A part with an empty filename and empty content: every test expects exactly two saved
		// files, so this part produces none.
		b.write((d + "name=\"f\"; filename=\"\"\r\nContent-Type: application/octet-stream\r\n\r\n\r\n").getBytes());
		// Same client name as the first part; upload() expects it stored as a1.txt so it does not
		// overwrite a.txt.
		b.write((d + "name=\"f\"; filename=\"a.txt\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes());
		b.write(B);
		b.write("\r\n--XyZ--\r\n".getBytes());
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/up");
		req.setContentType("multipart/form-data; boundary=XyZ");
		req.setContent(b.toByteArray());
		// Query-string values must be readable through getParameter together with the body fields.
		req.setQueryString("id=7&q=w");
		return req;
	}

	/**
	 * Asserts exactly two files were saved in part order with byte-exact content, that the
	 * directory holds nothing else, and, when names are given, the exact stored paths.
	 */
	private void assertSaved(File dir, FileUpload up, String... names) throws Exception {
		assertEquals(2, up.getUploadFiles().size());
		assertArrayEquals(A, Files.readAllBytes(up.getUploadFiles().get(0).toPath()));
		assertArrayEquals(B, Files.readAllBytes(up.getUploadFiles().get(1).toPath()));
		for (int i = 0; i < names.length; i++)
			assertEquals(new File(dir, names[i]), up.getUploadFiles().get(i));
		assertEquals(2, dir.list().length);
	}

	@Test
	public void upload() throws Exception {
		File dir = tmp.getRoot();
		FileUpload up = new FileUpload(request(), dir.getPath());
		assertSaved(dir, up, "a.txt", "a1.txt");
		assertArrayEquals(new String[] {"a.txt", "a1.txt"}, up.getFileNames());
		assertEquals("hello", up.getParameter("title"));
		assertEquals("7", up.getParameter("id"));
		assertEquals("w", up.getParameter("q"));
		// The file field f maps to the indexes "0" and "1" of the saved files; the empty-filename
		// part adds no index.
		assertArrayEquals(new String[] {"0", "1"}, up.getParameterValues("f"));
		assertNull(up.getParameter("none"));
	}

	@Test
	public void setAndTemporaryNames() throws Exception {
		File d1 = tmp.newFolder(), d2 = tmp.newFolder();
		// With a set name "doc", the first file becomes doc.txt (the client extension is kept)
		// while the second keeps a.txt.
		assertSaved(d1, new FileUpload(request(), d1.getPath(), "doc"), "doc.txt", "a.txt");
		// With the true flag, files are stored under other names: getFileNames still reports the
		// client names, and the two stored files must differ.
		FileUpload up = new FileUpload(request(), d2.getPath(), true);
		assertSaved(d2, up);
		assertArrayEquals(new String[] {"a.txt", "a.txt"}, up.getFileNames());
		assertNotEquals(up.getUploadFiles().get(0), up.getUploadFiles().get(1));
	}

	@Test
	public void multiLineFieldAndEncodedQuery() throws Exception {
		MockHttpServletRequest req = new MockHttpServletRequest("POST", "/up");
		req.setContentType("multipart/form-data; boundary=XyZ");
		req.setContent("--XyZ\r\nContent-Disposition: form-data; name=\"memo\"\r\n\r\nl1\r\nl2\r\n--XyZ--\r\n".getBytes());
		// Mixes %20, a plus sign and a UTF-8 percent-encoded key; all three must come back
		// decoded.
		req.setQueryString("n=a%20b+c&%E4%B8%AD=1");
		FileUpload up = new FileUpload(req, tmp.getRoot().getPath());
		// The CRLF before the boundary belongs to the delimiter, but the CRLF between the two
		// lines is part of the value.
		assertEquals("l1\r\nl2", up.getParameter("memo"));
		assertEquals("a b c", up.getParameter("n"));
		assertEquals("1", up.getParameter("中"));
	}
}
