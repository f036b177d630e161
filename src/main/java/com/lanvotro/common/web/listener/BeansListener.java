/*
 * Starts the Spring root web context through ContextLoaderListener, printing timestamps around it,
 * then passes that context to BeanUtil.init when BeanUtil.isNull() is true.
 */
package com.lanvotro.common.web.listener;

import com.lanvotro.common.util.BeanUtil;
import com.lanvotro.common.util.DateUtil;

import javax.servlet.ServletContextEvent;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class BeansListener extends ContextLoaderListener{
	
	@Override
	public void contextInitialized(ServletContextEvent event) {
		try {
			System.out.println(DateUtil.getNowTime()+" spring contextInitialized start #####");
			// The parent creates the root context and stores it in the ServletContext, which the
			// lookup below reads, so it must run first.
			super.contextInitialized(event);
			System.out.println(DateUtil.getNowTime()+" spring contextInitialized end #######");
			
			if(BeanUtil.isNull()){
				
				System.out.println(DateUtil.getNowTime()+" BeanUtil init start ##################");
				
				ApplicationContext ac = WebApplicationContextUtils.getWebApplicationContext(event.getServletContext());
				BeanUtil.init(ac);
				
				System.out.println(DateUtil.getNowTime()+" BeanUtil init end ##################");
				
			}
		} catch (Exception e) {
			// Any exception, including a Spring startup failure, is printed and not rethrown.
			e.printStackTrace();
		}
	}

}
