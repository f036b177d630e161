/*
 * Checks the hand-off in SyncObject. returnResult wakes a thread blocked in waitResult and passes
 * it the result. A result set before anyone waits is returned at once, but it is then gone, so the
 * next wait runs to its timeout and yields null.
 */
package com.lanvotro.common.base;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;

public class SyncObjectTest {
	@Test public void returnWakesWaiter() throws Exception {
		SyncObject s = new SyncObject();
		AtomicReference<Object> got = new AtomicReference<>();
		Thread w = new Thread(() -> { s.waitResult(60000L); got.set(s.getResult()); });
		w.start();
		long end = System.currentTimeMillis() + 10000;
		while (w.getState() != Thread.State.TIMED_WAITING && System.currentTimeMillis() < end) Thread.sleep(1);
		s.returnResult("r");
		w.join(10000);
		assertFalse(w.isAlive());
		assertEquals("r", got.get());
	}

	@Test public void earlyReturnKeptThenTimeout() {
		SyncObject s = new SyncObject();
		s.returnResult("early");
		long t0 = System.currentTimeMillis();
		s.waitResult(60000L);
		assertTrue(System.currentTimeMillis() - t0 < 10000);
		assertEquals("early", s.getResult());
		t0 = System.currentTimeMillis();
		// No result is pending now, so this wait must last about 100 ms; the 90 ms bound allows
		// for timer slack.
		s.waitResult(100L);
		assertTrue(System.currentTimeMillis() - t0 >= 90);
		assertNull(s.getResult());
	}
}
