package com.lantavio.common.report.action;

public class ConditionalStatement {
	public String ConditionalStatementput() {
		String Address = null;
		ReportWeekormonths test01 = new ReportWeekormonths();
		// Maps the configured dataSource.dialect to a template folder. A dialect other than these
		// three leaves the result null.
		if (test01.getProperty("dataSource.dialect").equals(
				"org.hibernate.dialect.SQLServerDialect")) {
			Address = "threesets/mssql/";
		} else if(test01.getProperty("dataSource.dialect").equals("org.hibernate.dialect.MySQL5InnoDBDialect")){
			Address ="threesets/mysql/";
		}else if(test01.getProperty("dataSource.dialect").equals("com.lantavio.itsm.Oracle10gDialect")){
			Address ="threesets/oracle/";
		}
		return Address;
	}
}
