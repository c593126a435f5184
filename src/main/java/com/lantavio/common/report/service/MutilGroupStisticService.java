/*
 * Manages the statistic fields of multi-group reports: it pages them as DTOs, creates them with an
 * optional link to a report, updates them and deletes them. A report's membership lives in its
 * statistic-field list. getStaticsIdsByReport turns that list into an id array, and findPager puts
 * the array on the query DTO before calling the DAO.
 */
package com.lantavio.common.report.service;

import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dao.IMutilGroupReportDAO;
import com.lantavio.common.report.dao.IMutilGroupStisticDAO;
import com.lantavio.common.report.dto.MutilGroupStisticDTO;
import com.lantavio.common.report.dto.MutilGroupStisticQueryDTO;
import com.lantavio.common.report.entity.MutilGroupReport;
import com.lantavio.common.report.entity.MutilGroupStistic;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class MutilGroupStisticService implements IMutilGroupStisticService {

	@Autowired
	private IMutilGroupStisticDAO mutilGroupStisticDAO;

	@Autowired
	private IMutilGroupReportDAO mutilGroupReportDAO;

	@Override
	public Long[] getStaticsIdsByReport(Long reportId) {
		if (reportId != null && reportId != -1L) {
			MutilGroupReport report = mutilGroupReportDAO.findById(reportId);
			List<MutilGroupStistic> stistics = report.getStisticFields();
			if (stistics != null && stistics.size() > 0) {
				Long[] stisticsIds = new Long[stistics.size()];
				int z = 0;
				for (MutilGroupStistic ms : stistics) {
					stisticsIds[z] = ms.getSid();
					z += 1;
				}
				return stisticsIds;
			} else {
				return new Long[] { -1L };
			}
		}
		return null;
	}

	@Override
	@Transactional
	public PageDTO findPager(MutilGroupStisticQueryDTO qdto, int start, int limit) {
		if (qdto != null) {
			if (qdto.getReportId() != null) {
				Long[] staticsIds = getStaticsIdsByReport(qdto.getReportId());
				// A non-null result always has at least one element, so the else branch runs only
				// for reportId -1, which marks the query as asking for unlinked statistics.
				if (staticsIds != null && staticsIds.length > 0) {
					qdto.setSids(staticsIds);
				} else {
					qdto.setIsRelated("No");
				}
			}
		}
		PageDTO pageDTO = mutilGroupStisticDAO.findPager(qdto, start, limit);
		// The page's entity list is replaced with DTOs, and an empty page keeps its original list.
		List<MutilGroupStistic> entitys = pageDTO.getData();
		List<MutilGroupStisticDTO> dtos = new ArrayList<MutilGroupStisticDTO>(
				entitys.size());
		if (entitys != null && entitys.size() > 0) {
			MutilGroupStisticDTO dto = null;
			for (MutilGroupStistic ms : entitys) {
				dto = new MutilGroupStisticDTO();
				MutilGroupStisticDTO.entity2dto(ms, dto);
				dtos.add(dto);
			}
			pageDTO.setData(dtos);
		}
		return pageDTO;
	}

	@Override
	@Transactional
	public void save(MutilGroupStisticDTO dto) {
		MutilGroupStistic ms = new MutilGroupStistic();
		MutilGroupStisticDTO.dto2entity(dto, ms);
		mutilGroupStisticDAO.save(ms);
		// Saving first gives the entity its generated sid, which is copied back to the caller
		// before any report link is made.
		dto.setSid(ms.getSid());
		if (dto.getReportId() != null) {
			MutilGroupReport report = mutilGroupReportDAO.findById(dto
					.getReportId());
			if (report != null) {
				ms.setIsRelated("Yes");
				ms = mutilGroupStisticDAO.merge(ms);
				// When the report already has statistics, the merged entity is appended to that
				// list; only the branch with an empty or missing list builds a new list and merges
				// the report.
				if (report.getStisticFields() != null
						&& report.getStisticFields().size() > 0) {
					report.getStisticFields().add(ms);
				} else {
					List<MutilGroupStistic> stistics = new ArrayList<MutilGroupStistic>();
					stistics.add(ms);
					report.setStisticFields(stistics);
					mutilGroupReportDAO.merge(report);
				}
			}
		} else {
			ms.setIsRelated("No");
			mutilGroupStisticDAO.merge(ms);
		}
	}

	@Override
	@Transactional
	public void merge(MutilGroupStisticDTO dto) {
		if (dto.getSid() != null) {
			MutilGroupStistic ms = mutilGroupStisticDAO.findById(dto.getSid());
			MutilGroupStisticDTO.dto2entity(dto, ms);
			mutilGroupStisticDAO.merge(ms);
		}
	}

	@Override
	@Transactional
	public void delete(Long[] ids, Long reportId) {
		// Statistics are unlinked from the report before their rows are deleted; with a null or -1
		// reportId only the rows are deleted.
		if (reportId != null && reportId != -1L) {
			MutilGroupReport report = mutilGroupReportDAO.findById(reportId);
			for (Long id : ids) {
				report.getStisticFields().remove(
						mutilGroupStisticDAO.findById(id));
			}

			mutilGroupReportDAO.merge(report);

		}
		mutilGroupStisticDAO.deleteByIds(ids);
	}

}
