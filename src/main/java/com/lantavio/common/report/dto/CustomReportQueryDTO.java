package com.lantavio.common.report.dto;

/**
 * Search fields of the custom report list; the list takes none of them yet.
 */
public class CustomReportQueryDTO {
}
