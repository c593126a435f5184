/*
 * Builds an HTML table report with a string group column, one Long column per named variable and a
 * final KPI column computed per row by a JavaScript expression. build stores varNames and the
 * group field in instance fields before createDataSource reads them, so the two methods share that
 * state and build must set it first. Each data row is an Object array in the order group value
 * first, then one value per variable. The KPI result is formatted with the report's DecimalFormat
 * pattern, or "0.00" when the report gives none.
 */
package com.lantavio.common.report.templates;

import com.lantavio.common.report.entity.KPIReport;
import com.lantavio.common.report.example.DataSource;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import net.sf.dynamicreports.jasper.builder.JasperReportBuilder;
import net.sf.dynamicreports.report.base.expression.AbstractSimpleExpression;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.constant.PageOrientation;
import net.sf.dynamicreports.report.constant.PageType;
import net.sf.dynamicreports.report.definition.ReportParameters;
import net.sf.dynamicreports.report.exception.DRException;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperPrint;

import org.springframework.beans.factory.annotation.Autowired;

public class KPIReportTemplate {
	@Autowired
	private ReportHelper reportHelper;

	/**
	 * Set on every build call and read by createDataSource.
	 */
	private String groupField;
	private String[] varNames;
	private String formatter = "0.00";

	public String build(List<Object[]> data, String[] varNames, KPIReport report) {
		String html = null;

		try {
			this.varNames = varNames;
			groupField = report.getGroupField();
			// This local copy shadows the field, so a report's own pattern never replaces the
			// default for later builds.
			String formatter = this.formatter;
			if (report.getFormatter() != null) {
				formatter = report.getFormatter();
			}
			ScriptExpression exp = new ScriptExpression(report.getKPIExpression(), varNames, formatter);
			JasperReportBuilder rb = DynamicReports.report().setTemplate(BaseTemplates.reportTemplate);
			// groupField serves as the field name read from the DataSource, and the group field
			// name is the column title.
			rb.columns().addColumn(
					DynamicReports.col.column(report.getGroupFieldName(), groupField, DynamicReports.type.stringType()));
			for (String varName : varNames) {
				// The field is declared explicitly as Long so that ScriptExpression can read it by
				// name through getValue. The column shows the same value.
				rb.fields().addField(varName, Long.class);
				rb.columns().addColumn(DynamicReports.col.column(varName, varName, DynamicReports.type.longType()));
			}
			rb.columns().addColumn(DynamicReports.col.column(report.getKPIName(), exp));
			
			rb.title(BaseTemplates.createTitleComponent(report.getReportName())).pageFooter(
					BaseTemplates.footerComponent).setDataSource(createDataSource(data));
			rb.setPageFormat(PageType.A4, PageOrientation.LANDSCAPE);
			JasperPrint jasperPrint = rb.toJasperPrint(); 
			html = reportHelper.getHTMLCodeByJasperPrint(jasperPrint);
		} catch (DRException e) {
			e.printStackTrace();
		}
		return html;
	}

	private JRDataSource createDataSource(List<Object[]> data) {
		// The column order is groupField followed by varNames. For example, varNames {"a","b"}
		// gives columns group, "a", "b", so a row might be {"North", 10L, 4L}.
		LinkedList<String> cols = new LinkedList<String>(Arrays.asList(varNames));
		cols.addFirst(groupField);

		DataSource dataSource = new DataSource(cols.toArray(new String[cols.size()]));
		for (Object[] row : data) {
			dataSource.add(row);
		}
		return dataSource;
	}

	private class ScriptExpression extends AbstractSimpleExpression<String> {
		private static final long serialVersionUID = 1L;

		private String script;
		private String[] varNames;
		private String vformatter;

		public ScriptExpression(String script, String[] varNames, String formatter) {
			this.script = script;
			this.varNames = varNames;
			this.vformatter = formatter;
		}

		@Override
		public String evaluate(ReportParameters reportParameters) {
			// A new engine is created each time a row is evaluated, and each variable is bound
			// under its own name with the current row's value.
			ScriptEngineManager manager = new ScriptEngineManager();
			ScriptEngine se = manager.getEngineByName("JavaScript");
			String scriptString = this.script;
			for (String varName : varNames) {
				se.put(varName, reportParameters.getValue(varName));
				scriptString = scriptString.replace(varName, String.valueOf((Object) reportParameters.getValue(varName)));
			}

			try {
				// The script result must be a Number, or the cast throws ClassCastException. For
				// example, "a / b" with a=10 and b=4 gives 2.5, which "0.00" formats as "2.50". A
				// ScriptException yields an empty string.
				Double v = ((Number) se.eval(this.script)).doubleValue();
				return new DecimalFormat(vformatter).format(v);
			} catch (ScriptException e) {
				e.printStackTrace();
			}
			return "";
		}
	}

	/**
	 * 0 个位
		0.00	表示两位小数 
		#.#### 	四位小数
		#,### 	每三位以逗号进行分隔。
		0,000.00 	每三位以逗号分隔，两位小数。
		#.### 	四舍五入到三位小数
		74.2% 百分数 
		#.00E0  	科学计数法 
	 */
	public static void main(String[] args) {
		// Prints sample DecimalFormat outputs. For example, "0.00" prints 3.14, "00.000" prints
		// 03.142 and "#.##%" prints 314.16%.
		double pi = 3.1415927;
		System.out.println(new DecimalFormat( "0").format(pi));
		System.out.println( new DecimalFormat( "0.00").format(pi));
		System.out.println( new DecimalFormat( "00.000").format(pi));
		System.out.println( new DecimalFormat( "#").format(pi));
		System.out.println( new DecimalFormat( "#.##%").format(pi));

		long c = 299792458 ;  // 光速
		System.out.println( new DecimalFormat( "#.#####E0").format(c));
		System.out.println( new DecimalFormat( "00.####E0").format(c));
		System.out.println( new DecimalFormat( ",###").format(c));
		System.out.println( new DecimalFormat( "光速大小为每秒,###米。").format(c));
	}
}
