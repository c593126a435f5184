/*
 * Contract for crosstab report definitions. It computes two-field grouped counts over filtered
 * entities and lists crosstab report definitions page by page.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.config.customfilter.entity.CustomFilter;
import com.lantavio.common.dao.IEntityDAO;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.dto.CrosstabReportStatDTO;
import com.lantavio.common.report.entity.CrosstabReport;

import java.util.List;
import java.util.Map;

public interface ICrosstabReportDAO extends IEntityDAO<CrosstabReport> {

	/**
	 * Applies the custom filter and its self expressions to entityClass, then groups by the
	 * report's row and column fields to produce one stat DTO per pair.
	 */
	public List<CrosstabReportStatDTO> findCrosstabReportStats(CustomFilter filter,
			Map<Long, String> selfExpressions,Class entityClass, CrosstabReport report) ;

	/**
	 * 分页查找交叉报表
	 * @param qdto
	 * @param start
	 * @param limit
	 * @return
	 */
	public PageDTO findPager(BaseReportQueryDTO qdto, int start, int limit) ;

}
