/*
 * Describes a KPI report on top of the inherited report fields. It holds a grouping field and its
 * display name, the KPI name, and an expression with the ids of the variables it uses. It also
 * holds a formatter string. Values are stored exactly as passed in.
 */
package com.lantavio.common.report.dto;

public class KPIReportDTO extends BaseReportDTO {

    private String groupField;
    private String groupFieldName;
    private String KPIName;
	private String KPIExpression;
	private Long[] variableIds;
	private String formatter;
	public String getKPIName() {
		return KPIName;
	}
	/**
	 * The parameter name differs from the field only in case, so the unqualified name on the left
	 * resolves to the field.
	 */
	public void setKPIName(String kPIName) {
		KPIName = kPIName;
	}
	public String getKPIExpression() {
		return KPIExpression;
	}
	public void setKPIExpression(String kPIExpression) {
		KPIExpression = kPIExpression;
	}
	public Long[] getVariableIds() {
		return variableIds;
	}
	/**
	 * Keeps the caller's array itself rather than a copy. Later writes to that array, or to the
	 * one returned by the getter, show up in this object.
	 */
	public void setVariableIds(Long[] variableIds) {
		this.variableIds = variableIds;
	}
	public String getGroupField() {
		return groupField;
	}
	public void setGroupField(String groupField) {
		this.groupField = groupField;
	}
	public String getGroupFieldName() {
		return groupFieldName;
	}
	public void setGroupFieldName(String groupFieldName) {
		this.groupFieldName = groupFieldName;
	}
	public String getFormatter() {
		return formatter;
	}
	public void setFormatter(String formatter) {
		this.formatter = formatter;
	}
}
