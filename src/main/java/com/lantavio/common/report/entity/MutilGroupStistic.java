/*
 * Maps one statistic column as its own row with a generated sid, shared with reports through their
 * link table. It stores stisticField, stisticType, stisticFieldName, isRelated and entityClass as
 * text.
 */
package com.lantavio.common.report.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * One statistic column of a multi-group report.
 */
@Entity
public class MutilGroupStistic {

	@Id
	@GeneratedValue
	private Long sid;

	private String stisticField;

	private String stisticType;

	private String stisticFieldName;

	/**
	 * A string, not a Boolean.
	 */
	private String isRelated;

	/**
	 * Each statistic carries its own entityClass, separate from the report's BaseReport
	 * entityClass.
	 */
	private String entityClass;

	public Long getSid() {
		return sid;
	}

	public void setSid(Long sid) {
		this.sid = sid;
	}

	public String getStisticField() {
		return stisticField;
	}

	public void setStisticField(String stisticField) {
		this.stisticField = stisticField;
	}

	public String getStisticType() {
		return stisticType;
	}

	public void setStisticType(String stisticType) {
		this.stisticType = stisticType;
	}

	public String getStisticFieldName() {
		return stisticFieldName;
	}

	public void setStisticFieldName(String stisticFieldName) {
		this.stisticFieldName = stisticFieldName;
	}

	public String getIsRelated() {
		return isRelated;
	}

	public void setIsRelated(String isRelated) {
		this.isRelated = isRelated;
	}

	public String getEntityClass() {
		return entityClass;
	}

	public void setEntityClass(String entityClass) {
		this.entityClass = entityClass;
	}
}
