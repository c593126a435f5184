/*
 * Implements IEntityDAO through Spring's HibernateTemplate, for the entity type that a subclass
 * binds. The entity class is read once, from the subclass's generic declaration, and every lookup
 * starts from it. findPageByCriteria runs the caller's criteria twice: once as a count and once
 * for the page.
 */
package com.lantavio.common.dao;

import com.lantavio.common.dto.PageDTO;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.util.List;

import org.hibernate.criterion.CriteriaSpecification;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.orm.hibernate3.support.HibernateDaoSupport;

/**
 * Hibernate implementation of the generic entity operations for T, plus paging by criteria.
 */
@SuppressWarnings("unchecked")
public class BaseDAOImplHibernate<T> extends HibernateDaoSupport implements IEntityDAO<T> {

	/**
	 * Needs a subclass that binds T: FilterDAO gives CustomFilter.class here. A raw instance fails
	 * at this line, because its superclass is not parameterized.
	 */
	private final Class<T> entityClass = (Class<T>) ((ParameterizedType) getClass()
			.getGenericSuperclass()).getActualTypeArguments()[0];

	public T findById(Serializable id) {
		return (T) getHibernateTemplate().get(entityClass, id);
	}

	public void save(T entity) {
		getHibernateTemplate().save(entity);
	}

	public T merge(T entity) {
		return (T) getHibernateTemplate().merge(entity);
	}

	/**
	 * A null array does nothing and an id with no row is skipped; each entity is loaded before it
	 * is deleted.
	 */
	public void deleteByIds(Long[] ids) {
		if (ids != null) {
			for (Long id : ids) {
				T entity = findById(id);
				if (entity != null) {
					getHibernateTemplate().delete(entity);
				}
			}
		}
	}

	public T findUniqueBy(String property, Object value) {
		DetachedCriteria dc = DetachedCriteria.forClass(entityClass);
		dc.add(Restrictions.eq(property, value));
		// Fetches at most one row with no order set, so when several rows match, which one comes
		// back is not fixed.
		List<T> list = getHibernateTemplate().findByCriteria(dc, 0, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * The rows from start, at most limit of them, and the number of all matching rows.
	 */
	public PageDTO findPageByCriteria(DetachedCriteria dc, int start, int limit) {
		// Counts first, then clears the projection, which leaves dc without a projection for the
		// caller.
		dc.setProjection(Projections.rowCount());
		Number total = (Number) getHibernateTemplate().findByCriteria(dc).get(0);
		dc.setProjection(null);
		// Clearing the projection alone keeps the projection result transformer, so rows would not
		// come back as entities.
		dc.setResultTransformer(CriteriaSpecification.ROOT_ENTITY);
		PageDTO pageDTO = new PageDTO();
		pageDTO.setData(getHibernateTemplate().findByCriteria(dc, start, limit));
		pageDTO.setTotalSize(total.longValue());
		return pageDTO;
	}
}
