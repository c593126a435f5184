package com.lantavio.common.config.util;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Holds the Spring context for the Quartz jobs of the report module.
 */
public class AppliactionScheduledListener implements ServletContextListener {

	public static ApplicationContext ctx;

	public void contextInitialized(ServletContextEvent event) {
		ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(event.getServletContext());
	}

	public void contextDestroyed(ServletContextEvent event) {
		ctx = null;
	}
}
