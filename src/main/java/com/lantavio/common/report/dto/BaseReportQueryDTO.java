/*
 * Holds the search and sort input for the report lists. reportName, title and entityClass use the
 * same names as BaseReport's properties.
 */
package com.lantavio.common.report.dto;

/**
 * Search and sort fields of the report lists.
 */
public class BaseReportQueryDTO {

	private String reportName;

	private String title;

	private String entityClass;

	/**
	 * sidx and sord both start null until they are set.
	 */
	private String sidx;

	private String sord;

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

	public String getSidx() {
		return sidx;
	}

	public void setSidx(String sidx) {
		this.sidx = sidx;
	}

	public String getSord() {
		return sord;
	}

	public void setSord(String sord) {
		this.sord = sord;
	}
}
