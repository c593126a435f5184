/*
 * Describes a report grouped on a single field. It holds the group field and its display name,
 * plus the field to count and the type of count. Every value is a string stored unchanged.
 */
package com.lantavio.common.report.dto;

public class SingleGroupReportDTO extends BaseReportDTO {

    private String xgroupField;
    private String xgroupFieldName;
    private String xcountField;
    private String xcountType;
    public String getXgroupField() {
        return xgroupField;
    }
    /**
     * The x-prefixed names are used as they stand: getters and setters follow the prefix, so
     * xgroupField maps to getXgroupField and setXgroupField.
     */
    public void setXgroupField(String xgroupField) {
        this.xgroupField = xgroupField;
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
	public String getXgroupFieldName() {
		return xgroupFieldName;
	}
	public void setXgroupFieldName(String xgroupFieldName) {
		this.xgroupFieldName = xgroupFieldName;
	}
	
}
