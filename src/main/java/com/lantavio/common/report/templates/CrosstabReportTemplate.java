/*
 * Turns a list of row/column/measure statistics into an HTML crosstab report. build defines one
 * string row group, one string column group and a summed Long measure. It places the crosstab in
 * the report summary, under the shared title and above the shared footer, and passes the filled
 * JasperPrint to ReportHelper for HTML export. createDataSource first sorts the caller's list in
 * place by measure, largest first. It then copies each entry into a three-column DataSource whose
 * column names must match the group and measure names used in build.
 */
package com.lantavio.common.report.templates;

import com.lantavio.common.report.dto.CrosstabReportStatDTO;
import com.lantavio.common.report.entity.CrosstabReport;
import com.lantavio.common.report.example.DataSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.crosstab.CrosstabBuilder;
import net.sf.dynamicreports.report.builder.crosstab.CrosstabColumnGroupBuilder;
import net.sf.dynamicreports.report.builder.crosstab.CrosstabRowGroupBuilder;
import net.sf.dynamicreports.report.constant.Calculation;
import net.sf.dynamicreports.report.constant.PageOrientation;
import net.sf.dynamicreports.report.constant.PageType;
import net.sf.dynamicreports.report.exception.DRException;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperPrint;

import org.springframework.beans.factory.annotation.Autowired;

public class CrosstabReportTemplate {
	@Autowired
	private ReportHelper reportHelper;

	/**
	 * Returns null when building throws DRException, which only prints a stack trace. Otherwise it
	 * returns whatever ReportHelper produces, which is itself null when the export has no page
	 * anchor.
	 */
	public String build(List<CrosstabReportStatDTO> data, CrosstabReport report) {
		String html = null;
		// group
		CrosstabRowGroupBuilder<String> rowGroup = DynamicReports.ctab.rowGroup("rowGroup", String.class).setTotalHeader("统计").setHeaderWidth(
				180);
		CrosstabColumnGroupBuilder<String> columnGroup = DynamicReports.ctab.columnGroup("columnGroup", String.class).setTotalHeader(
				"统计");

		// measure
		CrosstabBuilder crosstab = DynamicReports.ctab.crosstab().headerCell(DynamicReports.cmp.text(report.getHeaderText()).setStyle(
				BaseTemplates.boldCenteredStyle)).rowGroups(rowGroup).columnGroups(columnGroup).measures(DynamicReports.ctab.measure(
				"measure", Long.class, Calculation.SUM));

		try {
			JasperPrint jasperPrint = DynamicReports.report().setPageFormat(PageType.A4, PageOrientation.LANDSCAPE).setTemplate(
					BaseTemplates.reportTemplate).title(BaseTemplates.createTitleComponent(report.getTitle())).summary(
					crosstab).pageFooter(BaseTemplates.footerComponent).setDataSource(createDataSource(data)).toJasperPrint();
			html = reportHelper.getHTMLCodeByJasperPrint(jasperPrint);
		} catch (DRException e) {
			e.printStackTrace();
		}
		return html;
	}

	private JRDataSource createDataSource(List<CrosstabReportStatDTO> data) {
		// Sorting happens in place, so the caller's list is reordered as a side effect of
		// building.
		sort(data);
		DataSource dataSource = new DataSource("rowGroup", "columnGroup", "measure");
		for (CrosstabReportStatDTO dto : data) {
			dataSource.add(dto.getRowGroup(), dto.getColumnGroup(), dto.getMeasure());
		}
		return dataSource;
	}

	// orders by measure, largest first
	private class DTOComparator implements Comparator<CrosstabReportStatDTO> {
		@Override
		public int compare(CrosstabReportStatDTO o1, CrosstabReportStatDTO o2) {
			if (o1.getMeasure() < o2.getMeasure()) {
				return 1;
			}
			if (o1.getMeasure() > o2.getMeasure()) {
				return -1;
			}
			return 0;
		}
	}

	private void sort(List<CrosstabReportStatDTO> data) {
		Collections.sort(data, new DTOComparator());
	}

	/**
	 * Sorts three DTOs with measures 100, 150 and 80 into 150, 100, 80, without printing anything
	 * or building a report.
	 */
	public static void main (String[] args){
		List<CrosstabReportStatDTO> list = new ArrayList<CrosstabReportStatDTO>(3);
		CrosstabReportStatDTO dto1 = new CrosstabReportStatDTO();
		dto1.setMeasure(100L);
		list.add(dto1);
		
		CrosstabReportStatDTO dto2 = new CrosstabReportStatDTO();
		dto2.setMeasure(150L);
		list.add(dto2);
		
		CrosstabReportStatDTO dto3 = new CrosstabReportStatDTO();
		dto3.setMeasure(80L);
		list.add(dto3); 
		
		CrosstabReportTemplate ct = new CrosstabReportTemplate();
		ct.sort(list);
	}
}
