/*
 * Builds JasperReports output from a .jrxml template kept under the configured report folder, as a
 * Struts2 action. Each request sets fileName (and optionally Confirm and format). The template
 * path is then resolved, checked to stay inside the folder, compiled to a .jasper file and filled
 * with a connection from dataSource. exportReport exports the fill to pdf, html, csv or xls bytes
 * in exportStream, with a matching contentType. previewReport renders HTML into a string, writes
 * report images to a per-call folder and keeps the filled print in the session; statReport and
 * exportHTML store that HTML in htmlReport. Both builders overwrite the jrxmlPath and jasperPath
 * fields on every call.
 */
package com.lantavio.common.report.action;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;
import com.lantavio.common.config.util.AppConfigUtils;
import com.lantavio.common.exception.ApplicationException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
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

public class ReportActionOld extends ActionSupport{
	/**
	 * Read once when the class loads; every template path and the containment check in
	 * isInsideReportPath are built on this value.
	 */
	private static final String JASPER_PATH = AppConfigUtils.getInstance().getReportPath();
	private String jrxmlPath = "";				//jrxml模版文件路径
	private String jasperPath  = "";			//jasper文件路径

	private String format = "html";			//文件、报表格式
	private DataSource dataSource;  		//数据源
    private InputStream exportStream;       //导出流
    private String contentType;
    private String htmlReport; 				//报表HTML字符串
    private String fileName;                //报表的JRXML文件名， 也是报表的名字
    private Map<String, String> queryParams; //查询条件参数
    private String queryParamName;
    
    private String showHide = "SHOW";			//查询条件的显示或隐藏
    

    //用于条件语句：为"true"时报表文件路径加上条件前缀
    private String Confirm = "false";
    
	public String isConfirm() {
		return Confirm;
	}


