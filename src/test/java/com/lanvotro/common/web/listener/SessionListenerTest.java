/*
 * Tests that SessionListener adds created sessions to SessionManager and removes destroyed ones.
 * SessionManager's count is shared with other tests, so the assertions are relative to the count
 * taken at the start, and random UUID session ids keep other sessions from colliding with these.
 */
package com.lanvotro.common.web.listener;

import static org.junit.Assert.*;

import com.lanvotro.common.web.session.SessionManager;
import java.util.UUID;
import javax.servlet.http.HttpSessionEvent;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class SessionListenerTest {
	@Test
	public void createdAndDestroyedSessionsAreTracked() {
		SessionListener l = new SessionListener();
		int before = SessionManager.getTotalSession();
		String id1 = UUID.randomUUID().toString(), id2 = UUID.randomUUID().toString();
		MockHttpSession s1 = new MockHttpSession(null, id1), s2 = new MockHttpSession(null, id2);
		l.sessionCreated(new HttpSessionEvent(s1));
		l.sessionCreated(new HttpSessionEvent(s2));
		assertEquals(before + 2, SessionManager.getTotalSession());
		// Lookup by id returns the very session object that was registered.
		assertSame(s1, SessionManager.getSession(id1));
		l.sessionDestroyed(new HttpSessionEvent(s1));
		assertEquals(before + 1, SessionManager.getTotalSession());
		// The other session must remain registered after one is destroyed.
		assertNull(SessionManager.getSession(id1));
		assertSame(s2, SessionManager.getSession(id2));
		l.sessionDestroyed(new HttpSessionEvent(s2));
		assertEquals(before, SessionManager.getTotalSession());
	}
}
