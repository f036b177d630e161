/*
 * Sends messages through a Spring JmsTemplate, on the caller's thread, or on a pool thread when a
 * task executor is set. The template must be set before any send. A null destination sends to the
 * template's default destination.
 */
package com.lanvotro.common.jms;

import com.lanvotro.common.log.Log;

import javax.jms.Destination;

import org.springframework.jms.core.JmsTemplate;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;

/**
 * Jms Sender提供者
 * 
 */
public class JMSSender {
	private ThreadPoolTaskExecutor taskExecutor;
	private JmsTemplate jmsTemplate;

	public JMSSender() {
	}

	/**
	 * 简单发送
	 * 
	 * @param msg
	 *            定义的jms消息
	 */
	public void simpleSend(String msg) {
		simpleSend(null, msg);
	}

	/**
	 * 简单发送
	 * 
	 * @param dest
	 *            jms消息目标地址
	 * @param msg
	 *            定义的jms消息
	 */
	public void simpleSend(Destination dest, Object msg) {
		// msg must be non-null, since it is logged before anything else.
		Log.info(JMSSender.class, msg.toString());
		// With an executor, this try only covers handing the task to the pool; failures inside the
		// send happen on the pool thread and are not logged here.
		try {
			if (taskExecutor != null) {
				final Destination fDest = dest;
				final Object fMsg = msg;
				taskExecutor.execute(new Runnable() {
					public void run() {
						if (fDest == null) {
							jmsTemplate.convertAndSend(fMsg);
						} else {
							jmsTemplate.convertAndSend(fDest, fMsg);
						}
					}
				});

			} else {
				if (dest == null) {
					jmsTemplate.convertAndSend(msg);
				} else {
					jmsTemplate.convertAndSend(dest, msg);
				}
			}
		} catch (Exception e) {
			Log.error(JMSSender.class, e);
		}
	}

	public void setTaskExecutor(ThreadPoolTaskExecutor taskExecutor) {
		this.taskExecutor = taskExecutor;
	}

	public void setJmsTemplate(JmsTemplate jmsTemplate) {
		this.jmsTemplate = jmsTemplate;
	}
}
