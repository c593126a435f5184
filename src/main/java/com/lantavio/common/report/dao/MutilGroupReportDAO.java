/*
 * Builds a grouped report with several statistics. For each statistic configured on the report, it
 * runs one grouped aggregate criteria query over the report's entity, with the custom filter
 * applied. The results are merged into one shared map keyed by the string form of the group value.
 * getStatisticValue fills that map, padding with nulls so each value lands at its statistic's
 * position. handleReportData then turns each entry into a row made of the group key followed by
 * the values. Paging is handed to the base report DAO.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.config.customfilter.dao.IFilterDAO;
import com.lantavio.common.config.customfilter.entity.CustomFilter;
import com.lantavio.common.dao.BaseDAOImplHibernate;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.entity.MutilGroupReport;
import com.lantavio.common.report.entity.MutilGroupStistic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projection;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * MutilGroupReport的DAO实现类
 * 
 */
public class MutilGroupReportDAO extends
		BaseDAOImplHibernate<MutilGroupReport> implements
		IMutilGroupReportDAO {
	@Autowired
	private IFilterDAO filterDAO;

	@Autowired
	private IBaseReportDAO baseReportDAO;

	/**
	 * Statistics run in the order of report.getStisticFields(), and that order fixes each value's
	 * column. Rows come out in HashMap key order, which has no defined sequence.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<Object[]> findMutilGroupStats(CustomFilter filter,
			Map<Long, String> selfExpressions, MutilGroupReport report) {

		Map<String, List<String>> valueMap = new HashMap<String, List<String>>();

		List<MutilGroupStistic> stistics = report.getStisticFields();

		for (MutilGroupStistic s : stistics) {
			getStatisticValue(filter, selfExpressions, report, s, valueMap);
		}

		// 将数据放入list中返回
		return handleReportData(valueMap);
	}

	/**
	 * A fresh criteria is built for each statistic, because each one carries its own projection
	 * and may add its own restriction. Reusing one criteria would mix these up.
	 */
	private void getStatisticValue(CustomFilter filter,
			Map<Long, String> selfExpressions, MutilGroupReport report,
			MutilGroupStistic s, Map<String, List<String>> valueMap) {
		DetachedCriteria dc = DetachedCriteria.forEntityName(report
				.getEntityClass());
		List<String> aliasList = filterDAO.setFilterDetachedCriteria(filter,
				selfExpressions, dc);
		String groupField = report.getGroupField();

		// A non-null result from setAlias replaces the field name used in the projection, and a
		// null result keeps the configured name. The statistic field is handled the same way
		// below.
		String groupField1 = baseReportDAO.setAlias(aliasList, groupField, dc);
		if (groupField1 != null) {
			groupField = groupField1;
		}

		// The projection yields two columns per row: the group property, then the aggregate
		// aliased with the statistic's sid in string form, so sid 7 gives alias "7".
		ProjectionList projections = Projections.projectionList();

		projections.add(Projections.groupProperty(groupField));

		String ststicField = s.getStisticField();

		String ststicField1 = baseReportDAO.setAlias(aliasList, ststicField, dc);
		if (ststicField1 != null) {
			ststicField = ststicField1;
		}

		// 将统计字段进行设置
		projections.add(Projections.alias(switchStisticType(s.getStisticType(),
				ststicField), s.getSid() + ""));

		dc.setProjection(projections);

		// The flag check receives the name after alias substitution, so it compares the
		// substituted name when one was returned.
		setDCByStaticticField(dc, ststicField);

		List<Object[]> queryList = getHibernateTemplate().findByCriteria(dc);

		// Column 0 is the group value and column 1 is the aggregate. A group missing from an
		// earlier statistic's result gets an empty value for it, so each value stays under its
		// own statistic; a row ends with the last statistic that has its group.
		int index = report.getStisticFields().indexOf(s);
		for (Object[] o : queryList) {
			// String.valueOf turns a null group value into the key "null", so null groups from
			// every statistic merge into that one entry.
			List<String> valueList = valueMap.get(String.valueOf(o[0]));
			if (valueList == null) {
				valueList = new ArrayList<String>();
			}
			while (valueList.size() < index) {
				valueList.add(null);
			}
			valueList.add(o[1] == null ? null : o[1].toString());
			valueMap.put(String.valueOf(o[0]), valueList);
		}
	}

	/**
	 * Adds a restriction so the aggregate covers only records whose flag is set. The listed
	 * boolean fields must equal true, and knownError must equal the long value 1.
	 */
	private void setDCByStaticticField(DetachedCriteria dc,
			String staticticFieldName) {
		// 这些标志字段只统计值为真的记录
		if ("isFCR".equals(staticticFieldName)
				|| "isConvertdToProblem".equals(staticticFieldName)
				|| "isConvertdToChange".equals(staticticFieldName)
				|| "hang".equals(staticticFieldName)
				|| "needApprove".equals(staticticFieldName)) {
			dc.add(Restrictions.eq(staticticFieldName, true));
		}
		if ("knownError".equals(staticticFieldName)) {
			dc.add(Restrictions.eq(staticticFieldName, 1L));
		}

	}

	/**
	 * Each row's length is the value count plus one for the key. Values missing after a group's
	 * last statistic are not padded, so rows can differ in length. For example, "A" mapped to
	 * ["5", null, "3"] becomes {"A", "5", null, "3"}.
	 */
	private List<Object[]> handleReportData(
			Map<String, List<String>> valueMap) {
		// 将上面得到的值，进行合并
		List<Object[]> reportData = new ArrayList<Object[]>();

		Iterator<String> keyIterator = valueMap.keySet().iterator();

		while (keyIterator.hasNext()) {
			String dataKey = keyIterator.next();

			Object obj[] = new Object[valueMap.get(dataKey).size() + 1];

			obj[0] = dataKey;
			int i = 0;
			for (String ss : valueMap.get(dataKey)) {
				i++;
				obj[i] = ss;
			}
			reportData.add(obj);
		}
		return reportData;
	}

	/**
	 * Maps the configured type name to a Hibernate aggregate. A null or unrecognised type falls
	 * back to count.
	 */
	private Projection switchStisticType(String stisticType, String ststicField) {
		if ("count".equals(stisticType)) {
			return Projections.count(ststicField);
		} else if ("avg".equals(stisticType)) {
			return Projections.avg(ststicField);
		} else if ("sum".equals(stisticType)) {
			return Projections.sum(ststicField);
		} else if ("max".equals(stisticType)) {
			return Projections.max(ststicField);
		} else if ("min".equals(stisticType)) {
			return Projections.min(ststicField);
		}
		return Projections.count(ststicField);
	}

	/**
	 * Paging is delegated with MutilGroupReport as the entity class.
	 */
	@Override
	public PageDTO findPager(BaseReportQueryDTO qdto, int start, int limit) {
		return baseReportDAO.findPager(MutilGroupReport.class, qdto, start,
				limit);
	}
}
