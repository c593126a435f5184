/*
 * Manages multi-field group report definitions and renders them. Listing adds the custom filter's
 * name and id to each row, and saving attaches an optional filter and the chosen group statistic
 * fields. merge updates fields and the filter, and delete removes reports by id. showReport loads
 * a report, refreshes its filter through filterDAO.merge, and asks the DAO for grouped statistics
 * using that filter and the custom expressions. The resulting rows go with the report to
 * MutilFieldGroupReportTemplate, which returns the output as a string.
 */
package com.lantavio.common.report.service;

import com.lantavio.common.config.customfilter.dao.IFilterDAO;
import com.lantavio.common.config.customfilter.entity.CustomFilter;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.exception.ApplicationException;
import com.lantavio.common.report.dao.IMutilGroupReportDAO;
import com.lantavio.common.report.dao.IMutilGroupStisticDAO;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.dto.MutilGroupReportDTO;
import com.lantavio.common.report.entity.MutilGroupReport;
import com.lantavio.common.report.entity.MutilGroupStistic;
import com.lantavio.common.report.templates.MutilFieldGroupReportTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * 多字段分组报表服务
 *
 */
public class MutilGroupReportService implements IMutilGroupReportService {
  @Autowired
  private IMutilGroupReportDAO mutilGroupReportDAO;
  @Autowired
  private IMutilGroupStisticDAO mutilGroupStisticDAO;
  @Autowired
  private IFilterDAO filterDAO;
  @Autowired
  private MutilFieldGroupReportTemplate mutilFieldGroupReportTemplate;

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
  @Override
  @Transactional
  public PageDTO findPager(BaseReportQueryDTO qdto, int start, int limit) {
    PageDTO pageDTO = mutilGroupReportDAO.findPager(qdto, start, limit);
    List<MutilGroupReport> entitys = pageDTO.getData();
    List<MutilGroupReportDTO> dtos = new ArrayList<MutilGroupReportDTO>(entitys.size());
    // An empty page keeps the DAO's own list. Otherwise that list is replaced by DTOs carrying the
    // filter name and id.
    if (entitys != null && entitys.size() > 0) {
      for (MutilGroupReport mr : entitys) {
        MutilGroupReportDTO dto = new MutilGroupReportDTO();
        MutilGroupReportDTO.entity2dto(mr, dto);
        if (mr.getCustomFilter() != null) {
          dto.setCustomFilterName(mr.getCustomFilter().getFilterName());
          dto.setCustomFilterNo(mr.getCustomFilter().getFilterId());
        }

        dtos.add(dto);
      }
      pageDTO.setData(dtos);
    }
    return pageDTO;
  }

  /**
   * 添加一个报表
   * 
   * @param dto
   */
  @Override
  @Transactional
  public void save(MutilGroupReportDTO dto) {
    MutilGroupReport report = new MutilGroupReport();
    MutilGroupReportDTO.dto2entity(dto, report);
    // An unknown filter id leaves the new report with no filter, and no error is raised.
    if (dto.getCustomFilterNo() != null) {
      CustomFilter customFilter = filterDAO.findById(dto.getCustomFilterNo());
      if (customFilter != null) {
        report.setCustomFilter(customFilter);
      }
    }

    // 添加组统计字段
    if (dto.getStisticIds() != null && dto.getStisticIds().length > 0) {
      MutilGroupStistic ms;
      List<MutilGroupStistic> stistics = new ArrayList<MutilGroupStistic>(dto.getStisticIds().length);
      for (Long id : dto.getStisticIds()) {
        ms = mutilGroupStisticDAO.findById(id);
        ms.setIsRelated("Yes");
        stistics.add(ms);
      }
      report.setStisticFields(stistics);
    }

    mutilGroupReportDAO.save(report);
    // Copies the generated id back into the caller's DTO.
    dto.setReportId(report.getReportId());
  }

  /**
   * 修改一个报表
   * 
   * @param dto
   */
  @Override
  @Transactional
  public void merge(MutilGroupReportDTO dto) {
    // A DTO without an id is ignored without any error, unlike CustomReportService.merge, which
    // throws.
    if (dto.getReportId() != null) {
      MutilGroupReport report = mutilGroupReportDAO.findById(dto.getReportId());
      MutilGroupReportDTO.dto2entity(dto, report);
      // A missing or unknown filter id clears any filter the report already had.
      if (dto.getCustomFilterNo() != null) {
        CustomFilter customFilter = filterDAO.findById(dto.getCustomFilterNo());
        if (customFilter != null) {
          report.setCustomFilter(customFilter);
        }
        else {
          report.setCustomFilter(null);
        }
      }
      else {
        report.setCustomFilter(null);
      }

      mutilGroupReportDAO.merge(report);
    }

  }

  /**
   * 删除一个或一批报表
   * 
   * @param ids
   */
  @Override
  @Transactional
  public void delete(Long[] ids) {
    mutilGroupReportDAO.deleteByIds(ids);
  }

  /**
   * 配置好报表后，进行显示或发送邮件
   * 
   * @param reportId
   * @param selfExpressions
   * @return
   */
  @Override
  @Transactional
  public String showReport(Long reportId, Map<Long, String> selfExpressions) {
    try {

      MutilGroupReport report = mutilGroupReportDAO.findById(reportId);
      CustomFilter oldFilter = report.getCustomFilter();
      CustomFilter newFilter = null;
      if (oldFilter != null) {
        // 重新获取最新的一个filter
        newFilter = filterDAO.merge(oldFilter);
      }
      // A report with no filter is queried with a null filter.
      List<Object[]> data = mutilGroupReportDAO.findMutilGroupStats(newFilter, selfExpressions, report);
      return mutilFieldGroupReportTemplate.build(data, report);

    }
    catch (Exception e) {
      // Any failure becomes ERROR_NO_DATA_FOR_REPORT. Unlike the KPI service, the cause is kept on
      // the exception.
      e.printStackTrace();
      throw new ApplicationException("ERROR_NO_DATA_FOR_REPORT", e);
    }

  }
}
