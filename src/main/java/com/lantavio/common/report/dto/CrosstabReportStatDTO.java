/*
 * Holds one cell of a crosstab result: a row key, a column key and a Long measure. The keys are
 * typed as Object, so group values of any type fit.
 */
package com.lantavio.common.report.dto;

public class CrosstabReportStatDTO {
	public Object getRowGroup() {
		return rowGroup;
	}
	public void setRowGroup(Object rowGroup) {
		this.rowGroup = rowGroup;
	}
	public Object getColumnGroup() {
		return columnGroup;
	}
	public void setColumnGroup(Object columnGroup) {
		this.columnGroup = columnGroup;
	}
	public Long getMeasure() {
		return measure;
	}
	public void setMeasure(Long measure) {
		this.measure = measure;
	}
	/**
	 * Public fields, so direct access and the accessors see the same values.
	 */
	public Object rowGroup;
	public Object columnGroup;
	public Long measure;
	@Override
	public String toString() {
		return "CrosstabReportDTO [rowGroup=" + rowGroup + ", columnGroup="
				+ columnGroup + ", measure=" + measure + "]";
	}
}
