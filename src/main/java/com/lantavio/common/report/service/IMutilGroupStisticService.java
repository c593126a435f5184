/*
 * Contract for the group statistic fields that multi-group reports use. Every method except
 * getStaticsIdsByReport is marked transactional.
 */
package com.lantavio.common.report.service;

import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.MutilGroupStisticDTO;
import com.lantavio.common.report.dto.MutilGroupStisticQueryDTO;

import org.springframework.transaction.annotation.Transactional;

/**
 * 多字段分组报表组统计服务接口
 *
 */
public interface IMutilGroupStisticService {
  /**
   * Returns the statistic ids linked to the report with the given id.
   */
  Long[] getStaticsIdsByReport(Long id);

  @Transactional
  PageDTO findPager(MutilGroupStisticQueryDTO queryDTO, int start, int limit);

  @Transactional
  void save(MutilGroupStisticDTO dto);

  @Transactional
  void merge(MutilGroupStisticDTO dto);

  @Transactional
  void delete(Long[] ids, Long id);
}
