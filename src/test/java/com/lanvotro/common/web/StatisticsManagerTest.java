/*
 * Tests StatisticsManager's per-bucket request timing and its slow-request warning. A log4j
 * appender on the root logger collects WARN events. The root level is lowered to ALL for the test,
 * and finally removes the appender and restores the level, because the logger is shared by the
 * whole JVM. StatisticsManager's counts persist across tests, so the test resets them both before
 * and after.
 */
package com.lanvotro.common.web;

import static org.junit.Assert.*;

import com.lanvotro.common.log.Log;
import com.lanvotro.common.vo.ResultVO;
import com.lanvotro.common.web.controller.BaseController;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;

public class StatisticsManagerTest {
	@Test
	public void countsRequestTimesPerBucketAndWarnsOverRspOvertime() throws Exception {
		// A copy-on-write list lets the test read warnings while the poll loop below waits for one
		// that may be appended from another thread.
		List<LoggingEvent> warnings = new CopyOnWriteArrayList<>();
		AppenderSkeleton appender = new AppenderSkeleton() {
			protected void append(LoggingEvent e) {
				if (e.getLevel() == Level.WARN)
					warnings.add(e);
			}
			public void close() {}
			public boolean requiresLayout() { return false; }
		};
		Logger root = Logger.getRootLogger();
		Level level = root.getLevel();
		root.setLevel(Level.ALL);
		root.addAppender(appender);
		new Log().setLevel("INFO"); // the library default; another test may have raised it
		try {
			StatisticsManager.resetCountTime();
			MockHttpServletRequest q = new MockHttpServletRequest("GET", "/slow");
			q.setParameter("id", "5");
			// Traced through the buckets, which include their upper bound: 0 and 50 go to <=50ms,
			// 51 and 100 to 50-100ms, 150 and 200 to 100-200ms, and 500 to 200-500ms. 1000 and the
			// controller's request of at least 1500 ms go to >500ms.
			for (long t : new long[] { 0, 50, 51, 100, 150, 200, 500, 1000 })
				StatisticsManager.countRequestTime(q, t);
			// a controller reply counts the time since the request_time attribute
			q.setAttribute("request_time", System.currentTimeMillis() - 1500);
			// output measures the time since request_time and logs the warning "over time:<ms>
			// <uri>?<query>".
			new BaseController().output(new MockHttpServletResponse(), q, new ResultVO(0));
			String m = StatisticsManager.getCountMessage().toString();
			for (String bucket : new String[] { "\"<=50ms\":2", "\"50-100ms\":2", "\"100-200ms\":2", "\"200-500ms\":1", "\">500ms\":2" })
				assertTrue(m, m.contains(bucket));
			// Polls for up to five seconds for the warning to arrive.
			long end = System.currentTimeMillis() + 5000;
			while (warnings.isEmpty() && System.currentTimeMillis() < end)
				Thread.sleep(20);
			// Exactly one warning is expected, so none of the direct countRequestTime calls, up to
			// 1000 ms, may have raised one.
			assertEquals(1, warnings.size());
			String w = String.valueOf(warnings.get(0).getMessage());
			assertTrue(w, w.matches("over time:\\d+ /slow\\?id=5"));
			// "over time:" is 10 characters long, so the milliseconds start at index 10 and end at
			// the next space.
			int took = Integer.parseInt(w.substring(10, w.indexOf(' ', 10)));
			assertTrue(w, took >= 1500);
			// Nine requests in total. The fixed times add up to 2051, and the average is
			// integer-divided, so took=1502 gives 3553/9 = 394.
			assertEquals((2051 + took) / 9, StatisticsManager.getCountMessage().optInt("avg ms"));

			StatisticsManager.resetCountTime();
			assertEquals("{}", StatisticsManager.getCountMessage().toString());
		} finally {
			root.removeAppender(appender);
			root.setLevel(level);
		}
	}
}
