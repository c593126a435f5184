/*
 * Hibernate DAO for Months entities, with only the inherited generic operations.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.dao.BaseDAOImplHibernate;
import com.lantavio.common.report.entity.Months;

public class MonthsDAO extends BaseDAOImplHibernate<Months> implements
		IMonthsDAO {

}
