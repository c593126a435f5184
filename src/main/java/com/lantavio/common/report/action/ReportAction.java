/*
 * Builds JasperReports output from .jrxml templates kept under a configured report path. The
 * output is either an HTML preview string (htmlReport) or a downloadable stream (exportStream) in
 * PDF, HTML, CSV or XLS. Request fields such as fileName, showHide, firstDate, lastDate, title and
 * requestCode are turned into a report parameter map by pill, pillAsialink or taketimetwo, chosen
 * according to showHide and fileName. Each render compiles the template to a .jasper file beside
 * it, adds the locale and an open Hibernate session to the parameters, and fills the report over a
 * JDBC connection from dataSource. The preview path also keeps the filled print in the user's
 * session and writes chart images into a new folder.
 */
package com.lantavio.common.report.action;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;
import com.lantavio.common.config.util.AppConfigUtils;
import com.lantavio.common.exception.ApplicationException;
import com.lantavio.common.report.dto.TimestorageDTO;
import com.lantavio.common.util.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.sql.DataSource;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JExcelApiExporter;
import net.sf.jasperreports.engine.export.JRCsvExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRHtmlExporterParameter;
import net.sf.jasperreports.engine.export.JRPdfExporter;

import org.apache.struts2.ServletActionContext;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 报表的通用Action
 */
public class ReportAction extends ActionSupport {
	/**
	 * Read once at class load from the application config, and every template, compiled-file and
	 * image path is built under it.
	 */
	private static final String JASPER_PATH = AppConfigUtils.getInstance().getReportPath();

	private String jrxmlPath = "";
	private String jasperPath = "";

	private String format = "html";

	@Autowired
	private SessionFactory sessionFactory;
	private DataSource dataSource;

	private InputStream exportStream;
	private String contentType;

	private String htmlReport;

	// 报表名称
	private String fileName;

	// 传入的查询参数
	private Map<String, String> queryParams;

	// 报表类型
	private String type;

	// 开始时间（当报表根据时间查询时使用）
	private String firstDate;
	// 结束时间（当报表根据时间查询时使用）
	private String lastDate;

	private String showHide = "";
	private String requestCode;
	private String title;

	// 选择报表的国际化
	private String reporti18n = "zh_CN";

	/**
	 * Only the exact string "true" switches the template lookup to the ConditionalStatement
	 * template folder.
	 */
	private String Confirm = "false";

	private TimestorageDTO testorageDTO = new TimestorageDTO();

	/**
	 * One yyyy-MM-dd format, used both to parse the request dates and to rewrite lastDate in time
	 * and Totime.
	 */
	SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");

	public String isConfirm() {
		return Confirm;
	}

	public void setConfirm(String confirm) {
		Confirm = confirm;
	}

	public String getRequestCode() {
		return requestCode;
	}

