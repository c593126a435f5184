/*
 * Struts controller for user-defined JasperReports reports, using result-name strings and not
 * extending ActionSupport. Listing, save, merge, delete and parameter edits go through
 * ICustomReportService. exportReport and showReport share a pipeline: checkReportFile keeps
 * fileName inside JASPER_PATH, the .jrxml is compiled to a sibling .jasper, and generateParams
 * fills it from the report's stored parameters and previewMap over a connection from dataSource.
 * exportReport then buffers pdf, html, csv or xls bytes into exportStream and sets contentType.
 * showReport renders HTML into htmlReport and stores the print in the session. reportId, fileName,
 * previewMap and dataSource must be set before either of these runs.
 */
package com.lantavio.common.report.action;

import com.opensymphony.xwork2.ActionContext;
import com.lantavio.common.config.util.AppConfigUtils;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.exception.ApplicationException;
import com.lantavio.common.report.dto.CustomReportDTO;
import com.lantavio.common.report.dto.CustomReportParamsDTO;
import com.lantavio.common.report.dto.CustomReportQueryDTO;
import com.lantavio.common.report.entity.CustomReport;
import com.lantavio.common.report.entity.CustomReportParams;
import com.lantavio.common.report.service.ICustomReportService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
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
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 
 * @ClassName: CustomReportAction
 * @Description: Struts controller for the Report module. Defines a number of operations
 * available on each report, including Create, Read, Edit, Search and Preview.
 */

public class CustomReportAction   {
	/**
	 * Injected by Spring, but the public setter also lets a caller supply the service directly.
	 */
	@Autowired
	private ICustomReportService customReportService;

	private CustomReportDTO customReportDTO;
	private CustomReportQueryDTO customReportQueryDTO;
	private PageDTO pageDTO;
	
	private String sidx;
	private String sord;
	private int page = 1;
	private int rows = 10;
	
	private Long[] reportIds;
	private Long reportId;
	/**
	 * params is the output of findParamsByReportId, while paramsMap is the input consumed by
	 * mergeAllParams.
	 */
	private List<CustomReportParamsDTO> params;
	private Map<Long, CustomReportParamsDTO> paramsMap;
	
	/**
	 * Raw string values keyed by parameter name, which generateParams converts to typed values.
	 */
	private Map<String,String> previewMap;
	/**
	 * Computed once at class load and always ends in "/", so a file name is joined to it by plain
	 * concatenation everywhere below.
	 */
	private static final String JASPER_PATH = AppConfigUtils.getInstance().getCustomReportPath() + "/";
    
	/**
	 * Not autowired: it must be set before exportReport or showReport, and each of those opens and
	 * closes one connection from it.
	 */
	private DataSource dataSource;
	private String fileName;
	/**
	 * Defaults to HTML; exportReport picks the exporter and content type from this value.
	 */
	private String format = "html";
	private InputStream exportStream;
	private String contentType;
	private String htmlReport;
	/**
	 * @return the customReportService
	 */
	public ICustomReportService getCustomReportService() {
		return customReportService;
	}
	/**
	 * @param customReportService the customReportService to set
	 */
	public void setCustomReportService(ICustomReportService customReportService) {
		this.customReportService = customReportService;
	}
	/**
	 * @return the customReportDTO
	 */
	public CustomReportDTO getCustomReportDTO() {
		return customReportDTO;
	}
	/**
	 * @param customReportDTO the customReportDTO to set
	 */
	public void setCustomReportDTO(CustomReportDTO customReportDTO) {
		this.customReportDTO = customReportDTO;
	}
	/**
	 * @return the customReportQueryDTO
	 */
	public CustomReportQueryDTO getCustomReportQueryDTO() {
		return customReportQueryDTO;
	}
	/**
	 * @param customReportQueryDTO the customReportQueryDTO to set
	 */
	public void setCustomReportQueryDTO(CustomReportQueryDTO customReportQueryDTO) {
		this.customReportQueryDTO = customReportQueryDTO;
	}
	/**
	 * @return the pageDTO
	 */
	public PageDTO getPageDTO() {
		return pageDTO;
	}
	/**
	 * @param pageDTO the pageDTO to set
	 */
	public void setPageDTO(PageDTO pageDTO) {
		this.pageDTO = pageDTO;
	}
	
