/*
 * Maps an uploaded report with its own id sequence. It does not extend BaseReport, so it has none
 * of the filter or entityClass settings. Its parameters are owned rows, saved and deleted with it,
 * while its schedule is a ScheduledTask referenced by key.
 */
package com.lantavio.common.report.entity;

import com.lantavio.common.scheduledTask.entity.ScheduledTask;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

/**
 * A report from an uploaded .jrxml, with its parameters and its sending schedule.
 */
@Entity
public class CustomReport {

	@Id
	@GeneratedValue
	private Long reportId;

	private String reportName;

	private String reportUrl;

	private String dbType;

	/**
	 * autoSend and reportBoolean are Boolean wrappers, so either may be null; unboxing a null into
	 * boolean throws NullPointerException.
	 */
	private Boolean autoSend;

	private String sendToEmail;

	private String reportModule;

	private Boolean reportBoolean;

	private String reportTaskName;

	/**
	 * Several reports may share one task. With no cascade, the task must already be persistent
	 * when the report is saved.
	 */
	@ManyToOne
	private ScheduledTask scheduledTask;

	/**
	 * Cascade ALL saves, merges and deletes the parameters together with the report. The reportId
	 * foreign key is held in the CustomReportParams table.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "reportId")
	private List<CustomReportParams> reportParams;

	public Long getReportId() {
		return reportId;
	}

	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getReportUrl() {
		return reportUrl;
	}

	public void setReportUrl(String reportUrl) {
		this.reportUrl = reportUrl;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public Boolean getAutoSend() {
		return autoSend;
	}

	public void setAutoSend(Boolean autoSend) {
		this.autoSend = autoSend;
	}

	public String getSendToEmail() {
		return sendToEmail;
	}

	public void setSendToEmail(String sendToEmail) {
		this.sendToEmail = sendToEmail;
	}

	public String getReportModule() {
		return reportModule;
	}

	public void setReportModule(String reportModule) {
		this.reportModule = reportModule;
	}

	public Boolean getReportBoolean() {
		return reportBoolean;
	}

	public void setReportBoolean(Boolean reportBoolean) {
		this.reportBoolean = reportBoolean;
	}

	public String getReportTaskName() {
		return reportTaskName;
	}

	public void setReportTaskName(String reportTaskName) {
		this.reportTaskName = reportTaskName;
	}

	public ScheduledTask getScheduledTask() {
		return scheduledTask;
	}

	public void setScheduledTask(ScheduledTask scheduledTask) {
		this.scheduledTask = scheduledTask;
	}

	/**
	 * Returns the list the entity holds, so changing it changes the mapped parameters.
	 */
	public List<CustomReportParams> getReportParams() {
		return reportParams;
	}

	public void setReportParams(List<CustomReportParams> reportParams) {
		this.reportParams = reportParams;
	}
}
