/*
 * Manages single-group reports: it pages them as DTOs, saves, updates and deletes them, and
 * renders one report. Each report may reference a custom filter, which is resolved by id through
 * the filter DAO on save and merge. showReport feeds the report's stored settings and that filter
 * to the DAO's grouped query and passes the rows to the template.
 */
package com.lantavio.common.report.service;

import com.lantavio.common.config.customfilter.dao.IFilterDAO;
import com.lantavio.common.config.customfilter.entity.CustomFilter;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.exception.ApplicationException;
import com.lantavio.common.report.dao.ISingleGroupReportDAO;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.dto.SingleGroupReportDTO;
import com.lantavio.common.report.entity.SingleGroupReport;
import com.lantavio.common.report.templates.SingleGroupReportTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class SingleGroupReportService implements ISingleGroupReportService {

	@Autowired
	private ISingleGroupReportDAO singleGroupReportDAO;

	@Autowired
	private IFilterDAO filterDAO;

	@Autowired
	private SingleGroupReportTemplate singleGroupReportTemplate;

	@Override
	@Transactional
	public PageDTO findPager(BaseReportQueryDTO qdto, int start, int limit) {
		// No query rewriting happens here; each entity is converted to a DTO, and the DTO also
		// gets the name and id of the report's linked filter.
		PageDTO pageDTO = singleGroupReportDAO.findPager(qdto, start, limit);
		List<SingleGroupReport> entitys = pageDTO.getData();
		List<SingleGroupReportDTO> dtos = new ArrayList<SingleGroupReportDTO>(
				entitys.size());
		if (entitys != null && entitys.size() > 0) {
			SingleGroupReportDTO dto = null;
			for (SingleGroupReport report : entitys) {
				dto = new SingleGroupReportDTO();
				SingleGroupReportDTO.entity2dto(report, dto);
				// Reports without a custom filter leave the filter name and number unset on the
				// DTO.
				if (report.getCustomFilter() != null) {
					dto.setCustomFilterName(report.getCustomFilter()
							.getFilterName());
					dto.setCustomFilterNo(report.getCustomFilter().getFilterId());
				}
				dtos.add(dto);
			}
			pageDTO.setData(dtos);
		}
		return pageDTO;
	}

	@Override
	@Transactional
	public void save(SingleGroupReportDTO dto) {
		SingleGroupReport report = new SingleGroupReport();
		SingleGroupReportDTO.dto2entity(dto, report);
		// A filter is linked only when an id is given and found; an unknown id leaves the new
		// report without a filter and raises nothing.
		if (dto.getCustomFilterNo() != null) {
			CustomFilter customFilter = filterDAO.findById(dto
					.getCustomFilterNo());
			if (customFilter != null) {
				report.setCustomFilter(customFilter);
			}
		}
		singleGroupReportDAO.save(report);
		// The generated report id is copied back after save.
		dto.setReportId(report.getReportId());
	}

	@Override
	@Transactional
	public void merge(SingleGroupReportDTO dto) {
		if (dto.getReportId() != null) {
			SingleGroupReport report = singleGroupReportDAO.findById(dto
					.getReportId());
			SingleGroupReportDTO.dto2entity(dto, report);
			// Unlike save, a missing or unknown customFilterNo clears any existing link, so an
			// update without a filter number removes the report's filter.
			if (dto.getCustomFilterNo() != null) {
				CustomFilter customFilter = filterDAO.findById(dto
						.getCustomFilterNo());
				if (customFilter != null) {
					report.setCustomFilter(customFilter);
				} else {
					report.setCustomFilter(null);
				}
			} else {
				report.setCustomFilter(null);
			}
			singleGroupReportDAO.merge(report);
		}

	}

	@Override
	@Transactional
	public void delete(Long[] ids) {
		// Only the report rows are deleted by id; linked filters are not touched here.
		singleGroupReportDAO.deleteByIds(ids);
	}

	/**
	 * Runs the grouped count query over the report's stored entity class, group field, count field
	 * and count type, then renders it with the template. Any failure, including an entity class
	 * name that cannot be loaded, is printed and thrown as ERROR_NO_DATA_FOR_REPORT.
	 */
	@Override
	@Transactional
	public String showReport(Long reportId, Map<Long, String> selfExpressions) {

		try {
			SingleGroupReport report = singleGroupReportDAO.findById(reportId);
			// The stored filter is merged, and the returned instance is what the query receives;
			// when the report has no filter, null is passed instead.
			CustomFilter oldFilter = report.getCustomFilter();
			CustomFilter newFilter = null;
			if (oldFilter != null) {
				 newFilter = filterDAO.merge(oldFilter);
			}

			// The entity class name stored on the report is loaded by Class.forName, and the group
			// field, count field and count type are passed through as stored.
			List data = singleGroupReportDAO.findGroupStats(newFilter,
					selfExpressions, Class.forName(report.getEntityClass()),
					report.getXgroupField(), report.getXcountField(),
					report.getXcountType());
			return singleGroupReportTemplate.build(data, report);
		} catch (Exception e) {
			e.printStackTrace();
			throw new ApplicationException("ERROR_NO_DATA_FOR_REPORT", e);
		}
	}

}
