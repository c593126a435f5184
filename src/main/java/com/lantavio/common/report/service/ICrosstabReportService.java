/*
 * Contract for crosstab reports: paged listing, save, update, delete by ids, and rendering one
 * report into a string using custom expressions keyed by id.
 */
package com.lantavio.common.report.service;

import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.dto.CrosstabReportDTO;

import java.util.Map;

public interface ICrosstabReportService {
  PageDTO findPager(BaseReportQueryDTO qdto, int start, int limit);

  void save(CrosstabReportDTO dto);

  void merge(CrosstabReportDTO dto);

  void delete(Long[] ids);

  String showReport(Long reportId, Map<Long, String> selfExpressions);
}
