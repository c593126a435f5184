/*
 * Computes crosstab counts: the filtered entities are grouped by a row field and a column field,
 * with a count of the statistic field for each pair. It then replaces company numbers with
 * organisation names and turns flag values into Chinese yes/no labels. The filter is applied
 * first, and its alias list feeds setAlias for both group fields. The rewritten field names drive
 * both the projections and the later relabelling. Paged listing is delegated to the shared base
 * report DAO.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.config.customfilter.dao.IFilterDAO;
import com.lantavio.common.config.customfilter.entity.CustomFilter;
import com.lantavio.common.dao.BaseDAOImplHibernate;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.dto.CrosstabReportStatDTO;
import com.lantavio.common.report.entity.CrosstabReport;
import com.lantavio.common.security.dao.ICompanyDAO;
import com.lantavio.common.security.entity.Company;

import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.transform.Transformers;
import org.springframework.beans.factory.annotation.Autowired;

public class CrosstabReportDAO extends BaseDAOImplHibernate<CrosstabReport>
		implements ICrosstabReportDAO {

	@Autowired
	private IFilterDAO filterDAO;
	@Autowired
	private IBaseReportDAO baseReportDAO;
	@Autowired
	private ICompanyDAO companyDAO;

	/**
	 * Each returned DTO holds one row value, one column value and the count for that pair. The
	 * counts come from Projections.count, which counts non-null values of the statistic field.
	 */
	@Override
	public List<CrosstabReportStatDTO> findCrosstabReportStats(
			CustomFilter filter, Map<Long, String> selfExpressions,
			Class entityClass, CrosstabReport report) {
		DetachedCriteria dc = DetachedCriteria.forClass(entityClass);
		String rowGroup = report.getRowGroup();
		String columnGroup = report.getColumnGroup();

		// This must run before setAlias, because the aliases it creates are returned here and
		// setAlias skips them.
		List<String> aliasList = filterDAO.setFilterDetachedCriteria(filter,
				selfExpressions, dc);

		ProjectionList projections = Projections.projectionList();
		String rowGroup1 = baseReportDAO.setAlias(aliasList, rowGroup, dc);
		if (rowGroup1 != null)
			rowGroup = rowGroup1;

		String columnGroup1 = baseReportDAO.setAlias(aliasList, columnGroup, dc);
		if (columnGroup1 != null)
			columnGroup = columnGroup1;

		// The aliases "rowGroup", "columnGroup" and "measure" must match property names on
		// CrosstabReportStatDTO for aliasToBean to fill them.
		projections.add(Projections.groupProperty(rowGroup).as("rowGroup"));
		projections
				.add(Projections.groupProperty(columnGroup).as("columnGroup"));
		projections.add(Projections.alias(Projections.count(report
				.getStatisticField()), "measure"));

		dc.setProjection(projections);
		dc
				.setResultTransformer(Transformers
						.aliasToBean(CrosstabReportStatDTO.class));

		List<CrosstabReportStatDTO> stats = this
				.getHibernateTemplate().findByCriteria(dc);

		// This matches only when the group field ends up as plain "companyNo", or is shortened to
		// it. For "x.companyNo", setAlias returns null and the name stays unchanged. Group values
		// are parsed from their text as longs, with one findById per row. A row whose company is
		// not found keeps its number.
		if ("companyNo".equals(rowGroup) || "companyNo".equals(columnGroup)) {
			Long queryCompanyNo = null;
			Company queryComapany = null;
			for (CrosstabReportStatDTO dto : stats) {
				if ("companyNo".equals(rowGroup)) {
					queryCompanyNo = Long.parseLong(dto.getRowGroup()
							.toString());
					queryComapany = companyDAO
							.findById(queryCompanyNo);
					if (queryComapany != null) {
						dto.setRowGroup(queryComapany.getOrgName());
					}
				}
				if ("companyNo".equals(columnGroup)) {
					queryCompanyNo = Long.parseLong(dto.getColumnGroup()
							.toString());
					queryComapany = companyDAO
							.findById(queryCompanyNo);
					if (queryComapany != null) {
						dto.setColumnGroup(queryComapany.getOrgName());
					}
				}
			}

		}
		if ("isFCR".equals(rowGroup) || "isFCR".equals(columnGroup)) {

			String _rowGroup;
			String _columnGroup;
			for (CrosstabReportStatDTO dto : stats) {
				if ("isFCR".equals(rowGroup)) {
					// The replacements are textual and run in order: false and true first, then
					// every 0 and 1 character. A null value becomes the text "null", and "10"
					// would become "是否".
					_rowGroup = String.valueOf(dto.getRowGroup()).replace("false",
							"否").replace("true", "是").replace("0", "否").replace(
							"1", "是");
					dto.setRowGroup(_rowGroup);
				}
				if ("isFCR".equals(columnGroup)) {
					_columnGroup = String.valueOf(dto.getColumnGroup()).replace(
							"false", "否").replace("true", "是").replace("0",
							"否").replace("1", "是");
					dto.setColumnGroup(_columnGroup);
				}
			}

		}
		return stats;
	}

	/**
	 * Passes CrosstabReport.class, so only crosstab report definitions are paged.
	 */
	@Override
	public PageDTO findPager(BaseReportQueryDTO qdto, int start, int limit) {
		return baseReportDAO
				.findPager(CrosstabReport.class, qdto, start, limit);
	}

}
