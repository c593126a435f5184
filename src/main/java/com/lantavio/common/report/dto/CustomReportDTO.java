/*
 * Carries one user-defined report together with its scheduled task settings. These cover the
 * report's id, name and URL, the database type, whether to mail the result and to where, and the
 * task's id, module and name. Every field is private and changes only through plain accessors that
 * do no validation and set no defaults.
 */
package com.lantavio.common.report.dto;

import com.lantavio.common.dto.BaseDTO;

public class CustomReportDTO extends BaseDTO {

	private Long reportId;// 用户自定义报表id

	private String reportName; // 用户自定义报表名

	private String reportUrl; // 要生成的报表url

	private String dbType; // 数据库类型

	/**
	 * A boxed Boolean, so it may be null as well as true or false, and unboxing it directly throws
	 * when it is null.
	 */
	private Boolean autoSend; // 是否邮件发送

	private String sendToEmail; // 发送到指定邮箱

	private Long scheduledTaskId;     //定时任务id
	
	/**
	 * A boxed Boolean like autoSend: null, true and false are three distinct states, and code that
	 * unboxes it must handle null first.
	 */
	private Boolean reportBoolean;  //用于标识列表唯一性
	
	private String reportModule;  //定时任务所属模块
	
	private String reportTaskName;  //定时任务名
	
	
	public String getReportTaskName() {
		return reportTaskName;
	}

	public void setReportTaskName(String reportTaskName) {
		this.reportTaskName = reportTaskName;
	}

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

	public Long getScheduledTaskId() {
		return scheduledTaskId;
	}

	public void setScheduledTaskId(Long scheduledTaskId) {
		this.scheduledTaskId = scheduledTaskId;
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

}
