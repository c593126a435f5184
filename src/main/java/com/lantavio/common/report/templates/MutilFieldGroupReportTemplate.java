/*
 * Builds an HTML table report of a group field followed by one column per statistic of the report.
 * build fills tableColumns with display names. Each name is used at once as the column title, the
 * field name and the DataSource column name, so every data row must give its values in that order.
 * All columns are typed as strings. tableColumns is instance state that each build rewrites and
 * that the getter and setter expose.
 */
package com.lantavio.common.report.templates;

import com.lantavio.common.report.entity.MutilGroupReport;
import com.lantavio.common.report.entity.MutilGroupStistic;
import com.lantavio.common.report.example.DataSource;

import java.util.List;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.exception.DRException;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperPrint;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * 多个分类计数统计报表.
 *
 */
public class MutilFieldGroupReportTemplate {

	@Autowired
	private ReportHelper reportHelper;

	private String[] tableColumns;

	public String[] getTableColumns() {
		return tableColumns;
	}

	public void setTableColumns(String[] tableColumns) {
		this.tableColumns = tableColumns;
	}

	public String build(List<Object[]> data, MutilGroupReport report) {
		String html = null;

		try {
			List<MutilGroupStistic> stistics = report.getStisticFields();
			// One slot per statistic plus one for the group column; two statistics give [group,
			// stat1, stat2].
			tableColumns = new String[stistics.size() + 1];
			tableColumns[0] = report.getGroupFieldName();

			int z = 1;

			for (MutilGroupStistic ms : stistics) {
				tableColumns[z] = ms.getStisticFieldName();
				z++;
			}

			JasperReportBuilder rb = DynamicReports.report().setTemplate(BaseTemplates.reportTemplate);

			for (String column : tableColumns) {
				// The same name is passed as both title and field name, so it must match the
				// DataSource column name exactly.
				rb.columns().addColumn(
						DynamicReports.col.column(column, column, DynamicReports.type.stringType()));
			}

			rb.title(BaseTemplates.createTitleComponent(report.getReportName())).pageFooter(BaseTemplates.footerComponent).setDataSource(createDataSource(data));
			JasperPrint jasperPrint = rb.toJasperPrint();
			html = reportHelper.getHTMLCodeByJasperPrint(jasperPrint);

		} catch (DRException e) {
			e.printStackTrace();
		}

		return html;
	}

	private JRDataSource createDataSource(List<Object[]> data) {
		// Depends on tableColumns having already been set by build.
		DataSource dataSource = new DataSource(tableColumns);

		for (Object[] obj : data) {
			dataSource.add(obj);
		}
		return dataSource;
	}
	
	public static void main(String[] args) {
		// Only constructs an instance; no report is built.
		new MutilFieldGroupReportTemplate();
	}
}
