/*
 * Keeps process-wide counters of request durations in five buckets plus a running total, read as
 * milliseconds as the map keys label them. countRequestTime adds one duration and may log a slow
 * request, getCountMessage reads the counters into a JSONObject with an average, and
 * resetCountTime sets them to zero. Each counter is atomic alone, but they are read and reset one
 * by one, so a snapshot taken while requests are counted can mix values from before and after.
 */
package com.lanvotro.common.web;

import com.lanvotro.common.base.SystemConfig;
import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.log.Log;
import com.lanvotro.common.util.ParameterUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

/**
 * 统计请求完成的时间
 *
 */
public class StatisticsManager {
	
	private static AtomicInteger WITHIN_FIFTY = new AtomicInteger(0); // <=50ms
	private static AtomicInteger BETWEEN_FIFTY_ONEHUNDRED = new AtomicInteger(0); // 50-100ms
	private static AtomicInteger BETWEEN_ONEHUNDRED_TWOHUNDRED = new AtomicInteger(0); //100-200ms
	private static AtomicInteger BETWEEN_TWOHUNDRED_FIVEHUNDRED = new AtomicInteger(0); //200-500ms
	private static AtomicInteger OVER_FIVEHUNDRED = new AtomicInteger(0); //>500ms
	private static AtomicLong TOTAL_TIME = new AtomicLong(0);
	
	/**
	 * A null timeDiff fails on unboxing before any counter changes and is only logged; e.g. 120
	 * adds 120 to the total and counts once in 100-200.
	 */
	public static void countRequestTime(ServletRequest request, Long timeDiff) {
		
		try {
			TOTAL_TIME.getAndAdd(timeDiff);
			
			// Upper bounds are inclusive: 50 goes to <=50, 100 to 50-100, 500 to 200-500, 501 to
			// >500; zero and negative values land in <=50.
			if(timeDiff <= 50L) {
				WITHIN_FIFTY.getAndIncrement();
			} else if(timeDiff > 50L && timeDiff <= 100L) {
				BETWEEN_FIFTY_ONEHUNDRED.getAndIncrement();
			} else if(timeDiff > 100L && timeDiff <= 200L) {
				BETWEEN_ONEHUNDRED_TWOHUNDRED.getAndIncrement();
			} else if(timeDiff > 200L && timeDiff <= 500L) {
				BETWEEN_TWOHUNDRED_FIVEHUNDRED.getAndIncrement();
			} else if(timeDiff > 500L) {
				 OVER_FIVEHUNDRED.getAndIncrement();
			}
			
			writeLog(request, timeDiff);

		} catch (Exception e) {
			Log.error(StatisticsManager.class, e);
		}
	}
	
	public static JSONObject getCountMessage() {
		try {
			// count is the sum of the buckets; empty buckets are left out of the map.
			int count = 0;
			Map<String,Integer> map = new HashMap<String,Integer>();
			
			if(WITHIN_FIFTY.intValue() != 0) {
				count += WITHIN_FIFTY.intValue();
				map.put("<=50ms", WITHIN_FIFTY.intValue());
			}
			
			if(BETWEEN_FIFTY_ONEHUNDRED.intValue() != 0) {
				count += BETWEEN_FIFTY_ONEHUNDRED.intValue();
				map.put("50-100ms", BETWEEN_FIFTY_ONEHUNDRED.intValue());
			}
			
			if(BETWEEN_ONEHUNDRED_TWOHUNDRED.intValue() != 0) {
				count += BETWEEN_ONEHUNDRED_TWOHUNDRED.intValue();
				map.put("100-200ms", BETWEEN_ONEHUNDRED_TWOHUNDRED.intValue());
			}
			
			if(BETWEEN_TWOHUNDRED_FIVEHUNDRED.intValue() != 0) {
				count += BETWEEN_TWOHUNDRED_FIVEHUNDRED.intValue();
				map.put("200-500ms", BETWEEN_TWOHUNDRED_FIVEHUNDRED.intValue());
			}
			
			if(OVER_FIVEHUNDRED.intValue() != 0) {
				count += OVER_FIVEHUNDRED.intValue();
				map.put(">500ms", OVER_FIVEHUNDRED.intValue());
			}

			// Integer division, skipped when nothing was counted to avoid dividing by zero; e.g.
			// total 900 over 4 requests gives 225.
			if(count > 0) {
				map.put("avg ms", (int)(TOTAL_TIME.longValue() / count));
			}

			return new JSONObject(map);
		} catch (Exception e) {
			Log.error(StatisticsManager.class, e);
		}
		
		// Reached only when building the map fails; callers get an empty object instead of an
		// exception.
		return new JSONObject();
	}
	
	public static void resetCountTime() {
		try {
			WITHIN_FIFTY.getAndSet(0);
			BETWEEN_FIFTY_ONEHUNDRED.getAndSet(0); 
			BETWEEN_ONEHUNDRED_TWOHUNDRED.getAndSet(0); 
			BETWEEN_TWOHUNDRED_FIVEHUNDRED.getAndSet(0); 
			OVER_FIVEHUNDRED.getAndSet(0); 
			TOTAL_TIME.getAndSet(0);
		} catch (Exception e) {
			Log.error(StatisticsManager.class, e);
		}
	}
	
	private static void writeLog(ServletRequest request, long timeDiff) {
		
		// RSP_OVERTIME of 0 or less turns the slow log off; the warn check comes before the query
		// string is built, so nothing is built when warnings are off.
		if(SystemConfig.RSP_OVERTIME > 0 && timeDiff > SystemConfig.RSP_OVERTIME && Log.isWarnEnabled()) {
						
			String params = ParameterUtil.getQueryString(request);			
			// A non-HTTP request fails this cast after the counters were updated; countRequestTime
			// catches and logs it.
			Log.warn(StatisticsManager.class, "over time:" + timeDiff + " " + ((HttpServletRequest)request).getRequestURI() + "?" + params);	
		}
	}
}
