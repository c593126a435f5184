/*
 * Quartz job that fetches the autoSendReportByReportService bean from the statically held Spring
 * context. It reads the report id stored under "reportId" in the job's data map and asks the
 * service to send that one report.
 */
package com.lantavio.common.report.service;

import com.lantavio.common.config.util.AppliactionScheduledListener;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.springframework.context.ApplicationContext;

public class AutoSendReportByReportJob implements Job {
	public void execute(JobExecutionContext context) throws JobExecutionException {
		ApplicationContext ctx = AppliactionScheduledListener.ctx;
		IAutoSendReportByReportService autoSendReportByReportService = (IAutoSendReportByReportService) ctx
				.getBean("autoSendReportByReportService");
		JobDataMap map = context.getJobDetail().getJobDataMap();
		Long reportId = (Long)map.get("reportId");
		System.out.println("Running task:Auto send report.");
		autoSendReportByReportService.sendReport(reportId);
	}
	
}
