/*
 * Handles list, save, merge and delete requests for the data rows behind a multi-dimension grouped
 * bar chart, delegating each one to IMutilGroupStisticService. Struts fills the paging, sort, id
 * and DTO fields through the setters before a method runs. findPager replaces pageDTO with the
 * service result for the view, and every method returns SUCCESS.
 */
package com.lantavio.common.report.action;

import com.opensymphony.xwork2.ActionSupport;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.MutilGroupStisticDTO;
import com.lantavio.common.report.dto.MutilGroupStisticQueryDTO;
import com.lantavio.common.report.service.IMutilGroupStisticService;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 多维度分组的柱形图设置数据的Action
 */
public class MutilGroupStisticAction extends ActionSupport {

	/**
	 * Spring-injected service used by all four action methods.
	 */
	@Autowired
	private IMutilGroupStisticService mutilGroupStisticService;
	private MutilGroupStisticDTO mutilGroupStisticDTO = new MutilGroupStisticDTO();
	private MutilGroupStisticQueryDTO mutilGroupStisticQueryDTO = new MutilGroupStisticQueryDTO();
	private PageDTO pageDTO = new PageDTO();
	private int page = 1;
	private int rows = 10;
	// 排序方向
	private String sord;
	// 排序字段
	private String sidx;
	private Long[] sids;
	private Long reportId;

	public MutilGroupStisticDTO getMutilGroupStisticDTO() {
		return mutilGroupStisticDTO;
	}

	public void setMutilGroupStisticDTO(
			MutilGroupStisticDTO mutilGroupStisticDTO) {
		this.mutilGroupStisticDTO = mutilGroupStisticDTO;
	}

	public MutilGroupStisticQueryDTO getMutilGroupStisticQueryDTO() {
		return mutilGroupStisticQueryDTO;
	}

	public void setMutilGroupStisticQueryDTO(
			MutilGroupStisticQueryDTO mutilGroupStisticQueryDTO) {
		this.mutilGroupStisticQueryDTO = mutilGroupStisticQueryDTO;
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

	public Long[] getSids() {
		return sids;
	}

	public void setSids(Long[] sids) {
		this.sids = sids;
	}

	public Long getReportId() {
		return reportId;
	}

	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}

	public String findPager() {
		mutilGroupStisticQueryDTO.setSidx(sidx);
		mutilGroupStisticQueryDTO.setSord(sord);
		// Pages are counted from 1: page 2 with 10 rows skips 10 rows, so the service gets start
		// 10 and a limit of rows.
		int start = (page - 1) * rows;
		pageDTO = mutilGroupStisticService.findPager(mutilGroupStisticQueryDTO,
				start, rows);

		// The service returns a fresh PageDTO, so the requested page and row count are written
		// onto it afterwards.
		pageDTO.setPage(page);
		pageDTO.setRows(rows);
		return SUCCESS;
	}

	public String save() {
		mutilGroupStisticService.save(mutilGroupStisticDTO);
		return SUCCESS;
	}

	public String merge() {
		mutilGroupStisticService.merge(mutilGroupStisticDTO);
		return SUCCESS;
	}

	public String delete() {
		// Both the selected ids and the report id are passed, so reportId must be bound together
		// with sids for a delete.
		mutilGroupStisticService.delete(sids, reportId);
		return SUCCESS;
	}

}
