/*
 * Contract for the report DAO shared by the specific report DAOs: paged listing of any report
 * entity class, and alias registration for dotted group fields.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.dao.IEntityDAO;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.entity.BaseReport;

import java.util.List;

import org.hibernate.criterion.DetachedCriteria;

public interface IBaseReportDAO extends IEntityDAO<BaseReport> {
	public PageDTO findPager(Class entityClass, BaseReportQueryDTO qdto,
			int start, int limit) ;
	
	/**
	 * Returns the shortened field name for paths of three or more segments, otherwise null.
	 */
	public String setAlias(List<String> aliaList, String groupField,
			DetachedCriteria dc);
}
