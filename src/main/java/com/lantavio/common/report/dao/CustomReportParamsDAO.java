/*
 * Hibernate DAO for custom report parameters, with only the inherited generic entity operations.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.dao.BaseDAOImplHibernate;
import com.lantavio.common.report.entity.CustomReportParams;

public class CustomReportParamsDAO extends
		BaseDAOImplHibernate<CustomReportParams> implements
		ICustomReportParamsDAO {

}
