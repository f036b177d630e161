/*
 * Tests that BeansListener hands BeanUtil the first Spring web context it starts and no later one.
 * Each event has its own MockServletContext whose contextConfigLocation names a classpath XML
 * file. tearDown shuts down both contexts and clears BeanUtil so that the static holder does not
 * carry over into other tests.
 */
package com.lanvotro.common.web.listener;

import static org.junit.Assert.*;

import com.lanvotro.common.util.BeanUtil;
import javax.servlet.ServletContextEvent;
import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class BeansListenerTest {
	private final BeansListener l1 = new BeansListener(), l2 = new BeansListener();
	/**
	 * e1 and e2 load the same XML into separate contexts, so each context has its own "list" bean.
	 */
	private final ServletContextEvent e1 = event("beans-listener-test"), e2 = event("beans-listener-test"), e3 = event("missing");

	private static ServletContextEvent event(String xml) {
		MockServletContext sc = new MockServletContext();
		sc.addInitParameter("contextConfigLocation", "classpath:" + xml + ".xml");
		return new ServletContextEvent(sc);
	}

	@After
	public void tearDown() {
		l1.contextDestroyed(e1);
		l2.contextDestroyed(e2);
		BeanUtil.init(null);
	}

	@Test
	public void startFillsBeanUtilOnce() {
		// BeanUtil is static, so it is cleared first in case another test has already set it.
		BeanUtil.init(null);
		l1.contextInitialized(e1);
		assertFalse(BeanUtil.isNull());
		Object bean = WebApplicationContextUtils.getWebApplicationContext(e1.getServletContext()).getBean("list");
		assertSame(bean, BeanUtil.getBean("list"));
		// The second listener starts its own context, but BeanUtil keeps the bean from the first
		// one.
		l2.contextInitialized(e2);
		assertNotSame(bean, WebApplicationContextUtils.getWebApplicationContext(e2.getServletContext()).getBean("list"));
		assertSame(bean, BeanUtil.getBean("list"));
		new BeansListener().contextInitialized(e3); // fails (no file), swallowed
		assertSame(bean, BeanUtil.getBean("list"));
	}
}
