/*
 * Adds crosstab settings to the inherited report fields: a row grouping, a column grouping, the
 * field to aggregate, its statistic type, and header text. Every value is a plain string stored as
 * given, with no checks or defaults.
 */
package com.lantavio.common.report.dto;

public class CrosstabReportDTO extends BaseReportDTO {

    public String getRowGroup() {
		return rowGroup;
	}
	public void setRowGroup(String rowGroup) {
		this.rowGroup = rowGroup;
	}
	public String getColumnGroup() {
		return columnGroup;
	}
	public void setColumnGroup(String columnGroup) {
		this.columnGroup = columnGroup;
	}
	public String getStatisticField() {
		return statisticField;
	}
	public void setStatisticField(String statisticField) {
		this.statisticField = statisticField;
	}
	public String getStatisticType() {
		return statisticType;
	}
	public void setStatisticType(String statisticType) {
		this.statisticType = statisticType;
	}
	/**
	 * These fields are public, so callers can read or write them directly as well as through the
	 * accessors.
	 */
	public String rowGroup;
	public String columnGroup;
	public String statisticField;
	public String statisticType;
	public String headerText;
	public String getHeaderText() {
		return headerText;
	}
	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}
}
