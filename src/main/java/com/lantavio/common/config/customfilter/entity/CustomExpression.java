package com.lantavio.common.config.customfilter.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * One condition of a filter: a property path (dots for associations), an operator (eq, ne, gt,
 * ge, lt, le, like) and the value as text.
 */
@Entity
public class CustomExpression {

	@Id
	@GeneratedValue
	private Long expId;

	private String propName;

	private String operator;

	private String propValue;

	public Long getExpId() {
		return expId;
	}

	public void setExpId(Long expId) {
		this.expId = expId;
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getPropValue() {
		return propValue;
	}

	public void setPropValue(String propValue) {
		this.propValue = propValue;
	}
}
