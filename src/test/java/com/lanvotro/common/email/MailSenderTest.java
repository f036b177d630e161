/*
 * Sends through MailSender to a local GreenMail server on port 25 that has a single account. First
 * it sends synchronously to two recipients with an attachment, then on a ThreadPoolTaskExecutor
 * with an overriding From address. It then checks the error codes for a failed login, a bad
 * address, a null sender and a stopped server.
 */
package com.lanvotro.common.email;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanvotro.common.email.vo.Mail;
import com.lanvotro.common.email.vo.SenderVO;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import javax.mail.internet.MimeMessage;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

public class MailSenderTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private GreenMail smtp;
	private ThreadPoolTaskExecutor pool;

	@Before
	public void start() {
		smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
		smtp.setUser("me@local.test", "me@local.test", "secret");
		smtp.start();
	}

	@After
	public void stop() {
		smtp.stop();
		if (pool != null) pool.shutdown();
	}

	private static SenderVO sender(String email, String pwd) {
		SenderVO vo = new SenderVO();
		vo.setSendEmail(email);
		vo.setPwd(pwd);
		vo.setHost("127.0.0.1");
		vo.setSmtpAuth("true");
		vo.setSmtpTimeout("5000");
		return vo;
	}

	/**
	 * The subject is put into the HTML body so each mail's content can be told apart.
	 */
	private static Mail mail(String to, String subject) {
		Mail m = new Mail();
		m.setTo(to);
		m.setSubject(subject);
		m.setContent("<p>hello " + subject + "</p>");
		return m;
	}

	private MimeMessage bySubject(String subject) throws Exception {
		// Returns the first received message with this subject, or fails the test.
		for (MimeMessage m : smtp.getReceivedMessages()) if (subject.equals(m.getSubject())) return m;
		throw new AssertionError("no mail " + subject);
	}

	@Test
	public void sendsSyncAndOnExecutorWithAttachment() throws Exception {
		MailSender ms = new MailSender();
		SenderVO vo = sender("me@local.test", "secret");
		File f = tmp.newFile("a.txt");
		Files.write(f.toPath(), "attached text".getBytes());
		Mail m = mail("bob@x.test,ann@y.test", "sync");
		// The map key is the name shown in the mail, which differs from the file's own name a.txt.
		m.setAttachment(Collections.singletonMap("shown.txt", f));
		assertEquals(1, ms.sendMail(vo, m));
		MimeMessage[] got = smtp.getReceivedMessages();
		// GreenMail keeps one copy per recipient, so two recipients give two messages.
		assertEquals(2, got.length);
		assertEquals("sync", got[1].getSubject());
		assertEquals("me@local.test", got[1].getFrom()[0].toString());
		String body = GreenMailUtil.getBody(got[1]);
		assertTrue(body, body.contains("<p>hello sync</p>") && body.contains("filename=shown.txt") && body.contains("attached text"));

		pool = new ThreadPoolTaskExecutor();
		pool.initialize();
		ms.setTaskExecutor(pool);
		m = mail("bob@x.test", "async");
		m.setFrom("boss@local.test");
		// With false the mail is handed to the executor and 1 comes back before delivery.
		assertEquals(1, ms.sendMail(vo, m, false));
		// The count covers all received mail: the two earlier copies plus this one.
		assertTrue(smtp.waitForIncomingEmail(10000, 3));
		MimeMessage a = bySubject("async");
		assertEquals("boss@local.test", a.getFrom()[0].toString());
		assertTrue(GreenMailUtil.getBody(a).contains("<p>hello async</p>"));
	}

	@Test
	public void errorCodes() {
		MailSender ms = new MailSender();
		// The sender address has no account and the password is wrong, so login fails with 1101.
		assertEquals(1101, ms.sendMail(sender("other@local.test", "wrong"), mail("bob@x.test", "x")));
		assertEquals(1104, ms.sendMail(sender("me@local.test", "secret"), mail("bad address@@x", "x")));
		assertEquals(1105, ms.sendMail(null, mail("bob@x.test", "x")));
		smtp.stop();
		// With the server stopped, sending fails with the same 1105 as a null sender.
		assertEquals(1105, ms.sendMail(sender("me@local.test", "secret"), mail("bob@x.test", "x")));
	}
}
