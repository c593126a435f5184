package com.lantavio.common.report.service;

import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.dto.SingleGroupReportDTO;

import java.util.Map;

/**
 * 单字段分组报表服务接口
 * 
 *
 */
public interface ISingleGroupReportService {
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
  void save(SingleGroupReportDTO dto);

  /**
   * 修改一个报表
   * 
   * @param dto
   */
  void merge(SingleGroupReportDTO dto);

  /**
   * 删除一个或一批报表
   * 
   * @param ids
   */
  void delete(Long[] ids);

  /**
   * 配置好报表后，进行显示或发送邮件
   * 
   * @param reportId
   * @param selfExpressions
   * @return
   */
  String showReport(Long reportId, Map<Long, String> selfExpressions);
}
