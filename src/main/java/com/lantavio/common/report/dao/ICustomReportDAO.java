package com.lantavio.common.report.dao;

import com.lantavio.common.dao.IEntityDAO;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.CustomReportQueryDTO;
import com.lantavio.common.report.entity.CustomReport;

import java.util.List;

public interface ICustomReportDAO extends IEntityDAO<CustomReport> {
	
	/**
	 * 查找发送邮箱包含指定地址的自动发送定制报表实体对象
	 * @return List<CustomReport>
	 */
	public List<CustomReport> findAllAutoSendReport(String emailAddress);
	
	/**
	 * Returns the sendToEmail value of every auto-send report, one entry per report.
	 */
	public List<String> findAllEmail();
	
	/**
	 * 分页查找定制报表
	 * @param queryDTO
	 * @param sidx
	 * @param sord
	 * @param start
	 * @param limit
	 * @return
	 */
	public PageDTO findPager(CustomReportQueryDTO queryDTO, String sidx, String sord,
			int start, int limit);
}
