/*
 * Builds, once at class load, a shared set of DynamicReports styles, one report template, a
 * currency data type and a page footer, which the report template classes in this package apply to
 * the reports they build. The styles derive from one another, so a change to a parent style
 * reaches every style built from it. createTitleComponent returns a logo-plus-title header. It
 * also stores its inner part in a mutable static field, so that field always holds the title built
 * most recently by any caller.
 */
package com.lantavio.common.report.templates;

import java.awt.Color;
import java.util.Locale;

import net.sf.dynamicreports.report.base.expression.AbstractValueFormatter;
import net.sf.dynamicreports.report.builder.DynamicReports;
import net.sf.dynamicreports.report.builder.ReportTemplateBuilder;
import net.sf.dynamicreports.report.builder.component.ComponentBuilder;
import net.sf.dynamicreports.report.builder.component.TextFieldBuilder;
import net.sf.dynamicreports.report.builder.datatype.BigDecimalType;
import net.sf.dynamicreports.report.builder.style.StyleBuilder;
import net.sf.dynamicreports.report.builder.tableofcontents.TableOfContentsCustomizerBuilder;
import net.sf.dynamicreports.report.constant.HorizontalAlignment;
import net.sf.dynamicreports.report.constant.LineSpacing;
import net.sf.dynamicreports.report.constant.VerticalAlignment;
import net.sf.dynamicreports.report.definition.ReportParameters;

public class BaseTemplates extends DynamicReports {
	/**
	 * Root of the style tree, with 2-unit padding and a 12-point font; every StyleBuilder field
	 * below derives from it, directly or through another style.
	 */
	public static final StyleBuilder rootStyle;
	public static final StyleBuilder boldStyle;
	public static final StyleBuilder italicStyle;
	public static final StyleBuilder boldCenteredStyle;
	public static final StyleBuilder bold12CenteredStyle;
	public static final StyleBuilder bold18CenteredStyle;
	public static final StyleBuilder bold22CenteredStyle;
	public static final StyleBuilder columnStyle;
	public static final StyleBuilder columnTitleStyle;
	public static final StyleBuilder groupStyle;
	public static final StyleBuilder subtotalStyle;

	// global report template
	public static final ReportTemplateBuilder reportTemplate;

	// custom value format
	public static final CurrencyType currencyType;

	// last title component built by createTitleComponent
	public static ComponentBuilder<?, ?> dynamicReportsComponent;

	// page footer with "page X of Y"
	public static final ComponentBuilder<?, ?> footerComponent;

	static {
		rootStyle = stl.style().setPadding(2).setFontSize(12);
		boldStyle = stl.style(rootStyle).bold().setLineSpacing(LineSpacing.DOUBLE);
		italicStyle = stl.style(rootStyle).italic().setLineSpacing(LineSpacing.DOUBLE);
		boldCenteredStyle = stl.style(boldStyle).setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.MIDDLE);
		// Sets 12 points, the size already inherited from rootStyle, so it renders like
		// boldCenteredStyle.
		bold12CenteredStyle = stl.style(boldCenteredStyle).setFontSize(12);
		bold18CenteredStyle = stl.style(boldCenteredStyle).setFontSize(18);
		bold22CenteredStyle = stl.style(boldCenteredStyle).setFontSize(22).setLineSpacing(LineSpacing.DOUBLE);
		columnStyle = stl.style(rootStyle).setVerticalAlignment(VerticalAlignment.MIDDLE).setHorizontalAlignment(
				HorizontalAlignment.CENTER).setLineSpacing(LineSpacing.DOUBLE);
		columnTitleStyle = stl.style(columnStyle).setBorder(stl.pen1Point()).setHorizontalAlignment(
				HorizontalAlignment.CENTER).setBackgroundColor(Color.LIGHT_GRAY).bold().setLineSpacing(
				LineSpacing.DOUBLE);
		groupStyle = stl.style(boldStyle).setHorizontalAlignment(HorizontalAlignment.LEFT).setLineSpacing(
				LineSpacing.DOUBLE);
		subtotalStyle = stl.style(boldStyle).setTopBorder(stl.pen1Point());

