/*
 * Pages MutilGroupStistic records with a criteria query. Sorting comes from the query DTO's sidx
 * and sord and defaults to sid descending, and optional filters narrow by entity class, isRelated
 * and a list of sids.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.dao.BaseDAOImplHibernate;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.MutilGroupStisticQueryDTO;
import com.lantavio.common.report.entity.MutilGroupStistic;

import org.compass.core.util.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

/**
 * MutilGroupStistic的DAO实现类
 * 
 */
public class MutilGroupStisticDAO extends
		BaseDAOImplHibernate<MutilGroupStistic> implements
		IMutilGroupStisticDAO {
	/**
	 * 分页
	 * 
	 * @param qdto
	 *            查询QDTO
	 * @param start
	 *            开始页数
	 * @param limit
	 *            每页记录数
	 */
	@Override
	public PageDTO findPager(MutilGroupStisticQueryDTO qdto, int start,
			int limit) {
		DetachedCriteria dc = DetachedCriteria
				.forClass(MutilGroupStistic.class);

		// With a null query DTO, no order or filter is added and every record is paged.
		if (qdto != null) {
			// 排序处理
			if (qdto.getSord() == null || qdto.getSord().equals("")
					|| qdto.getSidx() == null || qdto.getSidx().equals("")) {
				// If either the sort column or the direction is null or empty, the DTO's sort is
				// ignored and the default order is used.
				dc.addOrder(Order.desc("sid"));
			} else if ("desc".equals(qdto.getSord())) {
				// Only the exact string "desc" sorts descending; any other non-empty direction
				// sorts ascending.
				dc.addOrder(Order.desc(qdto.getSidx()));
			} else {
				dc.addOrder(Order.asc(qdto.getSidx()));
			}

			// 查询条件
			if (StringUtils.hasText(qdto.getEntityClass())) {
				dc.add(Restrictions.eq("entityClass", qdto.getEntityClass()));
			}

			if (StringUtils.hasText(qdto.getIsRelated())) {
				dc.add(Restrictions.eq("isRelated", qdto.getIsRelated()));
			}

			// A null or empty sid array adds no restriction.
			if (qdto.getSids() != null && qdto.getSids().length > 0) {
				dc.add(Restrictions.in("sid", qdto.getSids()));
			}
		}

		return super.findPageByCriteria(dc, start, limit);
	}
}
