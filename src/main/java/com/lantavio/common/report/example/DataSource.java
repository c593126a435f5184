package com.lantavio.common.report.example;

import net.sf.dynamicreports.report.datasource.DRDataSource;

/**
 * The rows that the report templates fill, one value per column.
 */
public class DataSource extends DRDataSource {

	private static final long serialVersionUID = 1L;

	public DataSource(String... columns) {
		super(columns);
	}
}
