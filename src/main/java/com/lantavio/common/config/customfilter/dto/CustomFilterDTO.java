package com.lantavio.common.config.customfilter.dto;

import java.util.List;

/**
 * The request's values for a report's filter expressions.
 */
public class CustomFilterDTO {

	private List<CustomExpressionDTO> expressions;

	public List<CustomExpressionDTO> getExpressions() {
		return expressions;
	}

	public void setExpressions(List<CustomExpressionDTO> expressions) {
		this.expressions = expressions;
	}
}
