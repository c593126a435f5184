/*
 * Sends one stored custom report by email when a scheduled job asks. If the report has auto-send
 * on, the recipients are every address the DAO returns plus the report's own send-to field, with
 * duplicates dropped. For each recipient the Jasper template is compiled and then filled through
 * the injected DataSource. The result is exported to an in-memory Excel workbook, written under
 * the report directory's temp folder, and mailed.
 */
package com.lantavio.common.report.service;

import com.lantavio.common.config.util.AppConfigUtils;
import com.lantavio.common.exception.ApplicationException;
import com.lantavio.common.report.dao.ICustomReportDAO;
import com.lantavio.common.report.entity.CustomReport;
import com.lantavio.common.report.entity.CustomReportParams;
import com.lantavio.common.tools.dto.EmailDTO;
import com.lantavio.common.tools.service.IEmailService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JExcelApiExporter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

public class AutoSendReportByReportService implements IAutoSendReportByReportService{

	@Autowired
	private IEmailService emailService;
	@Autowired
	private ICustomReportDAO customReportDAO;
	@Autowired
	private DataSource dataSource;
	
	/**
	 * Computed once at class initialisation, so later changes to the configured path are not seen;
	 * the trailing slash lets file names be appended directly.
	 */
	public static final String JASPER_PATH = AppConfigUtils.getInstance().getCustomReportPath()+"/";
	
	/**
	 * Strips the classes segment, e.g. "/app/WEB-INF/classes/reports/" becomes "/app/reports/".
	 */
	public String jasperPath(){
		return JASPER_PATH.replace("/WEB-INF/classes", "");
	}
	
	private static boolean validateEmail(String email) {
		Pattern p = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher m = p.matcher(email);
		return m.matches();
	}
	
	public void addEmailByString(String emails,List<String> fixedMail){
		if(emails != null && emails.length() > 0){
			if(emails.indexOf(";") != -1){
				String[] arr = emails.split(";");
	    		for(String email : arr) {
	    			email = email.trim();
	    			if(validateEmail(email) && !fixedMail.contains(email)){
	    				fixedMail.add(email);
	    			}
	    		}
				
			}else if(validateEmail(emails.trim()) && !fixedMail.contains(emails.trim())){
				fixedMail.add(emails.trim());
			}
		}
	}
	
	/**
	 * Copies the stream to temp/<reportName>.xls and returns that file, or null on any exception,
	 * including a null stream or a missing temp directory, so a null check covers every failure.
	 */
	public File writeFile(InputStream inputStream,String reportName){
		try {
			int bytesum = 0;  
			int byteread = 0;
			
			String strDir = jasperPath()+"temp/";
			String toFile = strDir + reportName+".xls";
			File reportFile = new File(toFile);
			if(reportFile.exists()){
				Thread.sleep(1000);
				reportFile.delete();
			}
			
			// Naming the caller's stream as a resource closes it here along with the output file.
			try (InputStream in = inputStream; FileOutputStream fs = new FileOutputStream(toFile)) {
				byte[] buffer = new byte[1444];  
				while ( (byteread = in.read(buffer)) != -1) {  
					bytesum += byteread; //字节数 文件大小  
					fs.write(buffer, 0, byteread);  
				}  
				fs.flush();
			}
			
			return new File(toFile);  
		} catch (Exception ex) { 
			ex.printStackTrace();
			return null;
		} 
	}

	/**
	 * Each stored value may hold several semicolon-separated addresses; all are merged into one
	 * list in first-seen order.
	 */
	public List<String> generateAllReceives(){
		List<String> fixedEmails = new ArrayList<String>();
		List<String> emails = customReportDAO.findAllEmail();
		if(emails != null && emails.size() > 0){
			for(String e : emails){
				addEmailByString(e,fixedEmails);
			}
		}
		return fixedEmails;
	}
	
