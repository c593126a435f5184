/*
 * Data access contract for custom report parameters, with only the generic entity operations.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.dao.IEntityDAO;
import com.lantavio.common.report.entity.CustomReportParams;

public interface ICustomReportParamsDAO extends IEntityDAO<CustomReportParams> {

}