	/**
	 * @return the sidx
	 */
	public String getSidx() {
		return sidx;
	}
	/**
	 * @param sidx the sidx to set
	 */
	public void setSidx(String sidx) {
		this.sidx = sidx;
	}
	/**
	 * @return the sord
	 */
	public String getSord() {
		return sord;
	}
	/**
	 * @param sord the sord to set
	 */
	public void setSord(String sord) {
		this.sord = sord;
	}
	/**
	 * @return the page
	 */
	public int getPage() {
		return page;
	}
	/**
	 * @param page the page to set
	 */
	public void setPage(int page) {
		this.page = page;
	}
	/**
	 * @return the rows
	 */
	public int getRows() {
		return rows;
	}
	/**
	 * @param rows the rows to set
	 */
	public void setRows(int rows) {
		this.rows = rows;
	}
	/**
	 * @return the reportIds
	 */
	public Long[] getReportIds() {
		return reportIds;
	}
	/**
	 * @param reportIds the reportIds to set
	 */
	public void setReportIds(Long[] reportIds) {
		this.reportIds = reportIds;
	}
	/**
	 * @return the reportId
	 */
	public Long getReportId() {
		return reportId;
	}
	/**
	 * @param reportId the reportId to set
	 */
	public void setReportId(Long reportId) {
		this.reportId = reportId;
	}
	
