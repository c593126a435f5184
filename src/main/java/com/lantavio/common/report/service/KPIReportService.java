/*
 * Manages KPI report definitions and renders them. Listing adds the custom filter's name and id to
 * each row, and saving attaches an optional filter and the chosen report variables. merge updates
 * fields and the filter, and delete removes reports by id. showReport loads a report and refreshes
 * its filter through filterDAO.merge. It then asks the DAO for statistics over the entity class
 * the report names, orders the variable codes with grouped ones first, and passes rows, codes and
 * report to KPIReportTemplate.
 */
package com.lantavio.common.report.service;

import com.lantavio.common.config.customfilter.dao.IFilterDAO;
import com.lantavio.common.config.customfilter.entity.CustomFilter;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.exception.ApplicationException;
import com.lantavio.common.report.dao.IKPIReportDAO;
import com.lantavio.common.report.dao.ReportVariableDAO;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.dto.KPIReportDTO;
import com.lantavio.common.report.entity.KPIReport;
import com.lantavio.common.report.entity.ReportVariable;
import com.lantavio.common.report.templates.KPIReportTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class KPIReportService implements IKPIReportService {
  @Autowired
  private IKPIReportDAO kpiReportDAO;
  @Autowired
  private IFilterDAO filterDAO;
  @Autowired
  private KPIReportTemplate kpiReportTemplate;
  @Autowired
  private ReportVariableDAO reportVariableDAO;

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
    PageDTO pageDTO = kpiReportDAO.findPager(qdto, start, limit);
    List<KPIReport> entitys = pageDTO.getData();
    List<KPIReportDTO> dtos = new ArrayList<KPIReportDTO>(entitys.size());
    // An empty page is returned with the DAO's own list. Otherwise that list is replaced by the
    // DTOs.
    if (entitys != null && entitys.size() > 0) {
      for (KPIReport report : entitys) {
        KPIReportDTO dto = new KPIReportDTO();
        KPIReportDTO.entity2dto(report, dto);
        if (report.getCustomFilter() != null) {
          dto.setCustomFilterName(report.getCustomFilter().getFilterName());
          dto.setCustomFilterNo(report.getCustomFilter().getFilterId());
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
  public void save(KPIReportDTO dto) {
    KPIReport report = new KPIReport();
    KPIReportDTO.dto2entity(dto, report);
    // An unknown filter id leaves the new report with no filter, and no error is raised.
    if (dto.getCustomFilterNo() != null) {
      CustomFilter customFilter = filterDAO.findById(dto.getCustomFilterNo());
      if (customFilter != null) {
        report.setCustomFilter(customFilter);
      }
    }

    // 添加报表变量
    if (dto.getVariableIds() != null && dto.getVariableIds().length > 0) {
      ReportVariable vb;
      List<ReportVariable> vars = new ArrayList<ReportVariable>(dto.getVariableIds().length);
      // Each listed variable is marked "Yes" as related and attached in the order of the given
      // ids.
      for (Long id : dto.getVariableIds()) {
        // 标记该变量已被引用
        vb = reportVariableDAO.findById(id);
        vb.setIsRelated("Yes");
        vars.add(vb);
      }
      report.setReportVariables(vars);
    }

    kpiReportDAO.save(report);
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
  public void merge(KPIReportDTO dto) {
    if (dto.getReportId() != null) {
      KPIReport report = kpiReportDAO.findById(dto.getReportId());
      KPIReportDTO.dto2entity(dto, report);
      // Unlike save, a missing or unknown filter id clears any filter the report already had.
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

      kpiReportDAO.merge(report);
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
    kpiReportDAO.deleteByIds(ids);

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
      KPIReport report = kpiReportDAO.findById(reportId);
      CustomFilter oldFilter = report.getCustomFilter();
      CustomFilter newFilter = null;
      if (oldFilter != null) {
        // 重新获取最新的一个filter
        newFilter = filterDAO.merge(oldFilter);
      }
      // The entity class is loaded by name. An unknown name throws here and ends in the catch
      // below.
      List<Object[]> data = kpiReportDAO
          .findKPIStats(newFilter, selfExpressions, Class.forName(report.getEntityClass()), report);

      // 搜集表头字段名，分组变量在前
      List<String> varNamesList = new ArrayList<String>();
      // Two passes set the column order. For example, variables A (grouped), B and C (grouped)
      // give [A, C, B].
      for (ReportVariable vb : report.getReportVariables()) {
        if (vb.getIsGrouped()) {
          varNamesList.add(vb.getVariableCode());
        }
      }
      for (ReportVariable vb : report.getReportVariables()) {
        if (!vb.getIsGrouped()) {
          varNamesList.add(vb.getVariableCode());
        }
      }
      String[] varNames = new String[varNamesList.size()];
      varNamesList.toArray(varNames);
      return kpiReportTemplate.build(data, varNames, report);
    }
    catch (Exception e) {
      // Every failure, whether the report is missing, the class is unknown, the query fails or the
      // template fails, becomes this key, and the cause is not attached.
      throw new ApplicationException("ERROR_NO_DATA_FOR_REPORT");
    }
  }

}
