/*
 * Contract for KPI reports: paged listing, save, update, delete by ids, and showReport, which
 * renders one report using custom expressions keyed by id.
 */
package com.lantavio.common.report.service;

import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.dto.KPIReportDTO;

import java.util.Map;

public interface IKPIReportService {
  PageDTO findPager(BaseReportQueryDTO qdto, int start, int limit);

  void save(KPIReportDTO dto);

  void merge(KPIReportDTO dto);

  void delete(Long[] ids);

  String showReport(Long reportId, Map<Long, String> selfExpressions);
}
