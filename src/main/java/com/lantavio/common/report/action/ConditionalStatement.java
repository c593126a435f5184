/*
 * Chooses a template subfolder under threesets/ from the dataSource.dialect property read through
 * a new ReportWeekormonths, covering SQL Server, MySQL and one Oracle dialect class, and returns
 * null for any other dialect.
 */
package com.lantavio.common.report.action;

public class ConditionalStatement {
	public String getTemplateFolder() {
		String folder = null;
		ReportWeekormonths settings = new ReportWeekormonths();
		if (settings.getProperty("dataSource.dialect").equals(
				"org.hibernate.dialect.SQLServerDialect")) {
			folder = "threesets/mssql/";
		} else if(settings.getProperty("dataSource.dialect").equals("org.hibernate.dialect.MySQL5InnoDBDialect")){
			folder ="threesets/mysql/";
		}else if(settings.getProperty("dataSource.dialect").equals("com.lantavio.itsm.Oracle10gDialect")){
			folder ="threesets/oracle/";
		}
		return folder;
	}
}