	 /**
	 * @return the params
	 */
	public List<CustomReportParamsDTO> getParams() {
		return params;
	}
	/**
	 * @param params the params to set
	 */
	public void setParams(List<CustomReportParamsDTO> params) {
		this.params = params;
	}
	/**
	 * @return the paramsMap
	 */
	public Map<Long, CustomReportParamsDTO> getParamsMap() {
		return paramsMap;
	}
	/**
	 * @param paramsMap the paramsMap to set
	 */
	public void setParamsMap(Map<Long, CustomReportParamsDTO> paramsMap) {
		this.paramsMap = paramsMap;
	}
	/**
	 * @return the previewMap
	 */
	public Map<String, String> getPreviewMap() {
		return previewMap;
	}
	/**
	 * @param previewMap the previewMap to set
	 */
	public void setPreviewMap(Map<String, String> previewMap) {
		this.previewMap = previewMap;
	}
	/**
	 * @return the dataSource
	 */
	public DataSource getDataSource() {
		return dataSource;
	}
	/**
	 * @param dataSource the dataSource to set
	 */
	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}
	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}
	/**
	 * @param fileName the fileName to set
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	/**
	 * @return the format
	 */
	public String getFormat() {
		return format;
	}
	/**
	 * @param format the format to set
	 */
	public void setFormat(String format) {
		this.format = format;
	}
	/**
	 * @return the exportStream
	 */
	public InputStream getExportStream() {
		return exportStream;
	}
	/**
	 * @param exportStream the exportStream to set
	 */
	public void setExportStream(InputStream exportStream) {
		this.exportStream = exportStream;
	}
	/**
	 * @return the contentType
	 */
	public String getContentType() {
		return contentType;
	}
	/**
	 * @param contentType the contentType to set
	 */
	public void setContentType(String contentType) {
		this.contentType = contentType;
	}
	/**
	 * @return the htmlReport
	 */
	public String getHtmlReport() {
		return htmlReport;
	}
	/**
	 * @param htmlReport the htmlReport to set
	 */
	public void setHtmlReport(String htmlReport) {
		this.htmlReport = htmlReport;
	}
	
   /**
	 * for: 根据条件返回符合条件的报表数组
	 */
	public String findPager() {
		
		// Worked example: page 2 with rows 10 gives start 10, so rows 10 to 19 are requested.
		int start = (page-1)*rows;
		// Unlike the crosstab and KPI actions, the sort column and direction go to the service as
		// separate arguments.
		pageDTO = customReportService.findPager(customReportQueryDTO, sidx, sord, start, rows);
		pageDTO.setPage(page);
		pageDTO.setRows(rows);
		// Each query action returns the name of the field it just filled, such as "pageDTO",
		// "reportId" or "params".
		return "pageDTO";
	}
	
	/**
	 * for: 保存报表
	 */
	public String save() {	
		// JASPER_PATH is passed in, and the id returned by the service is kept in reportId for the
		// "reportId" result.
		reportId = customReportService.save(customReportDTO, JASPER_PATH);
		return "reportId";
	}
	
	/**
	 * for: 更新报表
	 */
	public String merge(){
		customReportService.merge(customReportDTO);
		// A null result name makes Struts render no view after the update.
		return null;
	}
	
	/**
	 * for: 批量删除报表
	 */
	public String delete(){
		customReportService.delete(reportIds);		
		return null;
	}
	
	/**
	 * for: 根据报表的ID返回报表的参数
	 */
	public String findParamsByReportId() {
		params = customReportService.findParamsByReportId(reportId);
		return "params";
	}
	

	/**
	 * for: 批量参数更新
	 */
	public String mergeAllParams(){
		customReportService.mergeAllParams(paramsMap);
		return null;
	}
	
	
	/**
	 * for: 参数值都以字符串传入，通过formatValue函数按参数类型格式化后返回。
	 */
	public Object formatValue(String formatClass,String value) {
		// A new formatter is built on each call because SimpleDateFormat keeps mutable state and
		// is not safe to share across threads.
		DateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		// A null value is returned unchanged, whatever the format class.
		if(value == null){
			return value;			
		}else {
			try{

				
				// Examples: "common_int" with "42" gives Integer 42, "common_date" parses the
				// yyyy-MM-dd pattern into a Date, "common_boolean" gives true only for "true" in
				// any case, and an unknown class returns the string as it is.
				if ("common_int".equals(formatClass))
					return (Integer.parseInt(value));
				else if ("common_string".equals(formatClass))
					return (value);
				else if ("common_date".equals(formatClass))
					return (sf.parse(value));
				else if ("common_boolean".equals(formatClass))
					return (Boolean.valueOf(value));
				else
					return(value);
			}catch(Exception ex){
				// A bad number or date, such as "abc" for common_int, surfaces as
				// ERROR_REPORT_PARAM_DATA_TYPE.
				throw new ApplicationException("ERROR_REPORT_PARAM_DATA_TYPE");
				
			}
		}
	}
	
	/**
	 * for: 返回各个参数具体值的Map对象，是真正输入到jrxml中参数
	 */
	public Map<String, Object> generateParams() {
		// Stays null when the report has no stored parameters, and fillReport then receives a null
		// map.
		Map<String, Object> fixedParamMap = null;
		CustomReport customReport = customReportService.findById(reportId);
		List<CustomReportParams> reportParams = customReport.getReportParams();
		if (reportParams != null && reportParams.size() > 0) {
			fixedParamMap = new HashMap<String, Object>();

			for (CustomReportParams p : reportParams) {
				String mapValue = null;
				String paramName = p.getParamName();
				String formatClass = p.getValueSelector();
				try {
					// The default value is used only when this lookup throws, as it does when
					// previewMap is null. With a non-null map, a missing name yields null and that
					// parameter is skipped.
					mapValue = previewMap.get(paramName);
				} catch (Exception e) {
					mapValue = p.getParamDefaultValue();
				}
				// Parameters without a value are left out of the map instead of being put with
				// null.
				if (mapValue != null) {
					fixedParamMap.put(paramName, formatValue(formatClass, mapValue));
				}
			}
		}

		return fixedParamMap;

	}
	
	/**
	 * Both paths are canonicalized, which resolves ".." segments and symbolic links before the
	 * comparison. For example, "../x.jrxml" resolves outside the base folder and is rejected.
	 */
	private void checkReportFile(String name) {
		try {
			File base = new File(JASPER_PATH).getCanonicalFile();
			File target = new File(JASPER_PATH + name).getCanonicalFile();
			// Path.startsWith compares whole name elements, so a sibling folder whose name merely
			// begins with the base name does not count as inside it. A name that resolves to the
			// base folder itself, such as an empty string, is also refused.
			if (target.equals(base) || !target.toPath().startsWith(base.toPath())) {
				throw new ApplicationException("ERROR_REPORT_GENERATE_ERROR");
			}
		} catch (IOException e) {
			// A path that cannot be canonicalized is refused with the same error code.
			throw new ApplicationException("ERROR_REPORT_GENERATE_ERROR");
		}
	}
	
	/**
	 * for: 导出指定的报表
	 */
	public String exportReport() throws JRException {
		checkReportFile(fileName);
		// The .jasper path is checked too, because compileReportToFile writes to it.
		checkReportFile(fileName.replace(".jrxml", ".jasper"));
		String jrxmlPath = JASPER_PATH + fileName;
		String jasperPath = JASPER_PATH + fileName.replace(".jrxml", ".jasper");
		JasperPrint jasperPrint = null;
		// try-with-resources closes the connection once filling is done, and filling must stay
		// inside this block because it queries through conn.
		try (Connection conn = dataSource.getConnection()) {
			// The source is compiled on every call, so edits to the .jrxml show up in the next
			// export.
			JasperCompileManager.compileReportToFile(jrxmlPath, jasperPath);
			jasperPrint = JasperFillManager.fillReport(jasperPath, generateParams(), conn);
		} catch (SQLException e) {
			e.printStackTrace();
			throw new ApplicationException("ERROR_REPORT_GENERATE_ERROR", e);
		}
		String encoding = "UTF-8";
		// This is the fallback content type; "pdf" keeps "application/pdf", and the html, csv and
		// xls branches overwrite it.
		contentType = "application/" + format;

		JRExporter exporter = null;

		if ("pdf".equals(format)) {
			exporter = new JRPdfExporter();
		} else if ("html".equals(format)) {
			exporter = new JRHtmlExporter();
			contentType = "text/html; charset=UTF-8";
		} else if ("csv".equals(format)) {
			exporter = new JRCsvExporter();
			// CSV is written in GBK, and the content type declares the same charset so the two
			// agree.
			encoding = "GBK";
			contentType = "text/csv; charset=GBK";

		} else if ("xls".equals(format)) {
			exporter = new JExcelApiExporter();
			contentType = "application/vnd.ms-excel";
		} else {
			// An unrecognized format fails here, after the report has already been filled, and
			// exportStream stays unset.
			throw new JRException("Unknown report format: " + format);
		}
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);

		// The whole export is buffered in memory, then wrapped as an InputStream for the "success"
		// result to send.
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outstream);
		exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, encoding);
		exporter.exportReport();
		exportStream = new ByteArrayInputStream(outstream.toByteArray());

		return "success";
	}
	
	/**
	 * for: 以HTML形式预览生成的报表
	 */
	public String showReport() {
		// The connection is opened first, so the file checks below run inside the try, and their
		// ApplicationException reaches the first catch.
		try (Connection conn = dataSource.getConnection()) {
			// Math.random gives each preview its own image folder name, for example
			// "report_0.4713...", so concurrent previews do not share image files.
			String folderName = "report_" + Math.random();
			checkReportFile(fileName);
			checkReportFile(fileName.replace(".jrxml", ".jasper"));
			String jrxmlPath = JASPER_PATH + fileName;
			String jasperPath = JASPER_PATH + fileName.replace(".jrxml", ".jasper");
			JasperCompileManager.compileReportToFile(jrxmlPath, jasperPath);
			JasperPrint jasperPrint = JasperFillManager.fillReport(jasperPath, generateParams(), conn);
			// Keep the JasperPrint in the session
			ActionContext.getContext().getSession().put("currentReportPrint", jasperPrint);

			StringBuffer sbuffer = new StringBuffer();
			JRHtmlExporter exporter = new JRHtmlExporter();
			// Assign the print and the output buffer to the exporter
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			// Output goes to an in-memory StringBuffer instead of a stream, because the HTML is
			// returned as a string field.
			exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, sbuffer);
			exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, "UTF-8");
			// Keeps JASPER_PATH from its first "jasper" onward and converts backslashes to forward
			// slashes to form a URL path. If "jasper" is absent, substring(-1) throws, which ends
			// up as ERROR_REPORT_GENERATE_ERROR.
			String fixedPath = JASPER_PATH.substring(JASPER_PATH.indexOf("jasper"),JASPER_PATH.length()).replace("\\", "/");
			// The browser URL for images and the directory the exporter writes them to both end in
			// the same folderName, so the image links in the HTML match the written files.
			exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI, ServletActionContext.getRequest().getContextPath() + "/"+ fixedPath + "/images/" + folderName + "/");
			exporter.setParameter(JRHtmlExporterParameter.IMAGES_DIR_NAME, JASPER_PATH + "/images/" + folderName + "/");
			exporter.setParameter(JRHtmlExporterParameter.IS_OUTPUT_IMAGES_TO_DIR, Boolean.TRUE);
			exporter.exportReport();
			// htmlReport is set only when the output contains this anchor string; otherwise it
			// keeps its previous value, which is null by default.
			if (sbuffer.toString().indexOf("JR_PAGE_ANCHOR_0_1") != -1) {
				htmlReport = sbuffer.toString();
			}

		} catch (ApplicationException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			// Any other failure is printed, then rethrown as this single error code.
			throw new ApplicationException("ERROR_REPORT_GENERATE_ERROR");

		}
		// "preview" is the result name whose view shows htmlReport.
		return "preview";

	}
	
	
	
	
	
	
	
}
