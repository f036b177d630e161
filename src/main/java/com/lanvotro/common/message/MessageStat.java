/*
 * Process-wide singleton that collects traffic statistics while stat is on. receive stamps each
 * request id and counts bytes and message types. send matches the id, measures the elapsed time,
 * warns past overTime and sorts the time into six static latency buckets. The remove methods read
 * a counter and reset it, and removeCountTime zeroes the buckets, for a caller that reports at
 * intervals.
 */
package com.lanvotro.common.message;

import com.lanvotro.common.json.JSONArray;
import com.lanvotro.common.json.JSONObject;
import com.lanvotro.common.json.binary.BSONObject;
import com.lanvotro.common.log.Log;
import com.lanvotro.common.message.protocol.BSONTransferObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageStat {
	private int sendNum; // 消息的个数
	private long byteNum; // 消息的字节
	private long execTotalTime; // 执行总时间
	/**
	 * Off by default; while false, receive and send record nothing.
	 */
	private boolean stat = false;
	/**
	 * In milliseconds; zero or less turns off the slow-reply warning.
	 */
	private int overTime = 150;
	// key: reqId, value: receive time
	private Map<Long, Long> receiveMap = new ConcurrentHashMap<Long, Long>();
	// key: message type, value: count
	private Map<Integer, Integer> typeNumMap = new ConcurrentHashMap<Integer, Integer>();
	/**
	 * Bucket bounds are inclusive at the top: 20 ms lands here, and 21 ms lands in the 20-50
	 * bucket.
	 */
	public static AtomicInteger WITHIN_TWENTY = new AtomicInteger(0);
	public static AtomicInteger BETWEEN_TWENTY_FIFTY = new AtomicInteger(0);
	public static AtomicInteger BETWEEN_FIFTY_ONEHUNDRED = new AtomicInteger(0);
	public static AtomicInteger BETWEEN_ONEHUNDRED_ONEHUNDREDFIFTY= new AtomicInteger(0);
	public static AtomicInteger BETWEEN_ONEHUNDREDFIFTY_TWOHUNDRED= new AtomicInteger(0);
	public static AtomicInteger OVER_TWOHUNDRED = new AtomicInteger(0);


	private static MessageStat instance = new MessageStat();
	private MessageStat() {
	}

	public static MessageStat getInstance() {
		return instance;
	}

	/**
	 * A later receive with the same reqId overwrites the stored time, so send then measures from
	 * the newest one. A type's count starts at 1 on first sight.
	 */
	public void receive(ITransferObject to, int length) {
		if(stat) {
			addByteNum(length);
			receiveMap.put(to.getHeader().getReqId(), System.currentTimeMillis());
			Integer num = typeNumMap.get(to.getHeader().getMsgType());
			if(num == null) {
				typeNumMap.put(to.getHeader().getMsgType(), 1);
			} else {
				typeNumMap.put(to.getHeader().getMsgType(), num.intValue()+1);
			}
		}
	}

	public void send(ITransferObject to, int length) {
		if(stat) {
			addByteNum(length);
			// remove lets each receive time match at most one send; a send with no stored time
			// adds its bytes only and stays out of the time stats.
			Long receiveTime = receiveMap.remove(to.getHeader().getReqId());
			if(receiveTime != null) {
				long time = System.currentTimeMillis() - receiveTime;
				// With overTime at 150 and warn logging on, a reply after 151 ms is logged with up
				// to 300 characters of the message.
				if(overTime > 0 && time > overTime && Log.isWarnEnabled()) {
					Log.warn(getClass(), "reqId:"+to.getHeader().getReqId() +
							" type:"+to.getHeader().getMsgType() +
							" over time:"+time+" receive exec time:"+receiveTime +
							" msg:"+ getSimpleTransferMsg(to));
				}
				addExecStat(time, 1);
				if(time <= 20) {
					WITHIN_TWENTY.getAndIncrement();
				} else if(time > 20 && time <= 50) {
					BETWEEN_TWENTY_FIFTY.getAndIncrement();
				} else if(time > 50 && time <= 100) {
					BETWEEN_FIFTY_ONEHUNDRED.getAndIncrement();
				} else if(time > 100 && time <= 150) {
					BETWEEN_ONEHUNDRED_ONEHUNDREDFIFTY.getAndIncrement();
				} else if(time > 150 && time <= 200) {
					BETWEEN_ONEHUNDREDFIFTY_TWOHUNDRED.getAndIncrement();
				} else if(time > 200) {
					OVER_TWOHUNDRED.getAndIncrement();
				}
			}
		}
	}

	/**
	 * For a BSON message whose "list" is a JSON object, joins its header, the first element of its
	 * data array and its page; any other message uses getContent. The result is cut to 300
	 * characters.
	 */
	public String getSimpleTransferMsg(ITransferObject to) {
		String msg = "";
		if(to instanceof BSONTransferObject) {
			BSONObject bo = ((BSONTransferObject) to).getBsonObject();
			Object obj = bo.opt("list");
			if(obj != null && obj instanceof JSONObject) {
				JSONObject list = (JSONObject) obj;
				try {
					Object header = list.opt("header");
					if(header != null) {
						msg = header.toString();
					}
					Object data = list.opt("data");
					if(data != null && data instanceof JSONArray ) {
						JSONArray dataArray = (JSONArray) data;
						if(dataArray.length() > 0) {
							msg += dataArray.get(0).toString();
						}
					}
					Object page = list.opt("page");
					if(page != null) {
						msg += page.toString();
					}
				} catch (Exception e) {
					Log.error(getClass(), e);
				}
			} else {
				msg = to.getContent();
			}
		} else {
			msg = to.getContent();
		}
		if(msg.length() > 300) {
			msg = msg.substring(0, 300);
		}
		return msg;
	}

	public synchronized Long[] removeExecStat() {
		long totalTime = execTotalTime;
		int num = sendNum;
		// Subtracts the values it read instead of zeroing; the lock keeps the time and the count
		// read as one pair, so no send falls between them.
		addExecStat(-totalTime, -num);
		return new Long[]{totalTime,(long)num};
	}
	/**
	 * Leaves out empty buckets; the map holds the live counters, so later sends and
	 * removeCountTime change the values a caller sees.
	 */
	public Map<String, AtomicInteger> recieveCountMap(){
		Map<String, AtomicInteger> map=new HashMap<>();
		if(WITHIN_TWENTY.intValue()!=0) {
			map.put("<=20ms", WITHIN_TWENTY);
		}
		if(BETWEEN_TWENTY_FIFTY.intValue()!=0) {
			map.put("20-50ms", BETWEEN_TWENTY_FIFTY);
		}
		if(BETWEEN_FIFTY_ONEHUNDRED.intValue()!=0) {
			map.put("50-100ms", BETWEEN_FIFTY_ONEHUNDRED);
		}
		if(BETWEEN_ONEHUNDRED_ONEHUNDREDFIFTY.intValue()!=0) {
			map.put("100-150ms", BETWEEN_ONEHUNDRED_ONEHUNDREDFIFTY);
		}
		if(BETWEEN_ONEHUNDREDFIFTY_TWOHUNDRED.intValue()!=0) {
			map.put("150-200ms", BETWEEN_ONEHUNDREDFIFTY_TWOHUNDRED);
		}
		if(OVER_TWOHUNDRED.intValue()!=0) {
			map.put(">200ms", OVER_TWOHUNDRED);
		}
		return map;
	}
	public synchronized void removeCountTime() {
		WITHIN_TWENTY.getAndSet(0);
		BETWEEN_TWENTY_FIFTY.getAndSet(0);
		BETWEEN_FIFTY_ONEHUNDRED.getAndSet(0);
		BETWEEN_ONEHUNDRED_ONEHUNDREDFIFTY.getAndSet(0);
		BETWEEN_ONEHUNDREDFIFTY_TWOHUNDRED.getAndSet(0);
		OVER_TWOHUNDRED.getAndSet(0);
	}

	/**
	 * removeExecStat passes negative arguments to take back what it read.
	 */
	public synchronized void addExecStat(long execTime, int sendNum) {
		this.execTotalTime += execTime;
		this.sendNum += sendNum;
	}

	/**
	 * Reads and then subtracts, so bytes added between the read and the subtraction stay counted
	 * for the next call.
	 */
	public long removeByteNum() {
		long num = byteNum;
		addByteNum(-num);
		return num;
	}

	public synchronized void addByteNum(long byteNum) {

		this.byteNum += byteNum;
	}

	/**
	 * Returns a copy and clears the live map, so counts start over from zero.
	 */
	public Map<Integer, Integer> removeTypeNumMap(){
		Map<Integer, Integer> typeMap = new HashMap<Integer, Integer>(typeNumMap);
		typeNumMap.clear();
		return typeMap;
	}

	public boolean isStat() {
		return stat;
	}

	public void setStat(boolean stat) {
		this.stat = stat;
	}

	public void setOverTime(int overTime) {
		this.overTime = overTime;
	}

	public int getOverTime() {
		return overTime;
	}
}
