/*
 * Maps the settings that all statistic report kinds share. With JOINED inheritance, each subclass
 * (CrosstabReport, KPIReport, MutilGroupReport) keeps its own fields in its own table, joined to
 * this table on reportId.
 */
package com.lantavio.common.report.entity;

import com.lantavio.common.config.customfilter.entity.CustomFilter;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.ManyToOne;

/**
 * A configured statistic report over the rows of entityClass, restricted by its saved filter.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public class BaseReport {

	@Id
	@GeneratedValue
	private Long reportId;

	private String reportName;

	private String title;

	private String entityClass;

	/**
	 * Several reports may point at one filter. With no cascade, the filter must already be
	 * persistent when a report is saved.
	 */
	@ManyToOne
	private CustomFilter customFilter;

	public Long getReportId() {
		return reportId;
	}

	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}

	public String getReportName() {
		return reportName;
	}

	public void setReportName(String reportName) {
		this.reportName = reportName;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEntityClass() {
		return entityClass;
	}

	public void setEntityClass(String entityClass) {
		this.entityClass = entityClass;
	}

	public CustomFilter getCustomFilter() {
		return customFilter;
	}

	public void setCustomFilter(CustomFilter customFilter) {
		this.customFilter = customFilter;
	}
}
