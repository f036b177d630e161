/*
 * Compares SystemInfo readings with values read straight from Linux /proc files and from the JVM's
 * own beans. Tolerances are used because the numbers move between samples. It also checks that the
 * connection counts come from the IConnectManager set on SystemInfo, and that they read 0 when
 * none is set.
 */
package com.lanvotro.common.base;

import static org.junit.Assert.*;

import java.lang.management.ManagementFactory;
import java.nio.file.*;
import java.util.*;
import org.junit.Test;

public class SystemInfoTest {
	/**
	 * Used memory in MB is MemTotal minus MemFree minus Buffers, all read in kB; for example
	 * (8000000 - 3000000 - 200000) / 1024 = 4687.
	 */
	static short mem() throws Exception {
		Map<String, Long> m = new HashMap<>();
		for (String l : Files.readAllLines(Paths.get("/proc/meminfo"))) {
			// Splitting on an optional colon plus whitespace turns "MemTotal:   8000000 kB" into
			// the name at f[0] and the number at f[1].
			String[] f = l.split(":?\\s+");
			m.put(f[0], Long.parseLong(f[1]));
		}
		return (short) ((m.get("MemTotal") - m.get("MemFree") - m.get("Buffers")) / 1024);
	}

	@Test public void cpuMemLoad() throws Exception {
		String[] c = Files.readAllLines(Paths.get("/proc/stat")).get(0).split("\\s+");
		double t = 0;
		for (int i = 1; i <= 8; i++) t += Long.parseLong(c[i]);
		// Expected CPU share since boot: fields 1, 3 and 5 of the first /proc/stat line (user,
		// system, iowait) over the sum of the first eight counters.
		double cpu = 100 * (Long.parseLong(c[1]) + Long.parseLong(c[3]) + Long.parseLong(c[5])) / t;
		int lo = mem();
		Object[] u = SystemInfo.getCpuUsage();
		// Memory is sampled before and after the call, and the reading must fall inside that range
		// widened by 64 MB.
		int hi = mem(), v = (Short) u[1];
		assertEquals(cpu, (Double) u[0], 1.0);
		assertTrue(v + " " + lo, v >= Math.min(lo, hi) - 64 && v <= Math.max(lo, hi) + 64);
		assertTrue(u[2].toString(), u[2].toString().matches("\\d+\\.\\d+, \\d+\\.\\d+, \\d+\\.\\d+"));
	}

	@Test public void diskAndJvm() throws Exception {
		double d = SystemInfo.getDeskUsage();
		assertTrue("" + d, d > 0 && d <= 100);
		long mb = 1048576, max = Runtime.getRuntime().maxMemory() / mb;
		assertEquals(max, (long) SystemInfo.getJVMMaxMem());
		short total = SystemInfo.getJVMTotalMem(), free = SystemInfo.getJVMFreeMem();
		assertTrue(free >= 0 && free <= total && total <= max);
		// Threads can start or end between the two reads, so a difference of up to 3 is allowed.
		assertEquals(ManagementFactory.getThreadMXBean().getThreadCount(), SystemInfo.getJVMThreadCount(), 3);
	}

	@Test public void connections() {
		try {
			new SystemInfo().setConnectManager(new IConnectManager() {
				public Short getConnNum() { return 7; }
				public Short getBusyConn() { return 3; }
			});
			assertEquals(7, (int) SystemInfo.getConnNum());
			assertEquals(3, (int) SystemInfo.getBusyConn());
		} finally {
			// The manager is cleared in finally so it does not carry over into other tests; the
			// asserts below then expect 0 for both counts.
			new SystemInfo().setConnectManager(null);
		}
		assertEquals(0, (int) SystemInfo.getConnNum());
		assertEquals(0, (int) SystemInfo.getBusyConn());
	}
}
