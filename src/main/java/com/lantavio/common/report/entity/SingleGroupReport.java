/*
 * Stores one single-group report definition on top of the BaseReport fields: the property rows are
 * grouped by, its heading, the property that is aggregated, and the kind of aggregate.
 */
package com.lantavio.common.report.entity;

import javax.persistence.Entity;

/**
 * Rows grouped by one field, with the count, sum or average of another.
 */
@Entity
public class SingleGroupReport extends BaseReport {

	private String xgroupField;

	private String xgroupFieldName;

	private String xcountField;

	/**
	 * The aggregate kind as the actions send it; the tests use count, sum and avg.
	 */
	private String xcountType;

	public String getXgroupField() {
		return xgroupField;
	}

	public void setXgroupField(String xgroupField) {
		this.xgroupField = xgroupField;
	}

	public String getXgroupFieldName() {
		return xgroupFieldName;
	}

	public void setXgroupFieldName(String xgroupFieldName) {
		this.xgroupFieldName = xgroupFieldName;
	}

	public String getXcountField() {
		return xcountField;
	}

	public void setXcountField(String xcountField) {
		this.xcountField = xcountField;
	}

	public String getXcountType() {
		return xcountType;
	}

	public void setXcountType(String xcountType) {
		this.xcountType = xcountType;
	}
}
