/*
 * Maps one variable row with a generated variableId. KPIReport links to it through its join table,
 * and the variable keeps no reference back. Its name, code, statField, statType, entityClass and
 * isRelated are stored as text.
 */
package com.lantavio.common.report.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * A counted field of a KPI report, grouped or counted over all rows.
 */
@Entity
public class ReportVariable {

	@Id
	@GeneratedValue
	private Long variableId;

	private String variableName;

	private String variableCode;

	private String statField;

	private String statType;

	/**
	 * A Boolean wrapper, so it may be null, and unboxing a null into boolean throws
	 * NullPointerException.
	 */
	private Boolean isGrouped;

	private String entityClass;

	/**
	 * A string, unlike isGrouped. ReportVariableQueryDTO keeps the same string form, so the two
	 * compare directly.
	 */
	private String isRelated;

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
		this.isRelated = isRelated;
	}
}
