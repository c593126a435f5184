/*
 * Hibernate data access for scheduled tasks, with one extra query that loads every stored task.
 */
package com.lantavio.common.scheduledTask.dao;

import com.lantavio.common.dao.BaseDAOImplHibernate;
import com.lantavio.common.scheduledTask.entity.ScheduledTask;

import java.util.List;

public class ScheduledTaskDAO extends BaseDAOImplHibernate<ScheduledTask> implements IScheduledTaskDAO {

	@SuppressWarnings("unchecked")
	public List<ScheduledTask> findAll() {
		// Loads the whole table, unfiltered and unpaged.
		return getHibernateTemplate().loadAll(ScheduledTask.class);
	}
}
