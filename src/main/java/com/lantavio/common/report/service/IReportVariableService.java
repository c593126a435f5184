/*
 * Contract for report variables: paged listing, save, update, and deletion of a batch of ids
 * scoped to one report id.
 */
package com.lantavio.common.report.service;

import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.ReportVariableDTO;
import com.lantavio.common.report.dto.ReportVariableQueryDTO;

public interface IReportVariableService {
  PageDTO findPager(ReportVariableQueryDTO queryDTO, int start, int limit);

  void save(ReportVariableDTO dto);

  void merge(ReportVariableDTO dto);

  void delete(Long[] ids, Long reportId);
}
