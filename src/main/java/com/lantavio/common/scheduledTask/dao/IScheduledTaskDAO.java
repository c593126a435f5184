package com.lantavio.common.scheduledTask.dao;

import com.lantavio.common.dao.IEntityDAO;
import com.lantavio.common.scheduledTask.entity.ScheduledTask;

import java.util.List;

public interface IScheduledTaskDAO extends IEntityDAO<ScheduledTask> {

	/**
	 * Every scheduled task; the listener schedules them when the program starts.
	 */
	List<ScheduledTask> findAll();
}
