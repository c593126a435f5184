/*
 * Adds the grouping field and the statistic columns to BaseReport in its own joined table.
 */
package com.lantavio.common.report.entity;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;

/**
 * Rows grouped by one field, one column per statistic.
 */
@Entity
public class MutilGroupReport extends BaseReport {

	private String groupField;

	private String groupFieldName;

	/**
	 * Linked through the MutilGroupReport_Stistic table, so one statistic row may belong to
	 * several reports. With no cascade, each statistic must be saved first.
	 */
	@ManyToMany
	@JoinTable(name = "MutilGroupReport_Stistic")
	private List<MutilGroupStistic> stisticFields;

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

	public List<MutilGroupStistic> getStisticFields() {
		return stisticFields;
	}

	public void setStisticFields(List<MutilGroupStistic> stisticFields) {
		this.stisticFields = stisticFields;
	}
}
