/*
 * Builds Hibernate criteria for listing report definitions page by page, and registers join
 * aliases for dotted property paths so that group projections can refer to them. findPager adds
 * optional substring filters and an ordering, then hands the criteria to the inherited paging.
 * setAlias changes both the criteria and the alias list that the caller passes in. The same list
 * is shared with the filter set-up, so no association is joined twice.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.dao.BaseDAOImplHibernate;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.entity.BaseReport;

import java.util.List;

import org.compass.core.util.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class BaseReportDAO extends BaseDAOImplHibernate<BaseReport> implements
		IBaseReportDAO {

	/**
	 * If qdto is null, no filter and no order are added. Otherwise each non-blank field becomes a
	 * contains-match. Ordering is descending by reportId when sord or sidx is empty; it is
	 * descending by sidx only when sord is exactly "desc", and ascending by sidx for any other
	 * non-empty value.
	 */
	@Override
	public PageDTO findPager(Class entityClass, BaseReportQueryDTO qdto,
			int start, int limit) {
		DetachedCriteria dc = DetachedCriteria.forClass(entityClass);
		if (qdto != null) {
			if (StringUtils.hasText(qdto.getReportName())) {
				dc.add(Restrictions.like("reportName", qdto.getReportName(),
						MatchMode.ANYWHERE));
			}
			if (StringUtils.hasText(qdto.getTitle())) {
				dc
						.add(Restrictions.like("title", qdto.getTitle(),
								MatchMode.ANYWHERE));
			}
			if (StringUtils.hasText(qdto.getEntityClass())) {
				dc.add(Restrictions.like("entityClass", qdto.getEntityClass(),
						MatchMode.ANYWHERE));
			}

			if (qdto.getSord() == null || qdto.getSord().equals("")
					|| qdto.getSidx() == null || qdto.getSidx().equals("")) {
				dc.addOrder(Order.desc("reportId"));
			} else {
				if ("desc".equals(qdto.getSord())) {
					dc.addOrder(Order
							.desc(qdto.getSidx()));
				} else {
					dc.addOrder(Order
							.asc(qdto.getSidx()));
				}
			}

		}
		return super.findPageByCriteria(dc, start, limit);
	}

	/**
	 * groupField must be non-null, because indexOf is called on it. A path without a dot returns
	 * null and adds no alias. For "a.b.c", the call creates alias "a" for "a" and alias "b" for
	 * "a.b", then returns "b.c". For "a.b", it creates alias "a" and returns null, so the caller
	 * keeps "a.b". A null list adds no aliases but still returns the rewritten path.
	 */
	@Override
	public String setAlias(List<String> aliaList, String groupField,
			DetachedCriteria dc) {

		String newGroupFiled = null;
		if (groupField.indexOf(".") != -1) {
			String[] alias = groupField.split("\\.");
			for (int i = 0; i < alias.length - 1; i++) {
				// An alias already in the list was joined by the filter or an earlier field, so it
				// is skipped rather than joined again.
				if (aliaList != null && !aliaList.contains(alias[i])) {

					String al = alias[i];
					// From the second segment on, the path is built from the previous segment's
					// alias, e.g. "a.b.c.d" joins "b.c" as "c".
					if (i > 0)
						al = alias[i - 1] + "." + alias[i];
					dc.createAlias(al, alias[i]);
					aliaList.add(alias[i]);
				}

			}

			// Only paths of three or more segments are shortened to their last alias and property.
			if (alias.length > 2) {
				newGroupFiled = alias[alias.length - 2] + "."
						+ alias[alias.length - 1];
			}

		}
		return newGroupFiled;
	}

}
