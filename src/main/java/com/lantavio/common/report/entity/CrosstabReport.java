/*
 * Adds the crosstab settings to BaseReport. Its table holds only these five columns and the key it
 * shares with BaseReport.
 */
package com.lantavio.common.report.entity;

import javax.persistence.Entity;

/**
 * Counts of each row group and column group pair.
 */
@Entity
public class CrosstabReport extends BaseReport {

	/**
	 * rowGroup and columnGroup are plain strings, so any property path can be stored in them.
	 */
	private String rowGroup;

	private String columnGroup;

	private String statisticField;

	/**
	 * statisticType and statisticField are free text; nothing in this class limits their values.
	 */
	private String statisticType;

	private String headerText;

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

	public String getHeaderText() {
		return headerText;
	}

	public void setHeaderText(String headerText) {
		this.headerText = headerText;
	}
}