	/**
	 * Any mail failure is printed and swallowed, so the caller's loop goes on to the next
	 * recipient.
	 */
	public void sendEmail(String receiver,List<File> reports){
		try{
			EmailDTO dto = new EmailDTO();
			List<String> receives = new ArrayList<String>();
			
			receives.add(receiver);
			dto.setSubject("Ahoova系统自动发送的报表清单");
			dto.setTo(receives);
			dto.setContent("如下是Ahoova自动生成的报表清单，请查收。<br/>");
			this.emailService.sendMail(dto,reports);
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The report is exported and written again for every recipient, and each address gets its own
	 * mail with one attachment.
	 */
	@Override
	@Transactional
	public void sendReport(Long reportId){
		CustomReport report = this.customReportDAO.findById(reportId);
		if(report.getAutoSend()){
			List<String> fixedEmails = generateAllReceives();
			addEmailByString(report.getSendToEmail(),fixedEmails);
			for(String email : fixedEmails){
				List<File> files = new ArrayList<File>();
				InputStream is = exportReport(report.getReportUrl(),report.getReportParams());
				File file = writeFile(is,report.getReportName());
				// Nothing is sent when the report could not be exported or written.
				if(file != null){
					files.add(file);
					this.sendEmail(email, files);
				}
			}
		}
	}
	
	/**
	 * A repeated parameter name keeps the last converted value.
	 */
	@SuppressWarnings("rawtypes")
	public Map<String,Object> generateParams(List<CustomReportParams> params){
		Map map = new HashMap<String,Object>();
		for(CustomReportParams param : params){
			map.put(param.getParamName(), formatValue(param.getValueSelector(),param.getParamDefaultValue()));
		}
		return map;
	}
	
	/**
	 * "common_int" with "42" gives Integer 42, "common_boolean" gives true only for "true" in any
	 * case, "common_date" parses yyyy-MM-dd, and unknown selectors return the text unchanged. Null
	 * or empty input yields "" whatever the selector.
	 */
	public Object formatValue(String formatClass,String value){
		if(value == null || value.equals("") ){
			return "";
		}else{
			DateFormat sf=new SimpleDateFormat("yyyy-MM-dd");
			try{
				if("common_int".equals(formatClass)){
					return Integer.parseInt(value);
				}else if("common_string".equals(formatClass)){
					return value;
				}else if("common_date".equals(formatClass)){
					return sf.parse(value);
				}else if("common_boolean".equals(formatClass)){
					return Boolean.parseBoolean(value);
				}else{
					return value;
				}
			}catch(Exception ex){
				ex.printStackTrace();
				// Unchecked, so it escapes exportReport, which catches only JRException, and ends
				// sendReport.
				throw new ApplicationException("ERROR_REPORT_PARAM_DATA_TYPE");
			}
		}
	}
	
	/**
	 * Compiles the template beside itself on every call, fills it and returns the Excel bytes as a
	 * stream, or null when compiling, filling or exporting fails.
	 */
	public InputStream exportReport(String fileName,List<CustomReportParams> params){
		try{
			String jrxmlPath = jasperPath()+fileName;
			// "sales.jrxml" becomes "sales.jasper"; every occurrence of the suffix is replaced.
			String jasperPath = jrxmlPath.replace(".jrxml", ".jasper");
			JasperCompileManager.compileReportToFile(jrxmlPath,jasperPath); 
			
			// 获取JasperPrint对象
			JasperPrint jasperPrint = null;
			try (Connection connection = dataSource.getConnection()) {
				jasperPrint = JasperFillManager.fillReport(jasperPath,
				generateParams(params), connection);
			} catch (SQLException e) {
				e.printStackTrace();
				// Wrapping lets the outer handler turn a database failure into the same null
				// result as other report errors.
				throw new JRException(e);
			}
			
			String encoding = "UTF-8";
			JRExporter exporter = new JExcelApiExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, outstream);
			exporter.setParameter(JRExporterParameter.CHARACTER_ENCODING, encoding);
			exporter.exportReport();
			return new ByteArrayInputStream(outstream.toByteArray());
		}catch(JRException ex){
			ex.printStackTrace();
			return null;
		}
	}
	
}
