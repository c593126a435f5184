/*
 * Exports a filled JasperPrint to an HTML string in memory. Any images go to a per-call folder
 * under the configured report path, and the image URIs point to that same folder through a
 * relative path. Before the HTML is returned, the logo placeholder text from
 * BaseTemplates.createTitleComponent is replaced with an img tag.
 */
package com.lantavio.common.report.templates;

import com.lantavio.common.config.util.AppConfigUtils;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;

public class ReportHelper {
	/**
	 * Computed once at class load from the configuration singleton, with "WEB-INF/classes/"
	 * removed from the path.
	 */
	private static final String JASPER_PATH = AppConfigUtils.getInstance().getReportPath()
			.replace("WEB-INF/classes/", "");

	public String getHTMLCodeByJasperPrint(JasperPrint jasperPrint) {
		// The random suffix gives each export its own image folder, so concurrent exports are very
		// unlikely to write into the same directory.
		String folderName = "report_" + Math.random();

		StringBuffer sbuffer = new StringBuffer();
		JRHtmlExporter exporter = new JRHtmlExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, sbuffer);
		exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, "UTF-8");
		exporter.setParameter(JRHtmlExporterParameter.IS_OUTPUT_IMAGES_TO_DIR, Boolean.TRUE);
		String imageDir = "mysql";

		// The URI segment is "mssql" only when the configured path contains that text, and "mysql"
		// otherwise. The URI and IMAGES_DIR_NAME must name the same folder for the images to
		// resolve.
		if (JASPER_PATH.indexOf("mssql") != -1) {
			imageDir = "mssql";
		}
		exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI,
				"../jasper/" + imageDir + "/images/" + folderName + "/");
		exporter.setParameter(JRHtmlExporterParameter.IMAGES_DIR_NAME, JASPER_PATH + "/images/" + folderName + "/");

		try {
			// Export failures are printed, not rethrown; the buffer then lacks a page anchor and
			// the method returns null.
			exporter.exportReport();
		} catch (JRException e) {
			e.printStackTrace();
		}

		// replace the logo placeholder text with the logo image
		if (sbuffer.toString() != null) {
			// HTML counts as a usable export only if it contains a page anchor marker; any other
			// output returns null.
			if (sbuffer.toString().contains("JR_PAGE_ANCHOR_")) {
				return sbuffer.toString().replace("Thisisthelogo", "<img src='../images/icons/dynamicreports.png'" + " style='width:60px;height:60px' />");
			}
		}

		return null;
	}
}
