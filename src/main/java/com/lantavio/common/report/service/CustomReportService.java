/*
 * Manages custom report definitions built from a .jrxml template. It lists them a page at a time,
 * adding the scheduled task linked to each one. Saving copies the uploaded template into the
 * upload folder and reads its parameters from that copy. It also updates report fields and the
 * schedule, and reads or edits a report's parameters. Any report tied to a scheduled task must
 * have a default value for every parameter: save checks the parameters just parsed, while merge
 * checks the stored ones.
 */
package com.lantavio.common.report.service;

import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.exception.ApplicationException;
import com.lantavio.common.report.dao.ICustomReportDAO;
import com.lantavio.common.report.dao.ICustomReportParamsDAO;
import com.lantavio.common.report.dto.CustomReportDTO;
import com.lantavio.common.report.dto.CustomReportParamsDTO;
import com.lantavio.common.report.dto.CustomReportQueryDTO;
import com.lantavio.common.report.entity.CustomReport;
import com.lantavio.common.report.entity.CustomReportParams;
import com.lantavio.common.report.utils.JRParameterHelper;
import com.lantavio.common.scheduledTask.dao.IScheduledTaskDAO;
import com.lantavio.common.scheduledTask.entity.ScheduledTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service for Custom Report
 * 
 */
public class CustomReportService implements ICustomReportService {
  @Autowired
  private ICustomReportDAO customReportDAO;
  @Autowired
  private JRParameterHelper jrparameterHelper;
  @Autowired
  private ICustomReportParamsDAO customReportParamsDAO;
  @Autowired
  private IScheduledTaskDAO scheduledTaskDAO;

