package com.lantavio.common.config.customfilter.dto;

/**
 * The value that a request gives for the filter expression with this id.
 */
public class CustomExpressionDTO {

	private Long expId;
	private String propValue;

	public Long getExpId() {
		return expId;
	}

	public void setExpId(Long expId) {
		this.expId = expId;
	}

	public String getPropValue() {
		return propValue;
	}

	public void setPropValue(String propValue) {
		this.propValue = propValue;
	}
}
