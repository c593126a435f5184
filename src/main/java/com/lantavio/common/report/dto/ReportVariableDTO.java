/*
 * Describes one report variable: its id, name and code, the field and statistic type to compute,
 * whether it is used for grouping, an entity class, a related flag and its report id. isRelated is
 * the one field with a default and a normalising setter. Every other accessor just reads or writes
 * its field.
 */
package com.lantavio.common.report.dto;

import com.lantavio.common.dto.BaseDTO;

public class ReportVariableDTO extends BaseDTO {

	private Long variableId ;
	private String variableName;
	private String variableCode;
	private String statField;
	private String statType;
	/**
	 * A boxed Boolean, so null is a possible state distinct from false.
	 */
	private Boolean isGrouped;
	private String entityClass;
	/**
	 * Starts as "No", so a fresh object reports "No" even if setIsRelated is never called.
	 */
	private String isRelated = "No";
	private Long reportId;
     
	public Long getVariableId() {
		return variableId;
	}
	public void setVariableId(Long variableId) {
		this.variableId = variableId;
	}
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
	public String getStatField() {
		return statField;
	}
	public void setStatField(String statField) {
		this.statField = statField;
	}
	public String getStatType() {
		return statType;
	}
	public void setStatType(String statType) {
		this.statType = statType;
	}
	/**
	 * 是否用于分组条件
	 */
	public Boolean getIsGrouped() {
		return isGrouped;
	}
	public void setIsGrouped(Boolean isGrouped) {
		this.isGrouped = isGrouped;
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
		// Null or an empty string becomes "No". For example, setIsRelated("") stores "No", while
		// "Yes" or " " (a single space) is stored unchanged, because whitespace is not treated as
		// empty. As a result, the field can never become null or empty through this setter.
		if(isRelated == null||"".equals(isRelated)){
			isRelated = "No";
		}
		this.isRelated = isRelated;
	}
	public Long getReportId() {
		return reportId;
	}
	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}
}
