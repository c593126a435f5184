/*
 * Gathers the inputs used when querying statistics: the sord and sidx strings, a report id, an
 * array of sids, and isRelated and entityClass values. Unlike the statistic record, it does not
 * extend BaseDTO. Any input left unset stays null.
 */
package com.lantavio.common.report.dto;

public class MutilGroupStisticQueryDTO {

	private String sord;
	private String sidx;
	private Long reportId;
	private Long[] sids;
	private String isRelated;
	private String entityClass;
	
	
	public String getSord() {
		return sord;
	}
	public void setSord(String sord) {
		this.sord = sord;
	}
	public String getSidx() {
		return sidx;
	}
	public void setSidx(String sidx) {
		this.sidx = sidx;
	}
	public Long getReportId() {
		return reportId;
	}
	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}
	public Long[] getSids() {
		return sids;
	}
	/**
	 * Keeps the caller's array by reference, so edits to it after the call change the query input.
	 */
	public void setSids(Long[] sids) {
		this.sids = sids;
	}
	public String getIsRelated() {
		return isRelated;
	}
	public void setIsRelated(String isRelated) {
		this.isRelated = isRelated;
	}
	public String getEntityClass() {
		return entityClass;
	}
	public void setEntityClass(String entityClass) {
		this.entityClass = entityClass;
	}
}
