/*
 * Tests MailSenderFactory against a local GreenMail SMTP server on port 25. setUp writes a
 * template file (plus one locale variant) and a sender file to a temp folder and loads them into
 * MailContentUtil and MailSenderService before wiring both into the factory. The tests check that
 * a template is chosen by key and locale and a sender by the recipient's domain, with a fall-back
 * to the default sender. They also check that placeholders and non-ASCII text come through, that
 * an unbuildable address yields 1104 with nothing sent, and that an edited template file is picked
 * up again.
 */
package com.lanvotro.common.email;

import static org.junit.Assert.*;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;
import com.lanvotro.common.email.support.MailContentUtil;
import com.lanvotro.common.email.support.MailSenderService;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;
import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class MailSenderFactoryTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	private GreenMail smtp;
	private MailSenderFactory factory = new MailSenderFactory();
	private MailContentUtil content = new MailContentUtil();
	private File mailXml;
	private Locale other;

	/**
	 * Builds a template file with the keys welcome and bye; the welcome body sits in CDATA so its
	 * HTML is kept as text.
	 */
	private static String mails(String subject, String body) {
		return "<mails><mail key=\"welcome\"><subject>" + subject + "</subject><content><![CDATA[" + body
				+ "]]></content></mail><mail key=\"bye\"><subject>Bye</subject><content>x</content></mail></mails>";
	}

	/**
	 * One sender entry; every sender points at the local server with password p and auth on.
	 */
	private static String sender(String key, String email) {
		return "<sender key=\"" + key + "\" host=\"127.0.0.1\" pwd=\"p\" auth=\"true\" timeout=\"5000\"><sendEmail>" + email + "</sendEmail></sender>";
	}

	@Before
	public void setUp() throws Exception {
		smtp = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
		smtp.setUser("noreply@local.test", "noreply@local.test", "p");
		smtp.setUser("team@local.test", "team@local.test", "p");
		smtp.start();
		// Reads the private defLocale by reflection so that other is sure to differ from the
		// default: France if the default country is US, else US.
		Field f = MailContentUtil.class.getDeclaredField("defLocale");
		f.setAccessible(true);
		Locale def = (Locale) f.get(null);
		other = "US".equals(def.getCountry()) ? Locale.FRANCE : Locale.US;
		mailXml = tmp.newFile("mail.xml");
		Files.writeString(mailXml.toPath(), mails("Welcome", "<p>Hello {0}, it''s {1}</p>"));
		// The locale file is named mail_<locale>.xml next to mail.xml and holds only the welcome
		// key, with its HTML escaped as entities.
		Files.writeString(tmp.getRoot().toPath().resolve("mail_" + other + ".xml"),
				"<mails><mail key=\"welcome\"><subject>Bienvenue</subject><content>&lt;p&gt;Salut {0}&lt;/p&gt;</content></mail></mails>");
		content.setFilePath(mailXml.getPath());
		content.init();
		File senders = tmp.newFile("senders.xml");
		// Only noreply and team have accounts on the server; the broken sender's address has none.
		Files.writeString(senders.toPath(), "<senders>" + sender("default", "noreply@local.test") + sender("Example", "team@local.test")
				+ sender("broken", "nobody@local.test") + "</senders>");
		MailSenderService service = new MailSenderService();
		service.setFilePath(senders.getPath());
		service.init();
		factory.setMailUtil(content);
		factory.setSenderService(service);
	}

	@After
	public void stop() {
		smtp.stop();
	}

	/**
	 * Checks the first received message whose first recipient equals to, matching subject, sender
	 * and a body fragment; fails if no such message exists.
	 */
	private void assertMail(String to, String subject, String from, String body) throws Exception {
		for (MimeMessage m : smtp.getReceivedMessages()) {
			if (!to.equals(m.getAllRecipients()[0].toString())) continue;
			assertEquals(subject, m.getSubject());
			assertEquals(from, m.getFrom()[0].toString());
			assertTrue(GreenMailUtil.getBody(m), GreenMailUtil.getBody(m).contains(body));
			return;
		}
		fail("no mail to " + to);
	}

	@Test
	public void templatedMailBySenderDomainAndLocale() throws Exception {
		// The sender key Example matches the domain example.com despite the case difference, and
		// "it''s" comes out as "it's".
		assertEquals(1, factory.sendMail("bob@example.com", "welcome", null, new String[] {"Bob", "Monday"}, true));
		assertMail("bob@example.com", "Welcome", "team@local.test", "<p>Hello Bob, it's Monday</p>");
		// The other locale selects the mail_<locale>.xml template; other.org has no sender key, so
		// the default sender is used.
		assertEquals(1, factory.sendMail("amy@other.org", "welcome", other, new String[] {"Amy"}, true));
		assertMail("amy@other.org", "Bienvenue", "noreply@local.test", "<p>Salut Amy</p>");
		// An explicit subject overrides the template subject, and upper-case EXAMPLE with a .net
		// ending still maps to the Example sender.
		assertEquals(1, factory.sendMail("cy@EXAMPLE.net", "Hi there", "welcome", other, new String[] {"Cy"}, true));
		assertMail("cy@EXAMPLE.net", "Hi there", "team@local.test", "<p>Salut Cy</p>");
		// bye is missing from the locale file, so its subject comes from the default template
		// file.
		assertEquals("Bye", content.getEmailSubject("bye", other));
		// broken.com matches the broken sender, which has no account, yet the mail is expected to
		// arrive from the default sender.
		assertEquals(1, factory.sendMail("dan@broken.com", "welcome", null, new String[] {"Dan", "late"}, true));
		assertMail("dan@broken.com", "Welcome", "noreply@local.test", "<p>Hello Dan, it's late</p>");
	}

	private static String text(Object content) throws Exception {
		// Descends into the first body part of each nested Multipart until it reaches the text.
		return content instanceof Multipart ? text(((Multipart) content).getBodyPart(0).getContent()) : (String) content;
	}

	@Test
	public void nonAsciiTextArrivesAsWritten() throws Exception {
		assertEquals(1, factory.sendMail("zoe@example.com", "welcome", null, new String[] {"Zoé", "周二"}, true));
		assertEquals("<p>Hello Zoé, it's 周二</p>", text(smtp.getReceivedMessages()[0].getContent()));
	}

	@Test
	public void unbuildableMailIsNotReportedSent() throws Exception {
		// An address containing a space cannot be built into a message; the call must return 1104
		// and nothing may reach the server.
		assertEquals(1104, factory.sendMail("kim smith@acme.com", "welcome", null, new String[] {"Kim", "x"}, true));
		assertEquals(0, smtp.getReceivedMessages().length);
	}

	@Test
	public void changedTemplateIsReadAgain() throws Exception {
		assertEquals("Welcome", content.getEmailSubject("welcome", null));
		long old = mailXml.lastModified();
		Files.writeString(mailXml.toPath(), mails("Welcome back", "<p>Again {0}</p>"));
		// Moves the modification time 2 s forward so the change is visible even where file times
		// are coarse.
		mailXml.setLastModified(old + 2000);
		long end = System.currentTimeMillis() + 10000;
		while (!"Welcome back".equals(content.getEmailSubject("welcome", null)) && System.currentTimeMillis() < end) Thread.sleep(100);
		assertEquals(1, factory.sendMail("eve@other.org", "welcome", null, new String[] {"Eve"}, true));
		assertMail("eve@other.org", "Welcome back", "noreply@local.test", "<p>Again Eve</p>");
	}
}