		// The crosstab styles stay local and reach reports only through reportTemplate. Group
		// totals (170 gray) and grand totals (140 gray) get darker shades than the light-gray
		// headers, so the two kinds of total cells look different.
		StyleBuilder crosstabGroupStyle = stl.style(columnTitleStyle);
		StyleBuilder crosstabGroupTotalStyle = stl.style(columnTitleStyle).setBackgroundColor(new Color(170, 170, 170)).setLineSpacing(
				LineSpacing.DOUBLE);
		StyleBuilder crosstabGrandTotalStyle = stl.style(columnTitleStyle).setBackgroundColor(new Color(140, 140, 140)).setLineSpacing(
				LineSpacing.DOUBLE);
		StyleBuilder crosstabCellStyle = stl.style(columnStyle).setBorder(stl.pen1Point());

		// Only level-0 table-of-contents headings get the bold, double-spaced style.
		TableOfContentsCustomizerBuilder tableOfContentsCustomizer = tableOfContentsCustomizer().setHeadingStyle(0,
				stl.style(rootStyle).bold().setLineSpacing(LineSpacing.DOUBLE));

		// The template locale set here is what CurrencyValueFormatter later reads back through
		// reportParameters.getLocale(). Detail rows and crosstab rows are striped on even rows.
		reportTemplate = template().setLocale(Locale.CHINESE).setTextStyle(stl.style().setFontSize(14)
				.setLineSpacing(LineSpacing.DOUBLE))
				.setColumnStyle(columnStyle).setColumnTitleStyle(columnTitleStyle).setGroupStyle(groupStyle).setGroupTitleStyle(
						groupStyle).setSubtotalStyle(subtotalStyle).highlightDetailEvenRows().crosstabHighlightEvenRows().setCrosstabGroupStyle(
						crosstabGroupStyle).setCrosstabGroupTotalStyle(crosstabGroupTotalStyle).setCrosstabGrandTotalStyle(
						crosstabGrandTotalStyle).setCrosstabCellStyle(crosstabCellStyle).setTableOfContentsCustomizer(
						tableOfContentsCustomizer);
		currencyType = new CurrencyType();
		// A single shared footer instance that every template in this package passes to
		// pageFooter.
		footerComponent = cmp.pageXofY().setStyle(stl.style(boldCenteredStyle).setTopBorder(stl.pen1Point()));
	}

	/**
	 * Puts a 64x64 cell holding placeholder text next to the centered 22-point label; ReportHelper
	 * later swaps that text for an img tag in the HTML. The horizontal rule and a 12-unit vertical
	 * gap follow as separate rows beneath the title.
	 */
	public static ComponentBuilder<?, ?> createTitleComponent(String label) {
		ComponentBuilder<?, ?> titleComponent = cmp.horizontalList(cmp.text("Thisisthelogo").setFixedDimension(
				64, 64), cmp.verticalList(cmp.text(label).setStyle(bold22CenteredStyle).setHorizontalAlignment(
				HorizontalAlignment.CENTER)));
		// Each call replaces the previous value, so this field reflects only the latest title
		// built.
		dynamicReportsComponent = titleComponent;
		return cmp.horizontalList().add(titleComponent).newRow().add(cmp.line()).newRow().add(cmp.verticalGap(
				12));
	}

	public static CurrencyValueFormatter createCurrencyValueFormatter(String label) {
		return new CurrencyValueFormatter(label);
	}

	public static class CurrencyType extends BigDecimalType {
		private static final long serialVersionUID = 1L;

		/**
		 * The "$" is a literal, "#,###" groups digits by thousands and ".00" always keeps two
		 * decimals. For example, 1234.5 becomes "$ 1,234.50" and 0.5 becomes "$ .50", because "#"
		 * allows an empty integer part.
		 */
		@Override
		public String getPattern() {
			return "$ #,###.00";
		}
	}

	private static class CurrencyValueFormatter extends AbstractValueFormatter<String, Number> {
		private static final long serialVersionUID = 1L;

		private String label;

		public CurrencyValueFormatter(String label) {
			this.label = label;
		}

		/**
		 * Joins label and the formatted number with no separator. For example, label "Total: " and
		 * 1234.5 give "Total: $ 1,234.50" under a locale that groups with commas.
		 */
		@Override
		public String format(Number value, ReportParameters reportParameters) {
			return label + currencyType.valueToString(value, reportParameters.getLocale());
		}
	}
}
