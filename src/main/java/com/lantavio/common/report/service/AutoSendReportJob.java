/*
 * Quartz job that fetches the autoSendReportService bean from the statically held Spring context.
 * It runs that bean's full sending pass, which mails each known recipient their reports, and it
 * reads no job data.
 */
package com.lantavio.common.report.service;

import com.lantavio.common.config.util.AppliactionScheduledListener;

import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.context.ApplicationContext;

public class AutoSendReportJob implements Job {
	public void execute(JobExecutionContext context) throws JobExecutionException {
		ApplicationContext ctx = AppliactionScheduledListener.ctx;
		IAutoSendReportService autoSendReportService = (IAutoSendReportService) ctx
				.getBean("autoSendReportService");
		
		autoSendReportService.sendReport();
	}
	
}
