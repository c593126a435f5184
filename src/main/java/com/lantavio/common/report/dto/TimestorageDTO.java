/*
 * Holds three strings of stored query choices: years, months per year and weeks. The setters
 * assign the values as given, with no parsing, so any format inside the strings is set by the
 * callers.
 */
package com.lantavio.common.report.dto;

import com.lantavio.common.dto.BaseDTO;

/**
 * 保存页面查询条件
 */
public class TimestorageDTO extends BaseDTO {
	
	private String FIRSTYEARS ;//年的存储
	private String FIRSTMONTHS;//不同年的月份存储
	private String FIRSTWEEKS;//周期存储
	
	public String getFIRSTYEARS() {
		return FIRSTYEARS;
	}
	/**
	 * The parameter differs from the field only in case, so the unqualified name on the left
	 * refers to the field.
	 */
	public void setFIRSTYEARS(String fIRSTYEARS) {
		FIRSTYEARS = fIRSTYEARS;
	}
	public String getFIRSTMONTHS() {
		return FIRSTMONTHS;
	}
	public void setFIRSTMONTHS(String fIRSTMONTHS) {
		FIRSTMONTHS = fIRSTMONTHS;
	}
	public String getFIRSTWEEKS() {
		return FIRSTWEEKS;
	}
	public void setFIRSTWEEKS(String fIRSTWEEKS) {
		FIRSTWEEKS = fIRSTWEEKS;
	}
}
