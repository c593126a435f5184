/*
 * Renders a list of group/aggregate statistics as an HTML report: a two-column table of group
 * label and number, with a 3D pie chart of the same figures as the summary, on landscape A4.
 * `build` sets up the columns and chart, takes its rows from `createDataSource`, turns the result
 * into a JasperPrint and hands that to the injected ReportHelper for HTML. `createDataSource`
 * sorts the list by aggregate, largest first, before filling the rows, so the table and the pie
 * slices follow that order.
 */
package com.lantavio.common.report.templates;

import com.lantavio.common.report.dto.SingleGroupReportStatDTO;
import com.lantavio.common.report.entity.SingleGroupReport;
import com.lantavio.common.report.example.DataSource;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.column.TextColumnBuilder;
import net.sf.dynamicreports.report.constant.PageOrientation;
import net.sf.dynamicreports.report.constant.PageType;
import net.sf.dynamicreports.report.exception.DRException;
import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JasperPrint;

import org.springframework.beans.factory.annotation.Autowired;

public class SingleGroupReportTemplate extends DynamicReports {
    @Autowired
    private ReportHelper reportHelper;
    
    public String build(List data, SingleGroupReport entity) {
        // The field names "groupField" and "aggField" must match the names given to the DataSource
        // in createDataSource, or the columns find no values.
        TextColumnBuilder<String> itemColumn = col.column(entity.getXgroupFieldName(), "groupField", type.stringType());
        // With this pattern, 1234.5 shows as 1,234.5 and 3.14159 shows as 3.14.
        TextColumnBuilder<Number> quantityColumn = col.column("统计", "aggField", Number.class).setPattern("#,##0.##");

        JasperPrint jasperPrint;
		try {
			jasperPrint = report()
			        .setTemplate(BaseTemplates.reportTemplate)
			        .columns(itemColumn, quantityColumn)
			        .title(BaseTemplates.createTitleComponent(entity.getReportName()))
			        .summary(cht.pie3DChart()
			                  .setTitle( entity.getTitle() ) //饼图标题
			                  .setStyle(stl.style().setFontSize(12))
			                  .setKey(itemColumn)
			                  .series(cht.serie(quantityColumn))
					)
			        .pageFooter(BaseTemplates.footerComponent)
			        .setDataSource(createDataSource(data))
			        .setPageFormat(PageType.A4, PageOrientation.LANDSCAPE)
			        .toJasperPrint();
			 return reportHelper.getHTMLCodeByJasperPrint(jasperPrint);
		} catch (DRException e) {
			e.printStackTrace();
			return null;
		}
    }

    @SuppressWarnings("unchecked")
	public JRDataSource createDataSource(List<SingleGroupReportStatDTO> list ) {
        DataSource dataSource = new DataSource("groupField", "aggField");
        
        /**
		 * 在这里进行排序。
		 */
		ComparatorSingleGroupReportStatDTO comparator = new ComparatorSingleGroupReportStatDTO() ;
		// Collections.sort reorders the caller's list in place.
		Collections.sort(list, comparator );
		
		for ( SingleGroupReportStatDTO d : list ) {
			// String.valueOf turns a null group value into the text "null".
			dataSource.add(String.valueOf(d.getGroupField()),  d.getAggField());
		}
        return dataSource;
    }

	@SuppressWarnings("unchecked")
	private class ComparatorSingleGroupReportStatDTO implements Comparator{

		@Override
		public int compare(Object o1, Object o2) {
			SingleGroupReportStatDTO d1 = (SingleGroupReportStatDTO)o1;
			SingleGroupReportStatDTO d2 = (SingleGroupReportStatDTO)o2;
			// d2 is compared before d1, so the order is descending: for aggregates 3.0 and 7.0 the
			// result is positive, and 7.0 sorts first.
			return Double.compare(d2.getAggField().doubleValue(), d1.getAggField().doubleValue());
		}
	}
}
