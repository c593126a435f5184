package com.lantavio.common.scheduledTask.dao;

import com.lantavio.common.dao.IEntityDAO;
import com.lantavio.common.scheduledTask.entity.ScheduledTask;

public interface IScheduledTaskDAO extends IEntityDAO<ScheduledTask> {
}
