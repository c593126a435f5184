/*
 * Struts2 action for single-group reports that passes bound request DTOs to
 * ISingleGroupReportService, which Spring injects. findPager pages the report list using sidx and
 * sord sorting, and save, merge and delete act on the bound DTO or the selected ids. show turns
 * the submitted custom filter into a map from expression id to value and lets the service render
 * reportId as HTML into htmlCode, which the "show" result displays.
 */
package com.lantavio.common.report.action;

import com.opensymphony.xwork2.ActionSupport;
import com.lantavio.common.config.customfilter.dto.CustomExpressionDTO;
import com.lantavio.common.config.customfilter.dto.CustomFilterDTO;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.exception.ApplicationException;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.dto.SingleGroupReportDTO;
import com.lantavio.common.report.service.ISingleGroupReportService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;

/**
 *功能说明：分组报表模块Action类
 */

public class SingleGroupReportAction extends ActionSupport {
	
	@Autowired
	private ISingleGroupReportService singleGroupReportService;

	private SingleGroupReportDTO singleGroupReportDTO = new SingleGroupReportDTO();
	private BaseReportQueryDTO baseReportQueryDTO = new BaseReportQueryDTO();
	private PageDTO pageDTO = new PageDTO();
	private int page = 1;
	private int rows = 10;
	private Long[] reportIds;
	private Long reportId;
	private String htmlCode;
	/**
	 * Unlike the other DTO fields it starts as null and is only set when the request carries
	 * filter values, so show checks it before use.
	 */
	private CustomFilterDTO customFilterDTO;
	
	private String sord;
	private String sidx;
	
	
	public SingleGroupReportDTO getSingleGroupReportDTO() {
		return singleGroupReportDTO;
	}
	public void setSingleGroupReportDTO(SingleGroupReportDTO singleGroupReportDTO) {
		this.singleGroupReportDTO = singleGroupReportDTO;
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
	public CustomFilterDTO getCustomFilterDTO() {
		return customFilterDTO;
	}
	public void setCustomFilterDTO(CustomFilterDTO customFilterDTO) {
		this.customFilterDTO = customFilterDTO;
	}
	public String findPager(){
		baseReportQueryDTO.setSidx(sidx);
		baseReportQueryDTO.setSord(sord);
		// Same offset rule as the other list actions: page 2 with 10 rows starts at row 10.
		int start = (page-1)*rows;
		pageDTO = singleGroupReportService.findPager(baseReportQueryDTO, start, rows);
		pageDTO.setPage(page);
		pageDTO.setRows(rows);
		return SUCCESS;
	}
	
	public String save(){
		singleGroupReportService.save(singleGroupReportDTO);
		return SUCCESS;
	}
	
	public String merge(){
		singleGroupReportService.merge(singleGroupReportDTO);
		return SUCCESS;
	}
	
	
	/**
	 * delete the selected reports
	 */
	public String delete(){
		singleGroupReportService.delete(reportIds);
		return SUCCESS;
	}
	
	public String show(){
		try{
			//自定义过滤条件：表达式ID -> 属性值
			Map<Long, String> selfExpressions = null;
			if(customFilterDTO != null && customFilterDTO.getExpressions() != null
					&& customFilterDTO.getExpressions().size() > 0){
				selfExpressions = new HashMap<Long, String>();
				List<CustomExpressionDTO> ce = customFilterDTO.getExpressions();
				for(CustomExpressionDTO dto:ce){
					// If two expressions share an expId, HashMap.put keeps the value of the later
					// one.
					selfExpressions.put(dto.getExpId(), dto.getPropValue());
				}
			}
			htmlCode = singleGroupReportService.showReport(reportId, selfExpressions);
			return "show";
		}catch(Exception ex){
			// Any exception from building the map or from showReport becomes this
			// ApplicationException, which carries only the error code.
			throw new ApplicationException("ERROR_REPORT_GENERATE_ERROR");
		}
	}
}
