/*
 * Pages ReportVariable records with a criteria query. Name and code are matched as substrings,
 * entity class and isRelated are matched exactly, and an optional id list narrows the result.
 * Ordering comes from the DTO's sidx and sord, defaulting to variableId descending.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.dao.BaseDAOImplHibernate;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.ReportVariableQueryDTO;
import com.lantavio.common.report.entity.ReportVariable;

import org.compass.core.util.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * ReportVariable的DAO实现类
 * 
 */
public class ReportVariableDAO extends BaseDAOImplHibernate<ReportVariable>
		implements IReportVariableDAO {

	/**
	 * 分页
	 * 
	 * @param qdto 查询QDTO
	 * @param start 开始页数
	 * @param limit 每页记录数
	 */
	@Override
	public PageDTO findPager(ReportVariableQueryDTO qdto, int start, int limit) {
		DetachedCriteria dc = DetachedCriteria.forClass(ReportVariable.class);

		// A null query DTO skips filtering and sorting, so all variables are paged in the
		// database's own order.
		if (qdto != null) {
			// 页面查询输入框的内容进行模糊检索
			if (StringUtils.hasText(qdto.getVariableName())) {
				// MatchMode.ANYWHERE matches the input anywhere in the value, so "abc" becomes the
				// pattern "%abc%".
				dc.add(Restrictions.like("variableName",
						qdto.getVariableName(), MatchMode.ANYWHERE));
			}
			if (StringUtils.hasText(qdto.getVariableCode())) {
				dc.add(Restrictions.like("variableCode",
						qdto.getVariableCode(), MatchMode.ANYWHERE));
			}
			
			if (StringUtils.hasText(qdto.getEntityClass())) {
				dc.add(Restrictions.eq("entityClass", qdto.getEntityClass()));
			}

			if (StringUtils.hasText(qdto.getIsRelated())) {
				dc.add(Restrictions.eq("isRelated", qdto.getIsRelated()));
			}

			// An empty id array is skipped, so it leaves the results unrestricted rather than
			// returning none.
			if (qdto.getVariableIds() != null && qdto.getVariableIds().length > 0) {
				dc.add(Restrictions.in("variableId", qdto.getVariableIds()));
			}
			
			// 排序处理
			if (qdto.getSord() == null || qdto.getSord().equals("")
					|| qdto.getSidx() == null || qdto.getSidx().equals("")) {
				dc.addOrder(Order.desc("variableId"));
			} else if ("desc".equals(qdto.getSord())) {
				// Only the exact value "desc" gives descending order; any other non-empty
				// direction sorts ascending.
				dc.addOrder(Order.desc(qdto.getSidx()));
			} else {
				dc.addOrder(Order.asc(qdto.getSidx()));
			}
		}
		return super.findPageByCriteria(dc, start, limit);
	}
}
