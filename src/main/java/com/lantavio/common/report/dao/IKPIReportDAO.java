/*
 * Contract for KPI reports. It computes per-group and overall counts of report variables over
 * filtered entities and lists KPI report definitions page by page.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.config.customfilter.entity.CustomFilter;
import com.lantavio.common.dao.IEntityDAO;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.entity.KPIReport;

import java.util.List;
import java.util.Map;

public interface IKPIReportDAO extends IEntityDAO<KPIReport> {

	/**
	 * Each returned row starts with the group value, followed by the variable counts, with the
	 * filter applied to entityClass.
	 */
	public List<Object[]> findKPIStats(CustomFilter filter,
			Map<Long, String> selfExpressions, Class entityClass,
			KPIReport report);

	/**
	 * 列表式报表,分页
	 * @param qdto
	 * @param start
	 * @param limit
	 * @return
	 */
	public PageDTO findPager(BaseReportQueryDTO qdto, int start, int limit);
}
