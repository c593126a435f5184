/*
 * Data access contract for Weeks entities, with only the generic entity operations.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.dao.IEntityDAO;
import com.lantavio.common.report.entity.Weeks;

public interface IWeeksDAO extends IEntityDAO<Weeks> {

}
