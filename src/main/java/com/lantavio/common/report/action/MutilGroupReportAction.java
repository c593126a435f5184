/*
 * Serves list, save, merge, delete and display requests for multi-dimension grouped bar chart
 * report definitions. Struts fills request values such as page, rows, sidx, sord, reportIds,
 * reportId and customFilterDTO through the setters before an action method runs. Each method
 * copies those values into DTOs, hands them to IMutilGroupReportService, and writes any result
 * back to a field (pageDTO, htmlCode) for the view. findPager, save, merge and delete return
 * SUCCESS, while show returns "show" with the rendered HTML in htmlCode.
 */
package com.lantavio.common.report.action;

import com.opensymphony.xwork2.ActionSupport;
import com.lantavio.common.config.customfilter.dto.CustomExpressionDTO;
import com.lantavio.common.config.customfilter.dto.CustomFilterDTO;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.exception.ApplicationException;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.dto.MutilGroupReportDTO;
import com.lantavio.common.report.service.IMutilGroupReportService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 多维度分组的柱形图设置的Action
 */
public class MutilGroupReportAction extends ActionSupport {

	/**
	 * Injected by Spring, and every action method delegates to it, so it must be set before any of
	 * them is called.
	 */
	@Autowired
	private IMutilGroupReportService mutilGroupReportService;
	private MutilGroupReportDTO mutilGroupReportDTO = new MutilGroupReportDTO();
	private BaseReportQueryDTO baseReportQueryDTO = new BaseReportQueryDTO();
	private PageDTO pageDTO = new PageDTO();
	private int page = 1;
	private int rows = 10;
	// 用于删除的报表ID数组
	private Long[] reportIds;
	private Long reportId;
	private String htmlCode;
	// 排序方向
	private String sord;
	// 排序字段
	private String sidx;
	
	//过滤器
	private CustomFilterDTO customFilterDTO;

	public CustomFilterDTO getCustomFilterDTO() {
		return customFilterDTO;
	}

	public void setCustomFilterDTO(CustomFilterDTO customFilterDTO) {
		this.customFilterDTO = customFilterDTO;
	}

	public MutilGroupReportDTO getMutilGroupReportDTO() {
		return mutilGroupReportDTO;
	}

	public void setMutilGroupReportDTO(MutilGroupReportDTO mutilGroupReportDTO) {
		this.mutilGroupReportDTO = mutilGroupReportDTO;
	}

	public BaseReportQueryDTO getBaseReportQueryDTO() {
		return baseReportQueryDTO;
	}

	public void setBaseReportQueryDTO(BaseReportQueryDTO baseReportQueryDTO) {
		this.baseReportQueryDTO = baseReportQueryDTO;
	}

	public PageDTO getPageDTO() {
		return pageDTO;
	}

	public void setPageDTO(PageDTO pageDTO) {
		this.pageDTO = pageDTO;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getRows() {
		return rows;
	}

	public void setRows(int rows) {
		this.rows = rows;
	}

	public Long[] getReportIds() {
		return reportIds;
	}

	public void setReportIds(Long[] reportIds) {
		this.reportIds = reportIds;
	}

	public Long getReportId() {
		return reportId;
	}

	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}

	public String getHtmlCode() {
		return htmlCode;
	}

	public void setHtmlCode(String htmlCode) {
		this.htmlCode = htmlCode;
	}

	public String getSord() {
		return sord;
	}

	public void setSord(String sord) {
		this.sord = sord;
	}

	public String getSidx() {
		return sidx;
	}

	public void setSidx(String sidx) {
		this.sidx = sidx;
	}

	public String findPager() {
		baseReportQueryDTO.setSidx(sidx);
		baseReportQueryDTO.setSord(sord);
		// Pages are counted from 1, so the zero-based row offset is (page - 1) * rows: page 3 with
		// 10 rows gives start 20.
		int start = (page - 1) * rows;
		pageDTO = mutilGroupReportService
				.findPager(baseReportQueryDTO, start, rows);

		// The service's PageDTO replaces the field, so the requested page and rows are written
		// onto that new object for the grid.
		pageDTO.setPage(page);
		pageDTO.setRows(rows);
		return SUCCESS;
	}

	public String save() {
		mutilGroupReportService.save(mutilGroupReportDTO);
		return SUCCESS;
	}

	public String merge() {
		mutilGroupReportService.merge(mutilGroupReportDTO);
		return SUCCESS;
	}

	public String delete() {
		mutilGroupReportService.delete(reportIds);
		return SUCCESS;
	}

	public String show() {
		try{
			//传入自定义的表达式
			Map<Long,String> selfExpressions=null;			
			// Only a filter with at least one expression produces a map; otherwise null is passed
			// and the service receives no custom expressions.
			if(customFilterDTO!=null&&customFilterDTO.getExpressions()!=null&&customFilterDTO.getExpressions().size()>0){
				selfExpressions=new HashMap<Long,String>();
				List<CustomExpressionDTO> ce=customFilterDTO.getExpressions();
				for(CustomExpressionDTO dto:ce){
					// Keyed by expression id, so a repeated id keeps the value that comes last in
					// the list.
					selfExpressions.put(dto.getExpId(), dto.getPropValue());
				}
			}					
			htmlCode = mutilGroupReportService.showReport(reportId,selfExpressions);
			return "show";
		}catch(Exception ex){
			throw new ApplicationException("ERROR_REPORT_GENERATE_ERROR");
		}
	}
	
}
