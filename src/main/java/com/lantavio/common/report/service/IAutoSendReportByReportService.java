/*
 * Contract for sending a single report chosen by its id.
 */
package com.lantavio.common.report.service;

public interface IAutoSendReportByReportService {
  public void sendReport(Long reportId);
}
