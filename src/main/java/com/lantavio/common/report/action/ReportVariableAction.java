/*
 * Struts2 action that binds request values for report variables and passes them to
 * IReportVariableService, which Spring injects. findPager turns the 1-based page number into a row
 * offset, asks the service for a page, and stamps page and rows onto the result. save and merge
 * pass the bound reportVariableDTO, and delete passes the selected ids together with their owning
 * report id. Each action returns SUCCESS, so errors only surface as exceptions from the service.
 */
package com.lantavio.common.report.action;

import com.opensymphony.xwork2.ActionSupport;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.ReportVariableDTO;
import com.lantavio.common.report.dto.ReportVariableQueryDTO;
import com.lantavio.common.report.service.IReportVariableService;

import org.springframework.beans.factory.annotation.Autowired;

/**
 *功能说明：报表参数模块Action类
 */

public class ReportVariableAction extends ActionSupport {
	
	@Autowired
	private IReportVariableService reportVariableService;

	private ReportVariableQueryDTO reportVariableQueryDTO = new ReportVariableQueryDTO();
	private PageDTO pageDTO = new PageDTO();
	private int page = 1;
	private int rows = 10;
	private String sord;
	private String sidx;
	
	//要删除的参数ID集
	private Long[] variableIds;
	//要删除的参数所属报表ID
	private Long reportId;
	
	private ReportVariableDTO reportVariableDTO = new ReportVariableDTO();
	
	public ReportVariableQueryDTO getReportVariableQueryDTO() {
		return reportVariableQueryDTO;
	}
	public void setReportVariableQueryDTO(
			ReportVariableQueryDTO reportVariableQueryDTO) {
		this.reportVariableQueryDTO = reportVariableQueryDTO;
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
	public ReportVariableDTO getReportVariableDTO() {
		return reportVariableDTO;
	}
	public void setReportVariableDTO(ReportVariableDTO reportVariableDTO) {
		this.reportVariableDTO = reportVariableDTO;
	}
	public Long[] getVariableIds() {
		return variableIds;
	}
	public void setVariableIds(Long[] variableIds) {
		this.variableIds = variableIds;
	}
	public Long getReportId() {
		return reportId;
	}
	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}

	public String findPager(){
		reportVariableQueryDTO.setSidx(sidx);
		reportVariableQueryDTO.setSord(sord);
		// Converts the 1-based page into a row offset; page 3 with 10 rows gives start 20. A page
		// of 0 or less gives a negative start, which is passed on unchanged.
		int start = (page-1)*rows;
		pageDTO = reportVariableService.findPager(reportVariableQueryDTO, start, rows);
		// The service returns a new PageDTO that replaces the field, so page and rows are set on
		// it afterwards for the view.
		pageDTO.setPage(page);
		pageDTO.setRows(rows);
		return SUCCESS;
	}
	
	public String save(){
		reportVariableService.save(reportVariableDTO);
		return SUCCESS;
	}
	
	public String merge(){
		reportVariableService.merge(reportVariableDTO);
		return SUCCESS;
	}
	
	public String delete(){
		// The ids and the owning report id are forwarded as bound, without any null or empty check
		// in this action.
		reportVariableService.delete(variableIds, reportId);
		return SUCCESS;
	}
}