	public void setRequestCode(String requestCode) {
		this.requestCode = requestCode;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public TimestorageDTO getTestorageDTO() {
		return testorageDTO;
	}

	public void setTestorageDTO(TimestorageDTO testorageDTO) {
		this.testorageDTO = testorageDTO;
	}

	public String getFirstDate() {
		return firstDate;
	}

	public void setFirstDate(String firstDate) {
		this.firstDate = firstDate;
	}

	public String getLastDate() {
		return lastDate;
	}

	public void setLastDate(String lastDate) {
		this.lastDate = lastDate;
	}

	public String getShowHide() {
		return showHide;
	}

	public void setShowHide(String showHide) {
		this.showHide = showHide;
	}

	public String getReporti18n() {
		return reporti18n;
	}

	public void setReporti18n(String reporti18n) {
		this.reporti18n = reporti18n;
	}

	public String getJrxmlPath() {
		return jrxmlPath;
	}

	public void setJrxmlPath(String jrxmlPath) {
		this.jrxmlPath = jrxmlPath;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public InputStream getExportStream() {
		return exportStream;
	}

	public void setExportStream(InputStream exportStream) {
		this.exportStream = exportStream;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	public String getHtmlReport() {
		return htmlReport;
	}

	public void setHtmlReport(String htmlReport) {
		this.htmlReport = htmlReport;
	}

	public static String getJasperPath() {
		return JASPER_PATH;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Map<String, String> getQueryParams() {
		return queryParams;
	}

	public void setQueryParams(Map<String, String> queryParams) {
		this.queryParams = queryParams;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * For showHide YEARS, MONTHS, WEEKS or DAYS this picks pill, as previewReport does, but any
	 * other value goes straight to pillAsialink without previewReport's per-fileName cases. A
	 * ParseException from a malformed date becomes ApplicationException
	 * ERROR_REPORT_PARAM_EXCEPTION.
	 */
	public String exportReportWeekMonth() throws JRException {

		Map<String, Object> paramMap;
		try {
			if (!showHide.equals("YEARS") && !showHide.equals("MONTHS")
					&& !showHide.equals("WEEKS") && !showHide.equals("DAYS")) {
				paramMap = pillAsialink();
			} else {
				paramMap = pill();
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
			throw new ApplicationException("ERROR_REPORT_PARAM_EXCEPTION", "报表参数异常");
		}

		ConditionalStatement cst = new ConditionalStatement();
		if (Confirm.equals("true")) {
			// With Confirm "true", the ConditionalStatement folder is inserted between the base
			// path and the file name; otherwise the template sits directly under JASPER_PATH.
			jrxmlPath = JASPER_PATH + "/" + cst.getTemplateFolder()
					+ fileName + ".jrxml";
			jasperPath = JASPER_PATH + "/" + cst.getTemplateFolder()
					+ fileName + ".jasper";
		} else {
			jrxmlPath = JASPER_PATH + "/" + fileName + ".jrxml";
			jasperPath = JASPER_PATH + "/" + fileName + ".jasper";
		}
		// Both built paths are checked before anything is opened or compiled, and a fileName that
		// ReportActionOld.isInsideReportPath rejects stops the request with a JRException.
		if (!ReportActionOld.isInsideReportPath(jrxmlPath)
				|| !ReportActionOld.isInsideReportPath(jasperPath)) {
			throw new JRException("Invalid report file name: " + fileName);
		}

		JasperPrint jasperPrint = null;
		// The session is handed to the fill as HIBERNATE_SESSION, so it stays open until
		// fillReport returns and is closed in finally; the connection is closed by
		// try-with-resources.
		Session session = sessionFactory.openSession();
		try (Connection conn = dataSource.getConnection()) {
			// The template is recompiled on every request, which overwrites the .jasper file
			// beside it.
			JasperCompileManager.compileReportToFile(jrxmlPath, jasperPath);
			// reporti18n must look like "ll_CC": "zh_CN" gives language zh and country CN, and a
			// value shorter than five characters throws StringIndexOutOfBoundsException.
			Locale locale = new Locale(reporti18n.substring(0, 2),
					reporti18n.substring(3, 5));
			paramMap.put("REPORT_LOCALE", locale);
			paramMap.put("HIBERNATE_SESSION", session);
			jasperPrint = JasperFillManager.fillReport(jasperPath, paramMap,
					conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new JRException(e);
		} finally {
			session.close();
		}
		String encoding = "UTF-8";
		// application/<format> survives only for pdf, because every other accepted format
		// overrides it below.
		contentType = "application/" + format;
		JRExporter exporter = null;
		if ("pdf".equals(format)) {
			exporter = new JRPdfExporter();
		} else if ("html".equals(format)) {
			exporter = new JRHtmlExporter();
			contentType = "text/html; charset=UTF-8";
		} else if ("csv".equals(format)) {
			exporter = new JRCsvExporter();
			// CSV is written in GBK with a matching content type, while the other formats use
			// UTF-8.
			encoding = "GBK";
			contentType = "text/csv; charset=GBK";
		} else if ("xls".equals(format)) {
			exporter = new JExcelApiExporter();
			contentType = "application/vnd.ms-excel";
		} else {
			// An unsupported format fails before any export work starts.
			throw new JRException("Unknown report format: " + format);
		}
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);

		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outstream);
		exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, encoding);
		exporter.exportReport();

		// The whole report is buffered in memory and exposed through getExportStream as a new
		// stream over those bytes.
		exportStream = new ByteArrayInputStream(outstream.toByteArray());

		return SUCCESS;

	}

	/**
	 * 根据HTML格式预览
	 * 
	 * @return
	 * @throws ParseException
	 */
	public String previewReport() throws ParseException {

		// Period modes (showHide YEARS, MONTHS, WEEKS or DAYS) go to pill. Otherwise
		// tc_takeTime_perRequest uses taketimetwo, requestStatus_month and
		// requestCategory_Count_month keep this empty map, and every other fileName goes to
		// pillAsialink, so fileName must be non-null outside the period modes.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// 根据年、月、周或日查询报表的方法
		if (showHide.equals("YEARS") || showHide.equals("MONTHS")
				|| showHide.equals("WEEKS") || showHide.equals("DAYS")) {
			paramMap = pill();
		} else {
			if (fileName.equals("tc_takeTime_perRequest")) {
				paramMap = taketimetwo();
			}
			// requestStatus_month 工单状况 requestCategory_Count_month 工单需求分类
			else if (!fileName.equals("requestStatus_month")
					&& !fileName.equals("requestCategory_Count_month")) {
				paramMap = pillAsialink();
			}
		}

		return commonPreviewReport(fileName, paramMap);
	}

	/**
	 * Unlike pill, this parses both dates without checking them first, so a missing date raises an
	 * exception. LASTDATE is read after time() has moved lastDate forward one day, and Totime()
	 * then moves the field back.
	 */
	public Map<String, Object> taketimetwo() throws ParseException {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("FIRSTDATE", sf.parse(firstDate));
		time();
		paramMap.put("LASTDATE", sf.parse(lastDate));
		Totime();

		return paramMap;
	}

	/**
	 * 根据另外一个方法查询
	 * 
	 * @return
	 * @throws ParseException
	 */
	public String previewReportAsialink() throws ParseException {

		Map<String, Object> paramMap = pillAsialink();

		return commonPreviewReport(fileName, paramMap);
	}

	// 结束日期加一天
	public String time() {
		// Moves the lastDate field one day later and returns it. A null field is left alone, and
		// an unparsable value is only logged, which leaves the field unchanged.
		if (lastDate != null) {
			try {
				Date today = sf.parse(lastDate);
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(today);
				calendar.add(Calendar.DATE, +1);
				today = calendar.getTime();
				lastDate = sf.format(today);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return lastDate;

	}

	// 结束日期减一天
	public String Totime() {
		// Moves lastDate back one day, so calling time and then Totime returns a yyyy-MM-dd value
		// to what it was.
		if (lastDate != null) {
			try {
				Date today = sf.parse(lastDate);
				Calendar calendar = new GregorianCalendar();
				calendar.setTime(today);
				calendar.add(Calendar.DATE, -1);
				today = calendar.getTime();
				lastDate = sf.format(today);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return lastDate;

	}

	// 按年、月、周或日组装报表参数，并记录到testorageDTO
	public Map<String, Object> pill() throws ParseException {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// Nothing is added unless both dates are present, so a period report with a missing date
		// fills with an empty parameter map.
		if (firstDate != null && lastDate != null) {

			if (showHide.equals("YEARS") || showHide.equals("MONTHS")
					|| showHide.equals("WEEKS")) {
				// Select is a label range with dashes turned into slashes: firstDate a-b-c and
				// lastDate d-e-f give "a/b/c-d/e/f". The start is also recorded in testorageDTO
				// for the matching period.
				paramMap.put("Select", firstDate.replaceAll("-", "/") + "-"
						+ lastDate.replaceAll("-", "/"));
				if (showHide.equals("YEARS")) {
					testorageDTO.setFIRSTYEARS(firstDate);
				} else if (showHide.equals("MONTHS")) {
					testorageDTO.setFIRSTMONTHS(firstDate);
				} else if (showHide.equals("WEEKS")) {
					testorageDTO.setFIRSTWEEKS(firstDate);
				}
			} else if (showHide.equals("DAYS")) {
				// DAYS shows only the start date in Select and records nothing in testorageDTO.
				paramMap.put("Select", firstDate.replaceAll("-", "/"));
			}

			paramMap.put("FIRSTDATE", sf.parse(firstDate));

			// LASTDATE becomes the day after the chosen end date: time() moves the field forward
			// before parsing, and Totime() moves it back afterwards, so the field ends as it was
			// entered.
			time();

			paramMap.put("LASTDATE", sf.parse(lastDate));

			Totime();

		}
		return paramMap;

	}

	/**
	 * Builds parameters for non-period reports according to fileName. Request values spliced into
	 * the query fragments QUERY_PARAM and Customer_Number go through Long.parseLong first, so
	 * non-numeric text throws NumberFormatException, and the fragment carries only a number:
	 * showHide " 42 " gives "and iu.orgNo=42".
	 */
	public Map<String, Object> pillAsialink() throws ParseException {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		if (fileName.equals("SAP_Monthly_Report")) {

			if (StringUtils.hasText(showHide)) {
				// 传入查询参数
				paramMap.put("P_CUSTOMER", Integer.parseInt(showHide));
			}

			if (StringUtils.hasText(firstDate) && StringUtils.hasText(lastDate)) {
				// For this report, firstDate and lastDate carry a year number and a month number,
				// not yyyy-MM-dd dates.
				paramMap.put("P_YEAR", Integer.parseInt(firstDate));
				paramMap.put("P_MONTH", Integer.parseInt(lastDate));
			}

			paramMap.put("SUBREPORT_DIR", "SAP/");

		} else if (fileName.equals("OpenTickets_By_Customer")) {
			if (StringUtils.hasText(showHide)) {
				paramMap.put("QUERY_PARAM", "and iu.orgNo=" + Long.parseLong(showHide.trim()));
			}
		} else if (fileName.equals("Technician_Cost_Time")) {
			if (StringUtils.hasText(requestCode)) {
				paramMap.put("QUERY_PARAM", "and tu.userId=" + Long.parseLong(requestCode.trim()));
				// Cleared after use, so the field no longer holds the id once the parameters are
				// built.
				requestCode = null;
			}
			// In this branch the dates are required, because they are parsed without the hasText
			// check used by the other branches.
			paramMap.put("FIRSTDATE", sf.parse(firstDate));
			time();
			paramMap.put("LASTDATE", sf.parse(lastDate));
			Totime();
		} else {
			if (StringUtils.hasText(firstDate) && StringUtils.hasText(lastDate)) {
				// time() runs before FIRSTDATE is parsed here, which changes nothing for FIRSTDATE
				// since only lastDate moves; LASTDATE still ends up one day past the entered end
				// date.
				time();
				paramMap.put("FIRSTDATE", sf.parse(firstDate));
				paramMap.put("LASTDATE", sf.parse(lastDate));
				Totime();
			}

			if (StringUtils.hasText(showHide)) {
				paramMap.put("Customer_Number","and rq.assignee.orgnization.orgNo=" + Long.parseLong(showHide.trim()));
				}
			if(StringUtils.hasText(title)){
				// 单引号转义，防止拼接进查询语句时被注入
				paramMap.put("Customer_userId", "and rq.assignee.userId='" + title.replace("'", "''") + "'");
				}
			

		}
		return paramMap;
	}

	public String commonPreviewReport(String fileName,
			Map<String, Object> params) {
		try {
			// Math.random() gives a new folder name on each call, so the images of one preview do
			// not overwrite those of another.
			String folderName = "report_" + Math.random(); // 每次都生成新的目录

			ConditionalStatement cst = new ConditionalStatement();
			if (Confirm.equals("true")) {
				jrxmlPath = JASPER_PATH + "/" + cst.getTemplateFolder()
						+ fileName + ".jrxml";
				jasperPath = JASPER_PATH + "/" + cst.getTemplateFolder()
						+ fileName + ".jasper";
			} else {
				jrxmlPath = JASPER_PATH + "/" + fileName + ".jrxml";
				jasperPath = JASPER_PATH + "/" + fileName + ".jasper";
			}
			if (!ReportActionOld.isInsideReportPath(jrxmlPath)
					|| !ReportActionOld.isInsideReportPath(jasperPath)) {
				throw new JRException("Invalid report file name: " + fileName);
			}

			Locale locale = new Locale(reporti18n.substring(0, 2),
					reporti18n.substring(3, 5));
			params.put("REPORT_LOCALE", locale);

			// Opened outside the try-with-resources and closed in the inner finally once filling
			// ends, whether the fill succeeds or fails.
			Session session = sessionFactory.openSession();
			params.put("HIBERNATE_SESSION", session);
			JasperPrint jasperPrint;
			try (Connection conn = dataSource.getConnection()) {
				JasperCompileManager.compileReportToFile(jrxmlPath, jasperPath);
				jasperPrint = JasperFillManager.fillReport(jasperPath, params, conn);
			} finally {
				session.close();
			}

			// The filled print is kept in the session under currentReportPrint, replacing any
			// earlier one.
			ActionContext.getContext().getSession()
					.put("currentReportPrint", jasperPrint);

			StringBuffer sbuffer = new StringBuffer();
			JRHtmlExporter exporter = new JRHtmlExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT,
					jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER,
					sbuffer);
			exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING,
					"UTF-8");

			// The URL part of the report path is everything from the first "jasper" on, with
			// backslashes turned into slashes, so base\jasper\reports becomes jasper/reports. A
			// path without "jasper" makes substring throw, which ends as ApplicationException
			// below.
			String fixedPath = JASPER_PATH.substring(
					JASPER_PATH.indexOf("jasper"), JASPER_PATH.length())
					.replace("\\", "/");
			// Images are written to JASPER_PATH/images/<folder>/ on disk and referenced in the
			// HTML through the matching URL under the web context path, so both must point at the
			// same place.
			exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI,
					ServletActionContext.getRequest().getContextPath() + "/"
							+ fixedPath + "/images/" + folderName + "/");
			exporter.setParameter(JRHtmlExporterParameter.IMAGES_DIR_NAME,
					JASPER_PATH + "/images/" + folderName + "/");

			exporter.setParameter(JRHtmlExporterParameter.IS_OUTPUT_IMAGES_TO_DIR,
							Boolean.TRUE);
			exporter.exportReport();
			// Output without the first-page anchor that the HTML exporter emits is treated as no
			// report, and null is returned instead of the HTML.
			if (sbuffer.toString().indexOf("JR_PAGE_ANCHOR_0_1") == -1)
				return null;
			return sbuffer.toString();
		} catch (Exception ex) {
			// Every failure, whether in the path check, compile, fill or export, is wrapped as
			// ApplicationException ERROR_REPORT_GENERATE_ERROR with the cause attached.
			ex.printStackTrace();
			throw new ApplicationException("ERROR_REPORT_GENERATE_ERROR", ex);
		}
	}

	/**
	 * 确定选择报表类型，然后，根据需要选择的条件设置参数，调用统计方法
	 * 
	 * @return
	 */
	public String statReport() {
		try {
			// The HTML, or null when no page was produced, goes into htmlReport for the preview
			// result.
			htmlReport = previewReport();
		} catch (ParseException e) {
			throw new ApplicationException("ERROR_REPORT_PARAM_EXCEPTION", "报表参数异常");
		}
		return "preview";
	}

	/**
	 * 另外一个报表直接跳转
	 * 
	 * @return
	 */
	public String statReportAsialink() {
		try {
			// Always uses pillAsialink, whatever showHide holds.
			htmlReport = previewReportAsialink();
		} catch (ParseException e) {
			throw new ApplicationException("ERROR_REPORT_PARAM_EXCEPTION", "报表参数异常");
		}
		return "preview";

	}

	/**
	 * 调用纯净渲染报表的方法
	 * 
	 * @return
	 */
	public String PurestatReport() {
		// Renders with no request parameters at all, apart from the locale and session that
		// commonPreviewReport adds.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		htmlReport = commonPreviewReport(fileName, paramMap);
		return "preview";
	}

	public String exportHTML() {
		try {
			// Same rendering as statReport; only the result name differs.
			htmlReport = previewReport();
		} catch (ParseException e) {
			e.printStackTrace();
			throw new ApplicationException("ERROR_REPORT_PARAM_EXCEPTION", "报表参数异常");
		}
		return "exportHTML";
	}

}
