package com.lantavio.common.report.service;

import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.dto.MutilGroupReportDTO;

import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * 多字段分组报表服务接口
 * 
 *
 */
public interface IMutilGroupReportService {
  /**
   * 分页查询，返回该页的集合和满足条件的记录总数
   * 
   * @param qdto
   *          查询条件封装
   * @param start
   *          首记录索引
   * @param limit
   *          每页记录数
   * @return PageDTO 查询结果
   */
  PageDTO findPager(BaseReportQueryDTO qdto, int start, int limit);

  /**
   * 添加一个报表
   * 
   * @param dto
   */
  @Transactional
  void save(MutilGroupReportDTO dto);

  /**
   * 修改一个报表
   * 
   * @param dto
   */
  @Transactional
  void merge(MutilGroupReportDTO dto);

  /**
   * 删除一个或一批报表
   * 
   * @param ids
   */
  @Transactional
  void delete(Long[] ids);

  /**
   * 配置好报表后，进行显示或发送邮件
   * 
   * @param reportId
   * @param selfExpressions
   *          自定义公式 fieldId -> expression
   * @return 报表内容
   */
  @Transactional
  String showReport(Long reportId, Map<Long, String> selfExpressions);
}
