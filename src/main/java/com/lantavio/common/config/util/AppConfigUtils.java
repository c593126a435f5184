package com.lantavio.common.config.util;

import com.lantavio.common.report.action.ReportWeekormonths;

import java.io.File;

/**
 * The report folders named in config.properties; a relative folder is taken from the working
 * directory. The folders the reports write into are created here.
 */
public class AppConfigUtils {

	private static final AppConfigUtils INSTANCE = new AppConfigUtils();

	private final String reportPath;
	private final String customReportPath;

	private AppConfigUtils() {
		ReportWeekormonths settings = new ReportWeekormonths();
		reportPath = new File(settings.getProperty("report.path")).getAbsolutePath();
		customReportPath = new File(settings.getProperty("report.customPath")).getAbsolutePath();
		new File(reportPath, "images").mkdirs();
		new File(customReportPath, "temp").mkdirs();
		// CustomReportAction previews write to images/<folder>/, and JasperReports makes only <folder>.
		new File(customReportPath, "images").mkdirs();
	}

	public static AppConfigUtils getInstance() {
		return INSTANCE;
	}

	/**
	 * Folder of the fixed .jrxml reports; chart images go to its images/ folder.
	 */
	public String getReportPath() {
		return reportPath;
	}

	/**
	 * Folder where saved custom reports are copied; the auto-send files go to its temp/ folder.
	 */
	public String getCustomReportPath() {
		return customReportPath;
	}
}
