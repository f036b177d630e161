/*
 * Hands a result from one thread to waiting threads, pairing each waitResult call with a
 * returnResult call by counting both under the object's monitor.
 */
package com.lanvotro.common.base;

import com.lanvotro.common.exception.ResultException;
import com.lanvotro.common.log.Log;
import com.lanvotro.common.vo.ResultVO;

/**
 * 同步对象，支持一个对象多请求
 */

public class SyncObject {

	private Object result;
	
	private long defaultTimeout = 15000;

	private int waitNum = 0;

	/**
	 * waitNum and returnNum only grow. A caller waits only while more waits than returns have been
	 * made, so a result returned first is picked up without blocking.
	 */
	private int returnNum = 0;
	
	private boolean notify = false;

	/**
	 * 等待数据返回
	 */
	public void waitResult() {
		waitResult(defaultTimeout);
	}

	/**
	 * 等待数据返回
	 * 
	 * @param timeout
	 *            超时时间
	 */
	public void waitResult(Long timeout) {
		synchronized (this) {
			try {
				waitNum++;
				if (waitNum > returnNum) {
					// On timeout the call returns normally, with result still null unless
					// returnResult ran meanwhile; an interrupt becomes a ResultException with
					// RES_OVER_TIME_ERROR.
					result = null;

					if (timeout == null) {
						this.wait(defaultTimeout);
					} else {
						this.wait(timeout.longValue());
					}
				}
			} catch (InterruptedException e) {
				Log.error(getClass(), e);
				throw new ResultException(new ResultVO(CommonErrorCode.RES_OVER_TIME_ERROR));
			}
		}
	}

	/**
	 * 返回数据
	 * 
	 * @param result
	 *            返回结果
	 */
	public void returnResult(Object result) {
		synchronized (this) {
			returnNum++;
			this.result = result;
			if(returnNum <= waitNum){
				notify = true;
				this.notifyAll();
			}
		}
	}

	/**
	 * 获取默认超时时间
	 * 
	 * @return 默认超时时间
	 */
	public long getDefaultTimeout() {
		return defaultTimeout;
	}

	/**
	 * 判断是否已通知
	 */
	public boolean isNotify() {
		return notify;
	}

	/**
	 * 数据结果getter方法 
	 * 
	 * @return 数据结果
	 */
	public Object getResult() {
		return result;
	}

}
