/*
 * Contract for single-group reports. It returns grouped statistics for one field over filtered
 * entities and lists report definitions page by page.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.config.customfilter.entity.CustomFilter;
import com.lantavio.common.dao.IEntityDAO;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.entity.SingleGroupReport;

import java.util.List;
import java.util.Map;

public interface ISingleGroupReportDAO extends IEntityDAO<SingleGroupReport> {

	/**
	 * The caller supplies the group field and the sort column and direction. The result list is
	 * untyped.
	 */
	public List findGroupStats(CustomFilter filter,
			Map<Long, String> selfExpressions, Class entityClass,
			String groupField, String sidx, String sord);

	/**
	 * 列表式报表,分页
	 * @param qdto
	 * @param start
	 * @param limit
	 * @return
	 */
	public PageDTO findPager(BaseReportQueryDTO qdto, int start, int limit);
}
