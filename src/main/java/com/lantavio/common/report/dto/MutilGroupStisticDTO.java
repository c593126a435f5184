/*
 * Holds one statistic definition as a record with its own id (sid). It names the field to
 * aggregate, the aggregation type and a display name. It also carries an isRelated flag, an entity
 * class name and the id of its report. The accessors only get and set the values.
 */
package com.lantavio.common.report.dto;

import com.lantavio.common.dto.BaseDTO;

public class MutilGroupStisticDTO extends BaseDTO {

	private Long sid;
	private String stisticField;
	private String stisticType;
	private String stisticFieldName;
	/**
	 * Kept as a String, not a boolean. Unlike ReportVariableDTO, this class sets no "No" default
	 * and does no normalising, so it stays null until it is set.
	 */
	private String isRelated;
	/**
	 * A class name held as text; nothing here checks that it names a real class.
	 */
	private String entityClass;
	private Long reportId;
	
	
	public Long getSid() {
		return sid;
	}
	public void setSid(Long sid) {
		this.sid = sid;
	}
	public String getStisticField() {
		return stisticField;
	}
	public void setStisticField(String stisticField) {
		this.stisticField = stisticField;
	}
	public String getStisticType() {
		return stisticType;
	}
	public void setStisticType(String stisticType) {
		this.stisticType = stisticType;
	}
	public String getStisticFieldName() {
		return stisticFieldName;
	}
	public void setStisticFieldName(String stisticFieldName) {
		this.stisticFieldName = stisticFieldName;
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
	public Long getReportId() {
		return reportId;
	}
	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}
}
