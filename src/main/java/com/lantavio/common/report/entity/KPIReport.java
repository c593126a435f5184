/*
 * Adds the KPI settings to BaseReport in its own joined table and links the report to its
 * variables.
 */
package com.lantavio.common.report.entity;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

/**
 * Grouped counts of report variables and a KPI computed from them.
 */
@Entity
public class KPIReport extends BaseReport {

	private String groupField;

	private String groupFieldName;

	/**
	 * With two leading capitals, the JavaBeans property name stays KPIName, not kPIName; the same
	 * holds for KPIExpression.
	 */
	private String KPIName;

	private String KPIExpression;

	private String formatter;

	/**
	 * A many-to-many link through the KPIReport_Variable table, so one variable may serve several
	 * reports. With no cascade, the variables must already be saved.
	 */
	@ManyToMany
	@JoinTable(name = "KPIReport_Variable")
	private List<ReportVariable> reportVariables;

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

	public String getKPIName() {
		return KPIName;
	}

	public void setKPIName(String KPIName) {
		this.KPIName = KPIName;
	}

	public String getKPIExpression() {
		return KPIExpression;
	}

	public void setKPIExpression(String KPIExpression) {
		this.KPIExpression = KPIExpression;
	}

	public String getFormatter() {
		return formatter;
	}

	public void setFormatter(String formatter) {
		this.formatter = formatter;
	}

	public List<ReportVariable> getReportVariables() {
		return reportVariables;
	}

	public void setReportVariables(List<ReportVariable> reportVariables) {
		this.reportVariables = reportVariables;
	}
}
