/*
 * Exercises the SimpleEncoder/SimpleDecoder pair through a real MINA socket acceptor bound on the
 * loopback interface. The acceptor is shared by all tests. Its handler pushes each decoded
 * ITransferObject onto the static received queue, and next() pops and checks one message at a
 * time, so every test must drain exactly what it sends. Some tests send through a MINA connector.
 * Others pre-encode frames with a ProtocolCodecSession and write raw bytes on a plain Socket,
 * which lets them control how frames are split across reads.
 */
package com.lanvotro.common.message.codec;

import static org.junit.Assert.*;

import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.message.ITransferObject;
import com.lanvotro.common.message.MessageStat;
import com.lanvotro.common.message.protocol.BSONTransferObject;
import com.lanvotro.common.message.protocol.SimpleTransferObject;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.mina.transport.socket.nio.NioSocketConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SimpleCodecTest {
	static final Charset UTF8 = StandardCharsets.UTF_8;
	/**
	 * Static because the acceptor handler fills it on MINA threads while the tests read from it;
	 * anything left unconsumed would be seen by the next test.
	 */
	static final BlockingQueue<ITransferObject> received = new LinkedBlockingQueue<>();
	static NioSocketAcceptor acceptor;

	static ProtocolCodecFilter codec() {
		return new ProtocolCodecFilter(new SimpleCodecFactory(new SimpleDecoder(UTF8), new SimpleEncoder(UTF8)));
	}

	@BeforeClass
	public static void start() throws Exception {
		acceptor = new NioSocketAcceptor();
		acceptor.getFilterChain().addLast("codec", codec());
		acceptor.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				received.add((ITransferObject) message);
			}
		});
		// Port 0 asks for a free ephemeral port; tests read the actual port back from
		// getLocalAddress.
		acceptor.bind(new InetSocketAddress("127.0.0.1", 0));
	}

	@AfterClass
	public static void stop() {
		acceptor.dispose(true);
	}

	/**
	 * Waits up to 10 seconds and then checks type and request id, so messages must arrive in the
	 * order the test expects.
	 */
	static ITransferObject next(int msgType, long reqId) throws InterruptedException {
		ITransferObject to = received.poll(10, TimeUnit.SECONDS);
		assertNotNull("no message " + msgType, to);
		assertEquals(msgType, to.getHeader().getMsgType());
		assertEquals(reqId, to.getHeader().getReqId());
		return to;
	}

	@Test
	public void objectsCrossMinaSocket() throws Exception {
		NioSocketConnector connector = new NioSocketConnector();
		connector.getFilterChain().addLast("codec", codec());
		connector.setHandler(new IoHandlerAdapter());
		try {
			IoSession session = connector.connect(acceptor.getLocalAddress()).awaitUninterruptibly().getSession();
			// Kept in a variable so its map and send time can be compared with the decoded copy.
			BSONTransferObject bson = new BSONTransferObject(3, 102L, new JSONObject("{\"name\":\"demo\",\"n\":3,\"o\":{\"x\":[1,2]}}"));
			session.write(new SimpleTransferObject(1, 100L, "héllo"));
			session.write(new SimpleTransferObject(2, 101L, new JSONObject("{\"k\":[1,\"v\"]}")));
			session.write(bson);
			session.write(new SimpleTransferObject(4, 103L, "a"));
			assertEquals("héllo", next(1, 100L).getContent());
			JSONObject json = new JSONObject(next(2, 101L).getContent());
			assertEquals("[1,\"v\"]", json.get("k").toString());
			// The decoded JSON is expected to carry a positive _sendTime field that the sent
			// object did not contain.
			assertTrue(json.optLong("_sendTime") > 0);
			BSONTransferObject got = (BSONTransferObject) next(3, 102L);
			assertEquals(bson.getBsonObject().toMap(), got.getBsonObject().toMap());
			assertEquals(bson.getSendTime(), got.getSendTime());
			assertEquals("a", next(4, 103L).getContent());
			session.closeNow().awaitUninterruptibly();
		} finally {
			connector.dispose(true);
		}
	}

	@Test
	public void frameSplitAcrossReadsArrivesOnce() throws Exception {
		SimpleEncoder encoder = new SimpleEncoder(UTF8);
		ProtocolCodecSession cs = new ProtocolCodecSession();
		// The 6000-character pad makes this frame large, so its two halves are more likely to
		// reach the decoder in separate reads.
		encoder.encode(cs, new SimpleTransferObject(2, 500L, new JSONObject().put("pad", "x".repeat(6000))), cs.getEncoderOutput());
		encoder.encode(cs, new SimpleTransferObject(1, 501L, "b"), cs.getEncoderOutput());
		encoder.encode(cs, new SimpleTransferObject(1, 502L, "c"), cs.getEncoderOutput());
		try (Socket socket = new Socket("127.0.0.1", ((InetSocketAddress) acceptor.getLocalAddress()).getPort())) {
			OutputStream out = socket.getOutputStream();
			// Each poll returns one encoded frame as an IoBuffer, in the order the frames were
			// encoded.
			for (Object b; (b = cs.getEncoderOutputQueue().poll()) != null;) {
				byte[] bytes = new byte[((IoBuffer) b).remaining()];
				((IoBuffer) b).get(bytes);
				// Sending half a frame, flushing and pausing forces the decoder to keep the
				// partial bytes until the rest arrives.
				out.write(bytes, 0, bytes.length / 2);
				out.flush();
				Thread.sleep(100);
				out.write(bytes, bytes.length / 2, bytes.length - bytes.length / 2);
				out.flush();
				Thread.sleep(100);
			}
			next(2, 500L);
			next(1, 501L);
			next(1, 502L);
			// Nothing more may arrive, which shows a split frame is decoded once and not again
			// from leftover bytes.
			assertNull(received.poll(500, TimeUnit.MILLISECONDS));
		}
	}

	@Test
	public void framesInOneWriteDecodeAndAreCounted() throws Exception {
		SimpleEncoder encoder = new SimpleEncoder(UTF8);
		ProtocolCodecSession cs = new ProtocolCodecSession();
		encoder.encode(cs, new SimpleTransferObject(7, 200L, "one"), cs.getEncoderOutput());
		encoder.encode(cs, new BSONTransferObject(8, 201L, new JSONObject("{\"q\":1}")), cs.getEncoderOutput());
		encoder.encode(cs, new SimpleTransferObject(7, 202L, "three"), cs.getEncoderOutput());
		IoBuffer all = IoBuffer.allocate(128).setAutoExpand(true);
		long bodies = 0;
		for (Object b; (b = cs.getEncoderOutputQueue().poll()) != null;) {
			// Frame size minus the 4-byte length prefix; the sum is what the byte counter is
			// expected to report at the end.
			bodies += ((IoBuffer) b).remaining() - 4;
			all.put((IoBuffer) b);
		}
		byte[] bytes = new byte[all.flip().remaining()];
		all.get(bytes);
		MessageStat stat = MessageStat.getInstance();
		stat.setStat(true);
		try (Socket socket = new Socket("127.0.0.1", ((InetSocketAddress) acceptor.getLocalAddress()).getPort())) {
			// Draining both counters here drops anything counted from earlier tests on the shared
			// acceptor.
			stat.removeTypeNumMap();
			stat.removeByteNum();
			OutputStream out = socket.getOutputStream();
			// Holding back the last 3 bytes leaves the third frame incomplete, so the first two
			// must decode now and the third only after its tail is written.
			out.write(bytes, 0, bytes.length - 3);
			out.flush();
			assertEquals("one", next(7, 200L).getContent());
			assertEquals(1, ((BSONTransferObject) next(8, 201L)).getBsonObject().optInt("q"));
			out.write(bytes, bytes.length - 3, 3);
			out.flush();
			assertEquals("three", next(7, 202L).getContent());
			// Type 7 was sent twice and type 8 once.
			assertEquals(Map.of(7, 2, 8, 1), stat.removeTypeNumMap());
			assertEquals(bodies, stat.removeByteNum());
		} finally {
			stat.setStat(false);
		}
	}

	@Test
	public void frameWithUnparsableBodyIsSkipped() throws Exception {
		// The first body is "héllo" in ISO-8859-1, whose lone é byte is not valid UTF-8, while the
		// second is plain UTF-8.
		byte[] latin1 = "h\u00e9llo".getBytes(StandardCharsets.ISO_8859_1), utf8 = "hello".getBytes(UTF8);
		// Frames are built by hand in little-endian order: a 4-byte length covering the 12 header
		// bytes plus the body, a 4-byte message type, an 8-byte request id, then the body.
		IoBuffer buf = IoBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
		buf.putInt(12 + latin1.length).putInt(9).putLong(300L).put(latin1);
		buf.putInt(12 + utf8.length).putInt(9).putLong(301L).put(utf8);
		try (Socket socket = new Socket("127.0.0.1", ((InetSocketAddress) acceptor.getLocalAddress()).getPort())) {
			socket.getOutputStream().write(buf.array(), 0, buf.position());
			// Only request 301 is expected, so the frame whose body fails to decode is dropped
			// without blocking the one after it.
			assertEquals("hello", next(9, 301L).getContent());
		}
	}
}
