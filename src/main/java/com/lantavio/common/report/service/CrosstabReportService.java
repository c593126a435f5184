/*
 * Manages crosstab report definitions. It pages them out as DTOs, saves and updates them with an
 * optional custom filter looked up by id, deletes them by id, and renders one as a string through
 * the crosstab template. Every public operation runs in a transaction.
 */
package com.lantavio.common.report.service;

import com.lantavio.common.config.customfilter.dao.IFilterDAO;
import com.lantavio.common.config.customfilter.entity.CustomFilter;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.exception.ApplicationException;
import com.lantavio.common.report.dao.ICrosstabReportDAO;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.dto.CrosstabReportDTO;
import com.lantavio.common.report.dto.CrosstabReportStatDTO;
import com.lantavio.common.report.entity.CrosstabReport;
import com.lantavio.common.report.templates.CrosstabReportTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * @description 定制报表实现类
 * */
public class CrosstabReportService implements ICrosstabReportService {

	@Autowired
	private ICrosstabReportDAO crosstabReportDAO;
	@Autowired
	private IFilterDAO filterDAO;
	@Autowired
	private CrosstabReportTemplate crosstabReportTemplate;
	
	/**
	 * The page's entity list is swapped for DTOs carrying the filter's name and id, but only when
	 * the page is non-empty; an empty page is returned as the DAO gave it.
	 */
	@Override
	@Transactional
	public PageDTO findPager(BaseReportQueryDTO qdto,int start,int limit) {
		PageDTO pageDTO = crosstabReportDAO.findPager(qdto,start,limit);
		List<CrosstabReport> entitys = pageDTO.getData();
		List<CrosstabReportDTO> dtos = new ArrayList<CrosstabReportDTO>(entitys.size());
		if(entitys != null && entitys.size() > 0){
			for(CrosstabReport report : entitys){
				CrosstabReportDTO dto = new CrosstabReportDTO();
				CrosstabReportDTO.entity2dto(report, dto);
				if(report.getCustomFilter() != null){
					dto.setCustomFilterName(report.getCustomFilter().getFilterName());
					dto.setCustomFilterNo(report.getCustomFilter().getFilterId());
				}
				dtos.add(dto);
			}
			pageDTO.setData(dtos);
		}
		return pageDTO;
	}

	/**
	 * A filter id that finds nothing is ignored and the report is saved without a filter. The
	 * generated id is copied back into the caller's dto.
	 */
	@Override
	@Transactional
	public void save(CrosstabReportDTO dto) {
		CrosstabReport report = new CrosstabReport();
		CrosstabReportDTO.dto2entity(dto, report);
		if(dto.getCustomFilterNo() != null){
			CustomFilter customFilter = this.filterDAO.findById(dto.getCustomFilterNo());
			if(customFilter != null){
				report.setCustomFilter(customFilter);
			}
		}
		crosstabReportDAO.save(report);
		dto.setReportId(report.getReportId());
	}

	/**
	 * A null report id does nothing. The filter is cleared when the dto carries no filter id or
	 * the id finds nothing.
	 */
	@Override
	@Transactional
	public void merge(CrosstabReportDTO dto) {
		if(dto.getReportId() != null){
			CrosstabReport report = crosstabReportDAO.findById(dto.getReportId());
			CrosstabReportDTO.dto2entity(dto, report);
			if(dto.getCustomFilterNo() != null){
				CustomFilter customFilter = this.filterDAO.findById(dto.getCustomFilterNo());
				if(customFilter != null){
					report.setCustomFilter(customFilter);
				}else{
					report.setCustomFilter(null);
				}
			}else{
				report.setCustomFilter(null);
			}
			crosstabReportDAO.merge(report);
		}
	}

	@Override
	@Transactional
	public void delete(Long[] ids) {
		crosstabReportDAO.deleteByIds(ids);
	}
	
	
	/**
	 * The report's filter is passed through filterDAO.merge and the returned instance is used for
	 * the query. The entity class is loaded by name. Any failure, including an unknown class or
	 * missing report, is replaced by ApplicationException "ERROR_NO_DATA_FOR_REPORT".
	 */
	@Override
	@Transactional
	public String showReport(Long reportId,Map<Long,String> selfExpressions) {
		try {
			CrosstabReport report = crosstabReportDAO.findById(reportId);
			CustomFilter oldFilter = report.getCustomFilter();
			CustomFilter newFilter = null;
			if(oldFilter != null){
				newFilter = filterDAO.merge(oldFilter);
			}
			List<CrosstabReportStatDTO> data = crosstabReportDAO.findCrosstabReportStats(newFilter, selfExpressions,Class.forName(report.getEntityClass()),report);
			return crosstabReportTemplate.build(data,report);
		} catch (Exception e) {
			throw new ApplicationException("ERROR_NO_DATA_FOR_REPORT");
		}
	}
	
	
}
