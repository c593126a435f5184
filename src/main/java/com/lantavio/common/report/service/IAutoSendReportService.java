package com.lantavio.common.report.service;

/**
 * Service for Auto-Send Report
 * 
 */
public interface IAutoSendReportService {
  public void sendReport();
}
