package com.lantavio.common.dao;

import java.io.Serializable;

/**
 * Generic entity operations.
 */
public interface IEntityDAO<T> {

	T findById(Serializable id);

	void save(T entity);

	T merge(T entity);

	void deleteByIds(Long[] ids);

	/**
	 * The first entity whose property equals the value, or null.
	 */
	T findUniqueBy(String property, Object value);
}
