/*
 * Computes a single-field grouped statistic over an entity. It applies the custom filter, groups
 * by one field and adds one aggregate. Each result row is mapped into SingleGroupReportStatDTO
 * through aliases that must match its groupField and aggField properties. The group labels are
 * then rewritten for display: companyNo values become organization names, and isFCR values become
 * Chinese yes/no words.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.config.customfilter.dao.IFilterDAO;
import com.lantavio.common.config.customfilter.entity.CustomFilter;
import com.lantavio.common.dao.BaseDAOImplHibernate;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.dto.SingleGroupReportStatDTO;
import com.lantavio.common.report.entity.SingleGroupReport;
import com.lantavio.common.security.dao.IOrganizationDAO;
import com.lantavio.common.security.entity.Organization;

import java.util.List;
import java.util.Map;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.transform.Transformers;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * SingleGroupReport的DAO实现类
 * 
 */
public class SingleGroupReportDAO extends
		BaseDAOImplHibernate<SingleGroupReport> implements
		ISingleGroupReportDAO {

	@Autowired
	private IFilterDAO filterDAO;

	@Autowired
	private IBaseReportDAO baseReportDAO;

	@Autowired
	private IOrganizationDAO organizationDAO;

	@Override
	public List findGroupStats(CustomFilter filter,
			Map<Long, String> selfExpressions, Class entityClass,
			String groupField, String countField, String countTpye) {
		DetachedCriteria dc = DetachedCriteria.forClass(entityClass);

		// 自定义过滤器通用处理
		List<String> aliaList = filterDAO.setFilterDetachedCriteria(filter,
				selfExpressions, dc);

		String newGroup = baseReportDAO.setAlias(aliaList, groupField, dc);
		// 修改关联类字段，这里返回新的字段名称
		if (newGroup != null) {
			groupField = newGroup;
		}

		ProjectionList projections = Projections.projectionList();
		// The aliases "groupField" and "aggField" are the property names aliasToBean fills on the
		// DTO, so renaming either breaks the mapping.
		projections.add(Projections.groupProperty(groupField).as("groupField"));

		// countField is used as given, without setAlias. If countTpye is none of count, sum or
		// avg, no aggregate is added and only groupField is set on each DTO.
		if ("count".equals(countTpye)) {
			projections.add(Projections.alias(Projections.count(countField),
					"aggField"));
		} else if ("sum".equals(countTpye)) {
			projections.add(Projections.alias(Projections.sum(countField),
					"aggField"));
		} else if ("avg".equals(countTpye)) {
			projections.add(Projections.alias(Projections.avg(countField),
					"aggField"));
		}
		dc.setProjection(projections);
		dc.setResultTransformer(Transformers
				.aliasToBean(SingleGroupReportStatDTO.class));

		List<SingleGroupReportStatDTO> stats = getHibernateTemplate()
				.findByCriteria(dc);

		// The check uses the name after alias substitution. Each group value is parsed as a long
		// organization id. When no organization is found, the numeric id is kept as the label.
		if (groupField.equals("companyNo")) {
			for (SingleGroupReportStatDTO srs : stats) {
				// Null DTOs, null group values and values whose text is "null" are skipped before
				// parsing.
				if (srs != null && srs.getGroupField() != null
						&& !srs.getGroupField().toString().equals("null")) {
					Organization org = organizationDAO
							.findById(Long.parseLong(srs.getGroupField().toString()));

					if (org != null)
						srs.setGroupField(org.getOrgName());
				}
			}
		}
		if ("isFCR".equals(groupField)) {
			for (SingleGroupReportStatDTO d : stats) {
				// The replacements work on the string form, so Boolean true gives "true" and
				// becomes "是", and a stored 0 becomes "否".
				String _groupField = String.valueOf(d.getGroupField()).replace(
						"false", "否").replace("true", "是").replace("0", "否")
						.replace("1", "是");
				d.setGroupField(_groupField);
			}
		}
		return stats;
	}

	/**
	 * Paging is delegated with SingleGroupReport as the entity class.
	 */
	@Override
	public PageDTO findPager(BaseReportQueryDTO qdto, int start, int limit) {
		return baseReportDAO
				.findPager(SingleGroupReport.class, qdto, start, limit);
	}
}
