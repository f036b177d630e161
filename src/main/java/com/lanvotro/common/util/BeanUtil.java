/*
 * Keeps one Spring ApplicationContext in a static field. init must run before getBean, and isNull
 * reports whether it has.
 */
package com.lanvotro.common.util;

import org.springframework.context.ApplicationContext;

/**
 * 持有Spring上下文，提供bean查找
 */
public class BeanUtil {
	private static ApplicationContext context;

	private BeanUtil() {
	}

	public static void init(ApplicationContext ac) {
		context = ac;
	}

	public static boolean isNull() {
		return context == null;
	}

	public static Object getBean(String name) {
		return context.getBean(name);
	}
}
