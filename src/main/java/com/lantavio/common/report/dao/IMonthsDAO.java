/*
 * Data access contract for Months entities, with only the generic entity operations.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.dao.IEntityDAO;
import com.lantavio.common.report.entity.Months;

public interface IMonthsDAO extends IEntityDAO<Months> {

}