  /**
   * Reads the whole source into memory as UTF-8 characters, then writes them to dst as UTF-8,
   * overwriting it. Any failure becomes ERROR_REPORT_GENERATE_ERROR, so save stops before it
   * parses a file that may be missing or partial.
   */
  private static void copy(File src, File dst) {
    try (InputStreamReader in = new InputStreamReader(new FileInputStream(src), "UTF-8")) {
      StringBuffer sb = new StringBuffer();
      int ch;
      while ((ch = in.read()) != -1) {
        sb.append((char) ch);
      }
      // The writer opens only after the source has been read to the end.
      try (OutputStreamWriter out = new OutputStreamWriter(new FileOutputStream(dst), "UTF-8")) {
        out.write(sb.toString());
        out.flush();
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new ApplicationException("ERROR_REPORT_GENERATE_ERROR", e);
    }
  }

  @Override
  @Transactional
  public PageDTO findPager(CustomReportQueryDTO queryDTO, String sidx, String sord, int start, int limit) {
    PageDTO pageDTO = customReportDAO.findPager(queryDTO, sidx, sord, start, limit);
    List<CustomReport> entities = pageDTO.getData();
    List<CustomReportDTO> dtos = new ArrayList<CustomReportDTO>(entities.size());

    for (CustomReport entity : entities) {
      CustomReportDTO dto = new CustomReportDTO();
      CustomReportDTO.entity2dto(entity, dto);
      // This is one extra lookup per row on the page; rows with no task keep a null
      // scheduledTaskId.
      ScheduledTask task = scheduledTaskDAO.findUniqueBy("reportId", entity.getReportId());
      if (task != null) {
        dto.setScheduledTaskId(task.getScheduledTaskId());
      }
      dtos.add(dto);
    }

    pageDTO.setData(dtos);
    return pageDTO;
  }

  @Override
  @Transactional
  public Long save(CustomReportDTO dto, String uploadPath) {
    CustomReport entity = new CustomReport();
    CustomReportDTO.dto2entity(dto, entity);
    // The millisecond timestamp gives a name such as Report_<millis>.jrxml. Only this bare name is
    // stored on the entity. uploadPath is joined without a separator, so it must already end with
    // one.
    String outputFileName = "Report_" + new Date().getTime() + ".jrxml";
    File inputJrxmlFile = new File(dto.getReportUrl());
    File outputJrxmlFile = new File(uploadPath + outputFileName);
    copy(inputJrxmlFile, outputJrxmlFile);
    entity.setReportUrl(outputFileName);
    // Parameters are parsed from the copied file, not from the path the DTO supplied.
    List<CustomReportParams> params = jrparameterHelper.getReportParams(uploadPath + outputFileName);
    // A scheduled report has no user to fill in values, so every parameter needs a default. The
    // exception rolls back the transaction, but the file already copied stays on disk.
    if (dto.getScheduledTaskId() != null) {
      entity.setScheduledTask(scheduledTaskDAO.findById(dto.getScheduledTaskId()));
      for (CustomReportParams cu : params) {
        if (cu.getParamDefaultValue() == null) {
          throw new ApplicationException("ERROR_CUSTOMREPORT_PARAM");
        }
      }
    }
    else {
      entity.setScheduledTask(null);
    }

    // Keeps the objects that merge returns rather than the parsed ones, so the report references
    // the persisted parameter instances.
    List<CustomReportParams> saved = new ArrayList<CustomReportParams>(params.size());
    for (CustomReportParams cp : params) {
      saved.add(customReportParamsDAO.merge(cp));
    }
    entity.setReportParams(saved);

    customReportDAO.save(entity);
    // The id is read back after save, when it has been assigned.
    return entity.getReportId();
  }

  @Override
  @Transactional
  public void delete(Long[] ids) {
    customReportDAO.deleteByIds(ids);
  }

  @Override
  @Transactional
  public void merge(CustomReportDTO dto) {
    // Only an existing report is updated, and its reportUrl and parameter list are left as they
    // are. Without an id the call throws with an empty message key.
    if (dto.getReportId() != null) {
      CustomReport entity = customReportDAO.findById(dto.getReportId());
      entity.setReportName(dto.getReportName());
      entity.setDbType(dto.getDbType());
      entity.setAutoSend(dto.getAutoSend());
      entity.setSendToEmail(dto.getSendToEmail());
      entity.setReportModule(dto.getReportModule());
      entity.setReportBoolean(dto.getReportBoolean());

      if (dto.getScheduledTaskId() != null) {
        entity.setScheduledTask(scheduledTaskDAO.findById(dto.getScheduledTaskId()));
        // These are the stored parameters, so their defaults must be filled in through
        // mergeAllParams before a schedule can be attached.
        for (CustomReportParams cu : entity.getReportParams()) {
          if (cu.getParamDefaultValue() == null) {
            throw new ApplicationException("ERROR_CUSTOMREPORT_PARAMS");
          }
        }
      }
      else {
        entity.setScheduledTask(null);
      }

      customReportDAO.merge(entity);
    }
    else {
      throw new ApplicationException("");
    }
  }

  @Override
  @Transactional
  public List<CustomReportParamsDTO> findParamsByReportId(Long reportId) {

    CustomReport entity = customReportDAO.findById(reportId);
    List<CustomReportParams> params = entity.getReportParams();
    // A report with no parameters, or a null list, yields null rather than an empty list.
    if (params != null && params.size() > 0) {

      CustomReportParamsDTO dto;
      List<CustomReportParamsDTO> paramDTOS = new ArrayList<CustomReportParamsDTO>();
      for (CustomReportParams param : params) {
        dto = new CustomReportParamsDTO();
        CustomReportParamsDTO.entity2dto(param, dto);
        paramDTOS.add(dto);
      }
      return paramDTOS;
    }
    // Callers must handle a null result.
    return null;

  }

  @Override
  @Transactional
  public void mergeAllParams(Map<Long, CustomReportParamsDTO> params) {
    // Each key is a parameter id, and only the alias, value selector and default value are copied
    // from its DTO. A null map does nothing.
    if (params != null) {
      CustomReportParamsDTO dto;
      CustomReportParams param;
      Set<Long> keys = params.keySet();
      for (Long key : keys) {
        param = customReportParamsDAO.findById(key);
        dto = params.get(key);
        param.setParamAlias(dto.getParamAlias());
        param.setValueSelector(dto.getValueSelector());
        param.setParamDefaultValue(dto.getParamDefaultValue());
        customReportParamsDAO.merge(param);
      }
    }
  }

  @Override
  @Transactional
  public CustomReport findById(Long reportId) {
    CustomReport report = customReportDAO.findById(reportId);
    try {
      // touch the lazy collection so it is loaded inside the transaction
      report.getReportParams().size();
    }
    catch (Exception e) {
      // The failure is printed and swallowed, so the report is still returned even if its
      // parameters could not be loaded.
      e.printStackTrace();
    }
    return report;
  }
}
