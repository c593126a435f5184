/*
 * Carries one custom report parameter between the pages and CustomReportParams. Its six properties
 * have the same names and types as the entity's, so dto2entity and entity2dto copy every one of
 * them, paramId included.
 */
package com.lantavio.common.report.dto;

import com.lantavio.common.dto.BaseDTO;

/**
 * A parameter of a custom report, as the pages see it.
 */
public class CustomReportParamsDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * Null for a parameter without an id, and the copy carries that null over as well.
	 */
	private Long paramId;

	private String paramName;

	private String paramAlias;

	private String valueSelector;

	/**
	 * Kept as text, whatever the selector's type.
	 */
	private String paramDefaultValue;

	private String description;

	public Long getParamId() {
		return paramId;
	}

	public void setParamId(Long paramId) {
		this.paramId = paramId;
	}

	public String getParamName() {
		return paramName;
	}

	public void setParamName(String paramName) {
		this.paramName = paramName;
	}

	public String getParamAlias() {
		return paramAlias;
	}

	public void setParamAlias(String paramAlias) {
		this.paramAlias = paramAlias;
	}

	public String getValueSelector() {
		return valueSelector;
	}

	public void setValueSelector(String valueSelector) {
		this.valueSelector = valueSelector;
	}

	public String getParamDefaultValue() {
		return paramDefaultValue;
	}

	public void setParamDefaultValue(String paramDefaultValue) {
		this.paramDefaultValue = paramDefaultValue;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
