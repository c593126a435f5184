package com.lantavio.common.scheduledTask.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A report-sending schedule: with a reportId it sends that report, without one every auto-send
 * report; cronExpression is a Quartz cron expression.
 */
@Entity
public class ScheduledTask {

	@Id
	@GeneratedValue
	private Long scheduledTaskId;

	private Long reportId;

	private String cronExpression;

	public Long getScheduledTaskId() {
		return scheduledTaskId;
	}

	public void setScheduledTaskId(Long scheduledTaskId) {
		this.scheduledTaskId = scheduledTaskId;
	}

	public Long getReportId() {
		return reportId;
	}

	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}
}
