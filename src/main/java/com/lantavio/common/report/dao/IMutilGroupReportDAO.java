/*
 * Contract for multi-group reports. It returns filtered statistic rows as object arrays and lists
 * report definitions page by page.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.config.customfilter.entity.CustomFilter;
import com.lantavio.common.dao.IEntityDAO;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.entity.MutilGroupReport;

import java.util.List;
import java.util.Map;

public interface IMutilGroupReportDAO extends IEntityDAO<MutilGroupReport> {

	/**
	 * Unlike the KPI and single-group variants, no entity class is passed in here.
	 */
	public List<Object[]> findMutilGroupStats(CustomFilter filter,
			Map<Long, String> selfExpressions, MutilGroupReport report);


	/**
	 * 列表式报表,分页
	 * @param qdto
	 * @param start
	 * @param limit
	 * @return
	 */
	public PageDTO findPager(BaseReportQueryDTO qdto, int start, int limit);
}
