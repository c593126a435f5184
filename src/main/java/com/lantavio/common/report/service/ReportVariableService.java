/*
 * Manages the variables of KPI reports: it pages them as DTOs, creates them with an optional link
 * to a report, updates them and deletes them. A report's variables are kept in its variable list.
 * findPager converts that list into the variable-id filter of the query DTO, and save links a
 * newly saved variable by adding it to that list.
 */
package com.lantavio.common.report.service;

import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dao.IKPIReportDAO;
import com.lantavio.common.report.dao.ReportVariableDAO;
import com.lantavio.common.report.dto.ReportVariableDTO;
import com.lantavio.common.report.dto.ReportVariableQueryDTO;
import com.lantavio.common.report.entity.KPIReport;
import com.lantavio.common.report.entity.ReportVariable;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class ReportVariableService implements IReportVariableService {

	@Autowired
	private ReportVariableDAO reportVariableDAO;

	@Autowired
	private IKPIReportDAO kpiReportDAO;

	@Override
	@Transactional
	public PageDTO findPager(ReportVariableQueryDTO qdto, int start, int limit) {
		// Traced cases: reportId -1 sets isRelated to "No", a report holding variable ids 3 and 7
		// sets variableIds to {3, 7}, a report with none sets {-1}, and a null reportId leaves the
		// query unchanged.
		if (qdto != null) {
			if (qdto.getReportId() != null) {
				if (qdto.getReportId() != -1L) {
					KPIReport report = kpiReportDAO.findById(qdto
							.getReportId());
					List<ReportVariable> vbs = report.getReportVariables();
					if (vbs != null && vbs.size() > 0) {
						Long[] variablesIds = new Long[vbs.size()];
						int z = 0;
						for (ReportVariable vb : vbs) {
							variablesIds[z] = vb.getVariableId();
							z += 1;
						}
						qdto.setVariableIds(variablesIds);
					} else {
						qdto.setVariableIds(new Long[] { -1L });
					}
				} else {
					qdto.setIsRelated("No");
				}
			}
		}
		PageDTO pageDTO = reportVariableDAO.findPager(qdto, start, limit);
		// The page's entity list is replaced in place with DTOs, and an empty page keeps the list
		// it came with.
		List<ReportVariable> entitys = pageDTO.getData();
		List<ReportVariableDTO> dtos = new ArrayList<ReportVariableDTO>(
				entitys.size());
		if (entitys != null && entitys.size() > 0) {
			ReportVariableDTO dto = null;
			for (ReportVariable vb : entitys) {
				dto = new ReportVariableDTO();
				ReportVariableDTO.entity2dto(vb, dto);
				dtos.add(dto);
			}
			pageDTO.setData(dtos);
		}
		return pageDTO;
	}

	@Override
	@Transactional
	public void save(ReportVariableDTO dto) {
		ReportVariable vb = new ReportVariable();
		ReportVariableDTO.dto2entity(dto, vb);
		reportVariableDAO.save(vb);
		// The variable id is available only after save, so it is copied back here for the caller.
		dto.setVariableId(vb.getVariableId());
		// With a null reportId, or an id that finds no report, the saved variable gets no link and
		// its isRelated value is not changed here.
		if (dto.getReportId() != null) {
			KPIReport report = kpiReportDAO.findById(dto.getReportId());
			if (report != null) {
				vb.setIsRelated("Yes");
				vb = reportVariableDAO.merge(vb);
				// An existing non-empty list is appended to, while a missing or empty list is
				// replaced by a new one-element list and the report is merged.
				if (report.getReportVariables() != null
						&& report.getReportVariables().size() > 0) {
					report.getReportVariables().add(vb);
				} else {
					List<ReportVariable> reportVariables = new ArrayList<ReportVariable>();
					reportVariables.add(vb);
					report.setReportVariables(reportVariables);
					kpiReportDAO.merge(report);
				}
			}
		}

	}

	@Override
	@Transactional
	public void merge(ReportVariableDTO dto) {
		// A null variableId does nothing; otherwise the stored variable is loaded, overwritten
		// from the DTO and merged.
		if (dto.getVariableId() != null) {
			ReportVariable vb = reportVariableDAO.findById(dto.getVariableId());
			ReportVariableDTO.dto2entity(dto, vb);
			reportVariableDAO.merge(vb);
		}

	}

	@Override
	@Transactional
	public void delete(Long[] ids, Long reportId) {
		// Variables are unlinked from the report before the rows are deleted; with a null or -1
		// reportId, or one of no report, only the rows are deleted.
		if (reportId != null && reportId != -1L) {
			KPIReport report = kpiReportDAO.findById(reportId);
			if (report != null && report.getReportVariables() != null) {
				for (Long id : ids) {
					report.getReportVariables().remove(
							reportVariableDAO.findById(id));
				}
				kpiReportDAO.merge(report);
			}

		}
		reportVariableDAO.deleteByIds(ids);
	}

}
