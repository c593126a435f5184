/*
 * Struts action for crosstab reports that forwards each request to the injected
 * ICrosstabReportService. Setters take the request inputs first, and then one action method runs
 * against them. findPager copies the sort fields into the query DTO, turns page and rows into a
 * row offset, and stamps page and rows back onto the returned page. save, merge and delete pass
 * the DTO or the id array straight through. show turns the optional custom filter into a map keyed
 * by expression id and stores the rendered HTML in htmlCode for the "show" result.
 */
package com.lantavio.common.report.action;

import com.opensymphony.xwork2.ActionSupport;
import com.lantavio.common.config.customfilter.dto.CustomExpressionDTO;
import com.lantavio.common.config.customfilter.dto.CustomFilterDTO;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.exception.ApplicationException;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.dto.CrosstabReportDTO;
import com.lantavio.common.report.service.ICrosstabReportService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 交叉报表相关函数
 * @ClassName: CrosstabReportAction 
 */
@SuppressWarnings("serial")
public class CrosstabReportAction extends ActionSupport {
	/**
	 * Spring injects this; every action method below delegates to it.
	 */
	@Autowired
	private ICrosstabReportService crosstabReportService;
	/**
	 * These three are created up front so findPager can call setters on baseReportQueryDTO even
	 * when the request sent no query fields.
	 */
	private CrosstabReportDTO crosstabReportDTO = new CrosstabReportDTO();
	private BaseReportQueryDTO baseReportQueryDTO = new BaseReportQueryDTO();
	private PageDTO pageDTO = new PageDTO();
	/**
	 * With the defaults of page 1 and 10 rows, a request with no paging fields reads rows 0 to 9.
	 */
	private int page = 1;
	private int rows = 10;
	private Long[] reportIds;
	private Long reportId;
	private String htmlCode;
	// 排序方式
	private String sord;
	// 排序列名
	private String sidx;
	private CustomFilterDTO customFilterDTO;
	/**
	 * @return the customFilterDTO
	 */
	public CustomFilterDTO getCustomFilterDTO() {
		return customFilterDTO;
	}
	/**
	 * @param customFilterDTO the customFilterDTO to set
	 */
	public void setCustomFilterDTO(CustomFilterDTO customFilterDTO) {
		this.customFilterDTO = customFilterDTO;
	}
	public CrosstabReportDTO getCrosstabReportDTO() {
		return crosstabReportDTO;
	}
	public void setCrosstabReportDTO(CrosstabReportDTO crosstabReportDTO) {
		this.crosstabReportDTO = crosstabReportDTO;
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
		// Worked example: page 3 with rows 10 gives start 20. A page of 0 gives -10, which goes to
		// the service unchanged.
		int start = (page - 1) * rows;
		// The service result replaces pageDTO entirely, so page and rows must be set again after
		// this call.
		pageDTO = crosstabReportService.findPager(baseReportQueryDTO, start, rows);
		pageDTO.setPage(page);
		pageDTO.setRows(rows);
		return SUCCESS;
	}

	public String save() {
		
		crosstabReportService.save(crosstabReportDTO);
		return SUCCESS;
	}
	
	
	public String merge(){
		crosstabReportService.merge(crosstabReportDTO);
		return SUCCESS;
	}
	
	public String delete(){
		crosstabReportService.delete(reportIds);		
		return SUCCESS;
	}

	
	public String show() {
		try {
		
			Map<Long,String> selfExpressions = null;
			// selfExpressions stays null, not an empty map, when there is no filter or its
			// expression list is empty.
			if(customFilterDTO != null && customFilterDTO.getExpressions() != null && customFilterDTO.getExpressions().size() >0)
			{
				selfExpressions = new HashMap<Long,String>();
				List<CustomExpressionDTO> ce = customFilterDTO.getExpressions();
				for(CustomExpressionDTO dto : ce)
				{
						// If two expressions share an expId, the later value overwrites the
						// earlier one.
						selfExpressions.put(dto.getExpId(), dto.getPropValue());
				}
			}
			this.htmlCode = crosstabReportService.showReport(reportId,selfExpressions);
		} catch (Exception ex) {
			throw new ApplicationException("ERROR_REPORT_GENERATE_ERROR");
		}
		// Returns "show" rather than SUCCESS, so its result mapping is separate from the other
		// actions.
		return "show";
	}

	
}
