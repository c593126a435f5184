package com.lantavio.common.config.customfilter.dao;

import com.lantavio.common.config.customfilter.entity.CustomFilter;
import com.lantavio.common.dao.IEntityDAO;

import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;

public interface IFilterDAO extends IEntityDAO<CustomFilter> {

	/**
	 * Adds the filter's restrictions to dc. A selfExpressions entry replaces the value of the
	 * expression with that id. Returns the association paths it joined as aliases; a null filter
	 * adds nothing.
	 */
	List<String> setFilterDetachedCriteria(CustomFilter filter,
			Map<Long, String> selfExpressions, DetachedCriteria dc);
}
