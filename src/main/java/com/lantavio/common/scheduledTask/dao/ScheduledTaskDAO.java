package com.lantavio.common.scheduledTask.dao;

import com.lantavio.common.dao.BaseDAOImplHibernate;
import com.lantavio.common.scheduledTask.entity.ScheduledTask;

public class ScheduledTaskDAO extends BaseDAOImplHibernate<ScheduledTask> implements IScheduledTaskDAO {
}
