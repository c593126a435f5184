package com.lantavio.common.report.service;

import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.CustomReportDTO;
import com.lantavio.common.report.dto.CustomReportParamsDTO;
import com.lantavio.common.report.dto.CustomReportQueryDTO;
import com.lantavio.common.report.entity.CustomReport;

import java.util.List;
import java.util.Map;

/**
 * Service for Custom Report
 * 
 */
public interface ICustomReportService {

  /**
   * 按条件分页查询
   * 
   * @param queryDTO
   * @param orderBy
   * @param orderDir
   * @param start
   * @param limit
   * @return
   */
  PageDTO findPager(CustomReportQueryDTO queryDTO, String orderBy, String orderDir, int start, int limit);

  /**
   * save
   * 
   * @param dto
   * @param uploadPath
   */
  Long save(CustomReportDTO dto, String uploadPath);

  /**
   * delete
   * 
   * @param ids
   */
  void delete(Long[] ids);

  /**
   * merge
   * 
   * @param dto
   */
  void merge(CustomReportDTO dto);

  List<CustomReportParamsDTO> findParamsByReportId(Long reportId);

  void mergeAllParams(Map<Long, CustomReportParamsDTO> params);

  CustomReport findById(Long reportId);

}
