/*
 * Maps a named filter to its own id-keyed row and owns its expressions through a one-to-many link.
 */
package com.lantavio.common.config.customfilter.entity;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;

/**
 * A saved filter: the expressions that restrict a report's rows.
 */
@Entity
public class CustomFilter {

	@Id
	@GeneratedValue
	private Long filterId;

	private String filterName;

	/**
	 * Cascade ALL saves, merges and deletes the expressions together with the filter. The filterId
	 * foreign key sits in the CustomExpression table, since no join table is used.
	 */
	@OneToMany(cascade = CascadeType.ALL)
	@JoinColumn(name = "filterId")
	private List<CustomExpression> expressions;

	public Long getFilterId() {
		return filterId;
	}

	public void setFilterId(Long filterId) {
		this.filterId = filterId;
	}

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public List<CustomExpression> getExpressions() {
		return expressions;
	}

	public void setExpressions(List<CustomExpression> expressions) {
		this.expressions = expressions;
	}
}