	public void setConfirm(String confirm) {
		Confirm = confirm;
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

	/**
	 * Returns the static report folder, not the jasperPath field that the builders fill in per
	 * call.
	 */
	public static String getJasperPath() {
		return JASPER_PATH;
	}

	
	

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	
	
	public String getQueryParamName() {
		return queryParamName;
	}

	public void setQueryParamName(String queryParamName) {
		this.queryParamName = queryParamName;
	}

	public Map<String, String> getQueryParams() {
		return queryParams;
	}

	public void setQueryParams(Map<String, String> queryParams) {
		this.queryParams = queryParams;
	}

	public String getShowHide() {
		return showHide;
	}

	public void setShowHide(String showHide) {
		this.showHide = showHide;
	}

	/**
	 * Decides whether path resolves inside JASPER_PATH. Canonical paths collapse ".." and links,
	 * so with base "/data/jasper" and fileName "../etc/a", "/data/jasper/../etc/a.jrxml" becomes
	 * "/data/etc/a.jrxml" and fails the prefix test. An IOException counts as outside.
	 */
	static boolean isInsideReportPath(String path) {
		try {
			String base = new File(JASPER_PATH + "/").getCanonicalPath();
			// getCanonicalPath drops the trailing "/" given above, so it is put back; without it a
			// base "/data/jasper" would also accept "/data/jasper2/x.jrxml".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	public String exportReport() throws JRException{
		JasperPrint jasperPrint = null;
		Map<String,Object> params = new HashMap<String,Object>();
		ConditionalStatement cst = new ConditionalStatement();
		if(Confirm.equals("true")){
			jrxmlPath = JASPER_PATH + "/" + cst.getTemplateFolder() + fileName + ".jrxml";
			jasperPath = JASPER_PATH + "/" + cst.getTemplateFolder() +fileName + ".jasper";
		}else{
			jrxmlPath = JASPER_PATH + "/" + fileName + ".jrxml";
			jasperPath = JASPER_PATH + "/" + fileName + ".jasper";
		}
		// Both paths are checked before compiling, so compileReportToFile never reads or writes a
		// file outside the report folder.
		if(!isInsideReportPath(jrxmlPath) || !isInsideReportPath(jasperPath)){
			throw new JRException("Invalid report file name: " + fileName);
		}

		//先编译模版文件
		JasperCompileManager.compileReportToFile(jrxmlPath, jasperPath);
		//填充数据源
		try (Connection conn = dataSource.getConnection()) {
			// Only these two report names get a parameter map, which is empty; every other report
			// is filled with null parameters.
			if("Technician_Cost_Time".equals(fileName) || "Ticket_Cost_Time_And_Money".equals(fileName)){
				jasperPrint = JasperFillManager.fillReport(jasperPath, params, conn);
			}else{
				jasperPrint = JasperFillManager.fillReport(jasperPath, null, conn);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
			throw new JRException(e1);
		}
		JRExporter exporter = null;
		String encoding = "UTF-8";
		// Default for pdf, giving "application/pdf". Any format other than pdf, html, csv or xls is
		// refused.
		contentType = "application/" + format;
		if("pdf".equals(format))							//pdf格式
			exporter = new JRPdfExporter();
		else if("html".equals(format)){					    //html格式
			exporter = new JRHtmlExporter();
			contentType = "text/html; charset=UTF-8";
		}
		else if("csv".equals(format)){						//csv格式
			exporter = new JRCsvExporter();
			// CSV is the only format written as GBK, and its content type names the same charset;
			// every other exporter writes UTF-8.
			encoding = "GBK";
			contentType = "text/csv; charset=GBK";
		}
		else if("xls".equals(format)){					    //xls格式
			exporter = new JExcelApiExporter();
			contentType = "application/vnd.ms-excel";
		}
		else
			throw new JRException("Unknown report format: " + format);
        exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outstream);
        exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, encoding);
        exporter.exportReport();
        // The whole report is held in memory; exportStream serves those bytes to the response and
        // is rebuilt on each call.
        exportStream = new ByteArrayInputStream(outstream.toByteArray());
		return SUCCESS;
	}
	
	/**
	 * 预览指定报表
	 */
	public String previewReport(String fileName){
		try{
			Map<String,Object> params = new HashMap<String,Object>();
			//报表图片目录名
			String folderName = "report_" + Math.random();

			ConditionalStatement cst = new ConditionalStatement();
			if(Confirm.equals("true")){
				jrxmlPath = JASPER_PATH + "/" + cst.getTemplateFolder() + fileName + ".jrxml";
				jasperPath = JASPER_PATH + "/" + cst.getTemplateFolder() +fileName + ".jasper";
			}else{
				jrxmlPath = JASPER_PATH + "/" + fileName + ".jrxml";
				jasperPath = JASPER_PATH + "/" + fileName + ".jasper";
			}
			if(!isInsideReportPath(jrxmlPath) || !isInsideReportPath(jasperPath)){
				throw new JRException("Invalid report file name: " + fileName);
			}
			
			//先编译模版文件
			JasperCompileManager.compileReportToFile(jrxmlPath, jasperPath);
			//填充数据源
			JasperPrint jasperPrint;
			try (Connection conn = dataSource.getConnection()) {
				// Unlike exportReport, every preview fills with an empty parameter map, whatever
				// the report name.
				jasperPrint = JasperFillManager.fillReport(jasperPath, params, conn);
			}
			// The filled print stays in the HTTP session under "currentReportPrint" and replaces
			// any earlier one.
			ActionContext.getContext().getSession().put("currentReportPrint",jasperPrint);
			StringBuffer sbuffer = new StringBuffer();
			JRHtmlExporter exporter = new JRHtmlExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, sbuffer);
			exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, "UTF-8");
			// Takes JASPER_PATH from its first "jasper" with forward slashes. For example,
			// "D:\app\jasper\rpt" becomes "jasper/rpt". If JASPER_PATH has no "jasper", this
			// throws, and the catch answers ERROR_REPORT_GENERATE_ERROR.
			String fixedPath = JASPER_PATH.substring(JASPER_PATH.indexOf("jasper"), JASPER_PATH.length()).replace("\\", "/");
			// Browser URL for the images. With context path "/app", fixedPath "jasper/rpt" and
			// folderName "report_0.42", it becomes "/app/jasper/rpt/images/report_0.42/". It must
			// name the same folder that IMAGES_DIR_NAME writes to, or the images do not load.
			exporter.setParameter(JRHtmlExporterParameter.IMAGES_URI, ServletActionContext.getRequest().getContextPath() + "/" +fixedPath+"/images/"+folderName + "/");
			exporter.setParameter(JRHtmlExporterParameter.IMAGES_DIR_NAME, JASPER_PATH+"/images/"+folderName + "/");
			exporter.setParameter(JRHtmlExporterParameter.IS_OUTPUT_IMAGES_TO_DIR, Boolean.TRUE);
			exporter.exportReport();
			//没有页面锚点表示报表无内容
			if(sbuffer.toString().indexOf("JR_PAGE_ANCHOR_0_1") == -1){
					return null;
			}else{
				return sbuffer.toString();
			}
		}catch(Exception ex){
			// Any failure, including an invalid fileName, ends up here and reaches the user as this
			// error code.
			ex.printStackTrace();
			throw new ApplicationException("ERROR_REPORT_GENERATE_ERROR", ex);
		}
	}

	/**
     * 显示WEB页面
     */
    public String statReport(){
		// Uses the fileName field. htmlReport is null when the report is empty.
		htmlReport = previewReport(fileName);
    	return "preview";
    }

	/**
	 * 导出为HTML
	 */
	public String exportHTML(){
		// Builds the same HTML as statReport; only the Struts result name differs.
		htmlReport = previewReport(fileName);
		return "exportHTML";
	}
}
