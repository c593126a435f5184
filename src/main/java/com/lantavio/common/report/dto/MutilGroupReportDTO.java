/*
 * Describes a report grouped on one field, with its display name, plus the ids of the statistics
 * to compute for each group.
 */
package com.lantavio.common.report.dto;

public class MutilGroupReportDTO extends BaseReportDTO {

    private String groupField;
    private String groupFieldName;
    private Long[] stisticIds;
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
	public Long[] getStisticIds() {
		return stisticIds;
	}
	/**
	 * Stores the given array by reference, so changes made through it afterwards are visible here.
	 */
	public void setStisticIds(Long[] stisticIds) {
		this.stisticIds = stisticIds;
	}
}
