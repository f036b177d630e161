/*
 * Shows, from main, how a JSONObject converts to BSON bytes and back. It then binds a MINA
 * acceptor and connects a connector over loopback, both using the same SimpleCodecFactory filter,
 * so the server decodes what the client encodes. The server's handler puts each decoded message on
 * a queue, which main drains and prints.
 */
package example;

import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.json.binary.BSONObject;
import com.lanvotro.common.message.ITransferObject;
import com.lanvotro.common.message.codec.SimpleCodecFactory;
import com.lanvotro.common.message.codec.SimpleDecoder;
import com.lanvotro.common.message.codec.SimpleEncoder;
import com.lanvotro.common.message.protocol.BSONTransferObject;
import com.lanvotro.common.message.protocol.SimpleTransferObject;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

/**
 * The README's example: a JSONObject to BSON and back, then a text and a BSON message through
 * SimpleCodecFactory over a loopback MINA socket.
 */
public class CodecExample {
	public static void main(String[] args) throws Exception {
		JSONObject json = new JSONObject("{\"name\":\"demo\",\"count\":3,\"tags\":[\"a\",\"b\"]}");
		// The buffer's limit is the number of encoded bytes.
		ByteBuffer bytes = new BSONObject(json).toBinary();
		System.out.println("BSON " + bytes.limit() + " bytes, back: " + new BSONObject(bytes));

		Charset utf8 = Charset.forName("UTF-8");
		final BlockingQueue<ITransferObject> received = new LinkedBlockingQueue<ITransferObject>();
		NioSocketAcceptor acceptor = new NioSocketAcceptor();
		// Both ends must use the same decoder, encoder and charset for text content to round-trip.
		acceptor.getFilterChain().addLast("codec", new ProtocolCodecFilter(new SimpleCodecFactory(new SimpleDecoder(utf8), new SimpleEncoder(utf8))));
		acceptor.setHandler(new IoHandlerAdapter() {
			@Override
			public void messageReceived(IoSession session, Object message) {
				received.add((ITransferObject) message);
			}
		});
		// Port 0 lets the system choose a free port, which getLocalAddress reports for the connect
		// below.
		acceptor.bind(new InetSocketAddress("127.0.0.1", 0));

		NioSocketConnector connector = new NioSocketConnector();
		connector.getFilterChain().addLast("codec", new ProtocolCodecFilter(new SimpleCodecFactory(new SimpleDecoder(utf8), new SimpleEncoder(utf8))));
		connector.setHandler(new IoHandlerAdapter());
		// Blocks until the connection is made, so getSession returns a live session.
		IoSession session = connector.connect(acceptor.getLocalAddress()).awaitUninterruptibly().getSession();
		// Sends a text message and then a BSON message. Both come back as ITransferObject
		// instances whose header fields are printed below.
		session.write(new SimpleTransferObject(1, 100L, "hello"));
		session.write(new BSONTransferObject(2, 101L, json));
		for (int i = 0; i < 2; i++) {
			// Returns null if no message arrives within five seconds.
			ITransferObject to = received.poll(5, TimeUnit.SECONDS);
			System.out.println(to.getClass().getSimpleName() + " msgType:" + to.getHeader().getMsgType() + " reqId:"
					+ to.getHeader().getReqId() + " content:" + to.getContent());
		}
		// Closes the session and disposes both services to release their I/O threads before main
		// returns.
		session.closeNow().awaitUninterruptibly();
		connector.dispose();
		acceptor.dispose();
	}
}
