/*
 * Carries a report's common settings between the pages and BaseReport. dto2entity and entity2dto
 * copy reportId, reportName, title and entityClass, matching them by name.
 */
package com.lantavio.common.report.dto;

import com.lantavio.common.dto.BaseDTO;

/**
 * The settings that every configured statistic report has.
 */
public class BaseReportDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private Long reportId;

	private String reportName;

	private String title;

	/**
	 * Kept as text, as in BaseReport.
	 */
	private String entityClass;

	/**
	 * BaseReport has no property with this name, so the BaseDTO copies leave customFilterNo and
	 * customFilterName untouched in both directions.
	 */
	private Long customFilterNo;

	private String customFilterName;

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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEntityClass() {
		return entityClass;
	}

	public void setEntityClass(String entityClass) {
		this.entityClass = entityClass;
	}

	public Long getCustomFilterNo() {
		return customFilterNo;
	}

	public void setCustomFilterNo(Long customFilterNo) {
		this.customFilterNo = customFilterNo;
	}

	public String getCustomFilterName() {
		return customFilterName;
	}

	public void setCustomFilterName(String customFilterName) {
		this.customFilterName = customFilterName;
	}
}
