/*
 * Sends text through JMSSender over an in-memory ActiveMQ broker, to the template's default queue
 * and to an explicit queue. It sends first directly and then through a ThreadPoolTaskExecutor.
 * Each message is received back with the same JmsTemplate to confirm it arrived on the right
 * queue.
 */
package com.lanvotro.common.jms;

import static org.junit.Assert.*;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.junit.*;
import org.springframework.jms.connection.SingleConnectionFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class JMSSenderTest {
	// one shared connection keeps the vm broker up between send and receive
	private final SingleConnectionFactory cf = new SingleConnectionFactory(
			new ActiveMQConnectionFactory("vm://localhost?broker.persistent=false&broker.useJmx=false"));
	/**
	 * Initialised only inside the test, after the direct sends, and shut down in close().
	 */
	private final ThreadPoolTaskExecutor pool = new ThreadPoolTaskExecutor();

	@After
	public void close() {
		pool.shutdown();
		// Closes the single shared connection once the test is done.
		cf.destroy();
	}

	@Test
	public void sendsToDefaultAndGivenQueueDirectlyAndOnExecutor() {
		JmsTemplate jms = new JmsTemplate(cf);
		jms.setDefaultDestination(new ActiveMQQueue("jmssender.default"));
		// Receives wait up to 10 s, which covers sends still pending on the executor; on timeout
		// receiveAndConvert yields null and the assert fails.
		jms.setReceiveTimeout(10000);
		ActiveMQQueue other = new ActiveMQQueue("jmssender.other");
		JMSSender sender = new JMSSender();
		sender.setJmsTemplate(jms);
		sender.simpleSend("to default");
		sender.simpleSend(other, "to other");
		assertEquals("to default", jms.receiveAndConvert());
		assertEquals("to other", jms.receiveAndConvert(other));
		pool.initialize();
		// From here on the two sends go through the pool, so they may complete after simpleSend
		// returns.
		sender.setTaskExecutor(pool);
		sender.simpleSend("pooled to default");
		sender.simpleSend(other, "pooled to other");
		assertEquals("pooled to default", jms.receiveAndConvert());
		assertEquals("pooled to other", jms.receiveAndConvert(other));
	}
}
