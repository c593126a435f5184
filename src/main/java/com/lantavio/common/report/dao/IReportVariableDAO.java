/*
 * Contract for report variables, adding paged listing driven by a ReportVariableQueryDTO.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.dao.IEntityDAO;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.ReportVariableQueryDTO;
import com.lantavio.common.report.entity.ReportVariable;

public interface IReportVariableDAO extends IEntityDAO<ReportVariable> {

	public PageDTO findPager(ReportVariableQueryDTO qdto, int start, int limit);
}
