/*
 * Subclasses Httpsqs4j so the tests can read its prefix, charset and configured fields directly.
 * One test starts a JDK HttpServer on a free port that answers 200, then checks that init builds
 * the URL prefix and defaults to UTF-8. The other checks that setConnectionInfo throws for a port
 * nobody listens on without touching prefix, and that it rejects a blank ip.
 */
package com.lanvotro.common.httpsqs;

import static org.junit.Assert.*;

import com.lanvotro.common.exception.HttpsqsException;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import org.junit.Test;

public class Httpsqs4jTest extends Httpsqs4j {

	@Test
	public void initProbesServerAndSetsPrefix() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Every path answers 200 with no body, which is enough for init's probe of the server.
		server.createContext("/", ex -> { ex.sendResponseHeaders(200, -1); ex.close(); });
		server.start();
		try {
			int port = server.getAddress().getPort();
			Httpsqs4j q = new Httpsqs4j();
			q.setIp("127.0.0.1");
			q.setPort(port);
			q.init();
			assertEquals("http://127.0.0.1:" + port + "/?", prefix);
			assertEquals("UTF-8", charset);
			assertTrue(configured);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void badConnectionInfoThrows() throws Exception {
		int closed;
		// Binding port 0 and closing the socket at once yields a port that is known to have no
		// listener.
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			closed = s.getLocalPort();
		}
		String before = prefix;
		try {
			Httpsqs4j.setConnectionInfo("127.0.0.1", closed, "GBK");
			fail();
		} catch (HttpsqsException e) {
			assertEquals("http://127.0.0.1:" + closed + "/ cannot located.", e.getMessage());
		}
		// The failed call must leave the previous prefix in place.
		assertEquals(before, prefix);
		try {
			// A blank ip counts as missing and raises a NullPointerException with the message "ip
			// is null".
			Httpsqs4j.setConnectionInfo(" ", 1218, null);
			fail();
		} catch (NullPointerException e) {
			assertEquals("ip is null", e.getMessage());
		}
	}
}
