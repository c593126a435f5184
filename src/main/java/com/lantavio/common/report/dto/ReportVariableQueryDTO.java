/*
 * Holds the search, selection and sort input for the report variable list. variableName,
 * variableCode, entityClass and isRelated match ReportVariable's property names and types.
 */
package com.lantavio.common.report.dto;

/**
 * Search and sort fields of the report variable list.
 */
public class ReportVariableQueryDTO {

	private String variableName;

	private String variableCode;

	private String entityClass;

	/**
	 * A string here, as in ReportVariable, not a Boolean like isGrouped.
	 */
	private String isRelated;

	/**
	 * A set of variable ids, null when none is given. The setter keeps the array as passed and
	 * does not copy it.
	 */
	private Long[] variableIds;

	/**
	 * A single report id, separate from the id array.
	 */
	private Long reportId;

	private String sidx;

	private String sord;

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public String getVariableCode() {
		return variableCode;
	}

	public void setVariableCode(String variableCode) {
		this.variableCode = variableCode;
	}

	public String getEntityClass() {
		return entityClass;
	}

	public void setEntityClass(String entityClass) {
		this.entityClass = entityClass;
	}

	public String getIsRelated() {
		return isRelated;
	}

	public void setIsRelated(String isRelated) {
		this.isRelated = isRelated;
	}

	public Long[] getVariableIds() {
		return variableIds;
	}

	public void setVariableIds(Long[] variableIds) {
		this.variableIds = variableIds;
	}

	public Long getReportId() {
		return reportId;
	}

	public void setReportId(Long reportId) {
		this.reportId = reportId;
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
