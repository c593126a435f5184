package com.lantavio.common.config.util;

import com.lantavio.common.report.service.AutoSendReportByReportJob;
import com.lantavio.common.report.service.AutoSendReportJob;
import com.lantavio.common.scheduledTask.dao.IScheduledTaskDAO;
import com.lantavio.common.scheduledTask.entity.ScheduledTask;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.quartz.CronScheduleBuilder;
import org.quartz.JobBuilder;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Holds the Spring context for the Quartz jobs of the report module and schedules each
 * ScheduledTask row by its cron expression: with a reportId it runs AutoSendReportByReportJob
 * (reportId, a Long, in the job data), without one AutoSendReportJob. The scheduler stops with
 * the program.
 */
public class AppliactionScheduledListener implements ServletContextListener {

	public static ApplicationContext ctx;

	private Scheduler scheduler;

	public void contextInitialized(ServletContextEvent event) {
		ctx = WebApplicationContextUtils.getRequiredWebApplicationContext(event.getServletContext());
		try {
			scheduler = new StdSchedulerFactory().getScheduler();
			for (ScheduledTask task : ((IScheduledTaskDAO) ctx.getBean("scheduledTaskDAO")).findAll()) {
				JobBuilder job = JobBuilder.newJob(task.getReportId() == null ? AutoSendReportJob.class
						: AutoSendReportByReportJob.class).withIdentity("scheduledTask" + task.getScheduledTaskId());
				if (task.getReportId() != null) {
					job.usingJobData("reportId", task.getReportId());
				}
				scheduler.scheduleJob(job.build(), TriggerBuilder.newTrigger()
						.withSchedule(CronScheduleBuilder.cronSchedule(task.getCronExpression())).build());
			}
			scheduler.start();
		} catch (SchedulerException e) {
			throw new IllegalStateException(e);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		try {
			if (scheduler != null) {
				scheduler.shutdown(true);
			}
		} catch (SchedulerException e) {
			e.printStackTrace();
		}
		ctx = null;
	}
}
