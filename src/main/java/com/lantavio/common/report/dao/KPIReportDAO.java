/*
 * Computes KPI report rows grouped by one field over custom-filtered entities. Variables marked as
 * grouped are counted per group. The others are counted once over all filtered rows, and those
 * totals are appended to every group row. A single criteria object is reused for both queries by
 * swapping its projection, so the filter restrictions and aliases set first apply to both. Company
 * numbers and flag values are then relabelled.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.config.customfilter.dao.IFilterDAO;
import com.lantavio.common.config.customfilter.entity.CustomFilter;
import com.lantavio.common.dao.BaseDAOImplHibernate;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.entity.KPIReport;
import com.lantavio.common.report.entity.ReportVariable;
import com.lantavio.common.security.dao.ICompanyDAO;
import com.lantavio.common.security.entity.Company;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.springframework.beans.factory.annotation.Autowired;

public class KPIReportDAO extends BaseDAOImplHibernate<KPIReport> implements
		IKPIReportDAO {

	@Autowired
	private IFilterDAO filterDAO;
	@Autowired
	private IBaseReportDAO baseReportDAO;
	@Autowired
	private ICompanyDAO companyDAO;

	/**
	 * Example: grouped variable A, ungrouped B and C, group field companyNo. The ungrouped query
	 * yields totals [b, c]. A grouped row [12, a] then becomes [orgName, a, b, c].
	 */
	@Override
	public List<Object[]> findKPIStats(CustomFilter filter,
			Map<Long, String> selfExpressions, Class entityClass,
			KPIReport report) {

		DetachedCriteria dc = DetachedCriteria.forClass(entityClass);

		List<String> aliasList = filterDAO.setFilterDetachedCriteria(filter,
				selfExpressions, dc);

		String mainGroupFiled = report.getGroupField();
		String mainGroupFiled1 = baseReportDAO.setAlias(aliasList,
				mainGroupFiled, dc);
		if (mainGroupFiled1 != null) {
			mainGroupFiled = mainGroupFiled1;
		}

		List<ReportVariable> groupedVariable = new ArrayList<ReportVariable>();
		List<ReportVariable> noneGroupedVariable = new ArrayList<ReportVariable>();

		// setAlias writes the rewritten stat field back onto each ReportVariable, so this call
		// changes the report passed in.
		for (ReportVariable vb : report.getReportVariables()) {
			if (vb.getIsGrouped()) {
				groupedVariable.add(vb);
			} else {
				noneGroupedVariable.add(vb);
			}
			String groupField2 = baseReportDAO.setAlias(aliasList, vb
					.getStatField(), dc);
			if (groupField2 != null) {
				vb.setStatField(groupField2);
			}

		}

		ProjectionList pjs = Projections.projectionList();
		// The projection list is attached before it is filled. It stays the same object, so the
		// counts added below are part of it.
		dc.setProjection(pjs);

		for (ReportVariable vb : noneGroupedVariable) {
			pjs.add(Projections.alias(Projections.count(vb.getStatField()), vb
					.getVariableCode()));
		}
		// With no group projection, this query returns a single row of totals; without ungrouped
		// variables there is nothing to total.
		List<Long> noneGroupedData = noneGroupedVariable.isEmpty() ? new ArrayList<Long>()
				: getNoneGroupds(this.getHibernateTemplate().findByCriteria(dc));

		ProjectionList projections = Projections.projectionList();
		projections.add(Projections.groupProperty(mainGroupFiled));
		// Replacing the projection drops the ungrouped counts, but the filter restrictions and
		// aliases remain.
		dc.setProjection(projections);

		for (ReportVariable vb : groupedVariable) {
			projections.add(Projections.alias(Projections.count(vb
					.getStatField()), vb.getVariableCode()));
		}

		// Without grouped variables a row is the group value alone, not an array.
		List<Object[]> groupedData = new ArrayList<Object[]>();
		for (Object row : this.getHibernateTemplate().findByCriteria(dc)) {
			groupedData.add(row instanceof Object[] ? (Object[]) row : new Object[] { row });
		}

		// This matches only when the group field is, or is shortened to, plain "companyNo". The
		// value is parsed from its text, and a missing company keeps its number.
		if ("companyNo".equals(mainGroupFiled)) {
			Company company;
			for (Object[] obj : groupedData) {
				company = companyDAO.findById(Long.parseLong(obj[0]
						.toString()));
				if (company != null) {
					obj[0] = company.getOrgName();
				}
			}
		}
		List<Object[]> finalData = new ArrayList<Object[]>();

		for (Object[] objarr : groupedData) {
			LinkedList cols = new LinkedList<Object>(Arrays.asList(objarr));
			for (Long nv : noneGroupedData) {
				cols.addLast(nv);
			}
			// When there are no ungrouped values, the list fits and objarr itself is reused.
			// Otherwise a larger array is allocated.
			finalData.add(cols.toArray(objarr));
		}

		if ("isFCR".equals(mainGroupFiled)) {
			for (Object[] row : finalData) {
				// The replacements are textual and in order, so every 0 and 1 character in the
				// first column is replaced too.
				row[0] = String.valueOf(row[0]).replace("false", "否").replace("true",
						"是").replace("0", "否").replace("1", "是");
			}
		}

		return finalData;

	}

	/**
	 * With one ungrouped variable, the query returns plain Long rows, so the copy into Long[]
	 * succeeds: [42] gives [42]. With several, the rows are arrays, toArray throws before anything
	 * is added, and the catch flattens each array in order: [[42, 7]] gives [42, 7].
	 */
	public List<Long> getNoneGroupds(List<Object[]> noneGroupedData) {
		List<Long> noneGroupdValues = new ArrayList<Long>();
		try {
			Long[] longs = noneGroupedData.toArray(new Long[noneGroupedData.size()]);
			for (Long l : longs) {
				noneGroupdValues.add(l);
			}

		} catch (Exception ex) {
			for (Object[] objs : noneGroupedData) {
				if (objs.length > 0) {
					for (Object obj : objs) {
						noneGroupdValues.add((Long) obj);
					}
				}
			}
			System.out.println("has many none group field...");
		}

		return noneGroupdValues;
	}

	/**
	 * Passes KPIReport.class, so only KPI report definitions are paged.
	 */
	@Override
	public PageDTO findPager(BaseReportQueryDTO qdto, int start, int limit) {
		return baseReportDAO.findPager(KPIReport.class, qdto, start, limit);
	}
}
