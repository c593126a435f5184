/*
 * Runs the crosstab, report-variable and KPI actions against CustomReportParams rows and checks
 * the flattened HTML and JSON pages. It then tests the KPI DAO's row merging and the KPI template
 * directly. rows inserts tagged rows, filter stores a one-expression filter on description, call
 * sends a request, show flattens htmlCode and id reads a numeric id from JSON.
 */
package com.lantavio.common.report.action;

import com.lantavio.common.config.customfilter.entity.CustomExpression;
import com.lantavio.common.config.customfilter.entity.CustomFilter;
import com.lantavio.common.report.dao.KPIReportDAO;
import com.lantavio.common.report.entity.CustomReportParams;
import com.lantavio.common.report.entity.KPIReport;
import com.lantavio.common.report.entity.ReportVariable;
import com.lantavio.common.report.templates.KPIReportTemplate;
import com.opensymphony.xwork2.ActionContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.sql.DataSource;

import org.apache.struts2.StrutsSpringTestCase;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Jobs 14 (crosstab) and 15 (report variables, KPI) through struts.xml and applicationContext.xml,
 * counting CustomReportParams rows that each run tags with its own description.
 */
public class CrosstabKPIReportActionTest extends StrutsSpringTestCase {

	/**
	 * Passed as entityClass to every saved report and variable.
	 */
	private static final String E = CustomReportParams.class.getName();
	/**
	 * Unique per test instance; it is the description that the filters select, so rows from other
	 * runs never count.
	 */
	private final String batch = "t6-" + System.nanoTime();
	private JdbcTemplate jdbc;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		jdbc = new JdbcTemplate((DataSource) applicationContext.getBean("dataSource"));
	}

	/** Rows (valueSelector, paramAlias, paramDefaultValue) with the given description. */
	private void rows(String description, String... c) {
		for (int i = 0; i < c.length; i += 3)
			jdbc.update("insert into CustomReportParams (valueSelector, paramAlias, paramDefaultValue, description)"
					+ " values (?, ?, ?, ?)", c[i], c[i + 1], c[i + 2], description);
	}

	/** A saved filter "description eq stored": {filterId, expId}. */
	private String[] filter(String stored) {
		jdbc.update("insert into CustomFilter (filterName) values (?)", batch);
		long f = jdbc.queryForLong("select max(filterId) from CustomFilter where filterName = ?", batch);
		jdbc.update("insert into CustomExpression (propName, operator, propValue, filterId) values ('description', 'eq', ?, ?)",
				stored, f);
		// Each filter has a single expression, so this query yields exactly one expId; both ids
		// are returned as strings for use as request parameters.
		return new String[] { "" + f, "" + jdbc.queryForLong("select expId from CustomExpression where filterId = ?", f) };
	}

	/**
	 * A fresh request and action context (as the Struts filter gives each request); otherwise the
	 * chain interceptor copies the previous action's fields onto the new one.
	 */
	private String call(String action, String... p) throws Exception {
		ActionContext.setContext(null);
		initServletMockObjects();
		// addParameter appends, so a repeated key such as variableIds becomes a multi-valued
		// parameter.
		for (int i = 0; i < p.length; i += 2)
			request.addParameter(p[i], p[i + 1]);
		try {
			return executeAction("/report/" + action + ".action");
		} catch (ServletException e) {
			return response.getContentAsString();
		}
	}

	private String show(String action, String... p) throws Exception {
		call(action, p);
		return text((String) findValueAfterExecute("htmlCode"));
	}

	private static String text(String html) {
		// Tags and non-breaking spaces become spaces and whitespace collapses, so a row reads as
		// its cell values separated by single spaces.
		return html.replaceAll("<[^>]*>|&nbsp;", " ").replaceAll("\\s+", " ");
	}

	private static String id(String json, String key) {
		Matcher m = Pattern.compile("\"" + key + "\":(\\d+)").matcher(json);
		assertTrue(json, m.find());
		return m.group(1);
	}

	public void testCrosstabJob() throws Exception {
		// Batch rows by (valueSelector, paramAlias): a x twice, a y once and b y twice; one more a
		// x row carries the B description.
		rows(batch, "a", "x", null, "a", "x", null, "a", "y", null, "b", "y", null, "b", "y", null);
		rows(batch + "B", "a", "x", null);
		String[] f = filter(batch + "B");
		String c = "crosstabReportDTO.";
		String id = id(call("crosstabReport_save", c + "reportName", batch, c + "title", "T", c + "entityClass", E,
				c + "rowGroup", "valueSelector", c + "columnGroup", "paramAlias", c + "statisticField", "paramId",
				c + "headerText", "H", c + "customFilterNo", f[0]), "reportId");
		assertTrue(call("crosstabReport_findPager", "baseReportQueryDTO.reportName", batch)
				.contains("\"customFilterName\":\"" + batch + "\""));
		// Overriding the stored value with the batch selects the five batch rows, for that request
		// only.
		String[] exp = { "reportId", id, "customFilterDTO.expressions[0].expId", f[1],
				"customFilterDTO.expressions[0].propValue", batch };
		// Rows a and b against columns x and y: a has 2 and 1 (total 3), b has no x so 0 and 2
		// (total 2), and the column totals are 2, 3 and 5.
		assertTrue(show("crosstabReport_show", exp).contains(" H x y 统计 a 2 1 3 b 0 2 2 统计 2 3 5 "));
		// The stored filter selects only the B row, which gives a single a x cell.
		assertTrue(show("crosstabReport_show", "reportId", id).contains(" H x 统计 a 1 1 统计 1 1 "));

		call("crosstabReport_merge", c + "reportId", id, c + "reportName", batch, c + "title", "T", c + "entityClass", E,
				c + "rowGroup", "paramAlias", c + "columnGroup", "valueSelector", c + "statisticField", "paramId",
				c + "headerText", "H", c + "customFilterNo", f[0]);
		// Swapping the row and column groups transposes the table: x is 2 0, y is 1 2, and the
		// totals are 3 2 5.
		assertTrue(show("crosstabReport_show", exp).contains(" H a b 统计 x 2 0 2 y 1 2 3 统计 3 2 5 "));
		call("crosstabReport_delete", "reportIds", id);
		assertTrue(call("crosstabReport_findPager", "baseReportQueryDTO.reportName", batch).contains("\"totalSize\":0"));
		assertTrue(call("crosstabReport_show", "reportId", id).contains("ERROR_REPORT_GENERATE_ERROR"));
	}

	public void testKPIJobWithReportVariables() throws Exception {
		// valueSelector and paramDefaultValue per row: a has v, null, v and b has v, null; the B
		// row adds one more a v.
		rows(batch, "a", null, "v", "a", null, null, "a", null, "v", "b", null, "v", "b", null, null);
		rows(batch + "B", "a", null, "v");
		String[] f = filter(batch + "B");
		String v = "reportVariableDTO.", k = "kpiReportDTO.", q = "reportVariableQueryDTO.";
		// done counts paramDefaultValue per group: a 2, b 1.
		String done = id(call("reportVariable_save", v + "variableName", batch, v + "variableCode", "done", v + "statField",
				"paramDefaultValue", v + "isGrouped", "true", v + "entityClass", E), "variableId");
		// total counts paramId over all filtered rows, ungrouped: 5.
		String total = id(call("reportVariable_save", v + "variableName", batch, v + "variableCode", "total", v + "statField",
				"paramId", v + "isGrouped", "false", v + "entityClass", E), "variableId");
		assertTrue(call("reportVariable_findPager", q + "reportId", "-1", q + "variableName", batch).contains("\"totalSize\":2"));
		// variableIds is repeated, once per variable, which call turns into a multi-valued
		// parameter.
		String id = id(call("kpiReport_save", k + "reportName", batch, k + "entityClass", E, k + "groupField", "valueSelector",
				k + "groupFieldName", "G", k + "KPIName", "Rate", k + "KPIExpression", "done/total*100", k + "formatter", "0.0",
				k + "customFilterNo", f[0], k + "variableIds", done, k + "variableIds", total), "reportId");
		// Saving the report ties both variables to it, which leaves none unrelated under this
		// name.
		assertTrue(call("reportVariable_findPager", q + "reportId", "-1", q + "variableName", batch).contains("\"totalSize\":0"));
		// mailed counts paramDefaultValue across all rows: 3 of the 5 have it.
		String mailed = id(call("reportVariable_save", v + "variableName", batch, v + "variableCode", "mailed", v + "statField",
				"paramDefaultValue", v + "isGrouped", "false", v + "entityClass", E, v + "reportId", id), "variableId");
		assertTrue(call("reportVariable_findPager", q + "reportId", id).contains("\"totalSize\":3"));

		String[] exp = { "reportId", id, "customFilterDTO.expressions[0].expId", f[1],
				"customFilterDTO.expressions[0].propValue", batch };
		// Rate for a is 2 over 5 times 100, shown as 40.0 under 0.0; b gives 1 over 5, 20.0;
		// mailed is listed though the expression ignores it.
		assertTrue(show("kpiReport_show", exp).contains(" G done total mailed Rate a 2 5 3 40.0 b 1 5 3 20.0 "));
		call("kpiReport_merge", k + "reportId", id, k + "reportName", batch, k + "entityClass", E, k + "groupField",
				"valueSelector", k + "groupFieldName", "G", k + "KPIName", "Rate", k + "KPIExpression", "done/mailed*100",
				k + "formatter", "0.00", k + "customFilterNo", f[0]);
		// The merge sends no variableIds, yet all three stay: a is 2 over 3 times 100, 66.67 under
		// 0.00, and b is 33.33.
		assertTrue(show("kpiReport_show", exp).contains(" a 2 5 3 66.67 b 1 5 3 33.33 "));

		call("reportVariable_merge", v + "variableId", mailed, v + "variableName", batch + "m", v + "variableCode", "mailed",
				v + "statField", "paramDefaultValue", v + "isGrouped", "false", v + "entityClass", E, v + "isRelated", "Yes");
		assertTrue(call("reportVariable_findPager", q + "variableName", batch + "m").contains("\"totalSize\":1"));
		call("reportVariable_delete", "variableIds", mailed, "reportId", id);
		assertTrue(call("reportVariable_findPager", q + "reportId", id).contains("\"totalSize\":2"));
		call("kpiReport_delete", "reportIds", id);
		assertTrue(call("kpiReport_findPager", "baseReportQueryDTO.reportName", batch).contains("\"totalSize\":0"));
		assertTrue(call("kpiReport_show", "reportId", id).contains("ERROR_REPORT_GENERATE_ERROR"));
		call("reportVariable_delete", "variableIds", done, "reportId", id); // the report is gone: the row alone
		// Only total is left under the batch name: done and mailed have been deleted, and deleting
		// the report kept total.
		assertTrue(call("reportVariable_findPager", q + "variableName", batch).contains("\"totalSize\":1"));
	}

	/** One ungrouped count comes back as a Long per row, several as an Object[]. */
	public void testNoneGroupdsWithOneAndSeveralTotals() {
		KPIReportDAO dao = new KPIReportDAO();
		// The raw ArrayList lets a list of Longs stand where rows are expected; the single Long
		// comes back as it is.
		assertEquals(Arrays.asList(7L), dao.getNoneGroupds(new ArrayList(Arrays.asList(7L))));
		List<Object[]> several = new ArrayList<Object[]>();
		several.add(new Object[] { 7L, 5L });
		// A single Object[] row is unpacked into its values, 7 and then 5.
		assertEquals(Arrays.asList(7L, 5L), dao.getNoneGroupds(several));
	}

	private static ReportVariable var(String code, String field, boolean grouped) {
		ReportVariable vb = new ReportVariable();
		vb.setVariableCode(code);
		vb.setStatField(field);
		vb.setIsGrouped(grouped);
		return vb;
	}

	/** Each group row gets the overall totals appended, grouped counts first. */
	public void testRowMerging() {
		rows(batch, "a", null, "v", "a", null, null, "a", null, "v", "b", null, "v", "b", null, null);
		CustomExpression ce = new CustomExpression();
		ce.setPropName("description");
		ce.setOperator("eq");
		ce.setPropValue(batch);
		CustomFilter filter = new CustomFilter();
		filter.setExpressions(Collections.singletonList(ce));
		KPIReport report = new KPIReport();
		report.setGroupField("valueSelector");
		report.setReportVariables(Arrays.asList(var("total", "paramId", false), var("done", "paramDefaultValue", true),
				var("mailed", "paramDefaultValue", false), var("n", "paramId", true)));
		List<Object[]> rows = ((KPIReportDAO) applicationContext.getBean("kpiReportDAO")).findKPIStats(filter, null,
				CustomReportParams.class, report);
		List<String> got = new ArrayList<String>();
		for (Object[] row : rows)
			got.add(Arrays.toString(row));
		Collections.sort(got);
		// a has grouped done 2 and n 3, then ungrouped total 5 and mailed 3; b has 1, 2, 5 and 3.
		// Sorting makes the group order irrelevant.
		assertEquals(Arrays.asList("[a, 2, 3, 5, 3]", "[b, 1, 2, 5, 3]"), got);
		got.clear();
		for (boolean grouped : new boolean[] { true, false }) { // only grouped ones: no totals; none: the group value alone
			report.setReportVariables(Arrays.asList(var("done", "paramDefaultValue", grouped)));
			for (Object[] row : ((KPIReportDAO) applicationContext.getBean("kpiReportDAO")).findKPIStats(filter, null, CustomReportParams.class, report))
				got.add(Arrays.toString(row));
		}
		Collections.sort(got);
		// Grouped, done gives 2 for a and 1 for b; ungrouped, it gives 3 on both rows.
		assertEquals(Arrays.asList("[a, 2]", "[a, 3]", "[b, 1]", "[b, 3]"), got);
	}

	/** The KPI column is the script's value, whatever number type Nashorn answers, in the formatter. */
	public void testTemplateExpression() {
		KPIReportTemplate template = (KPIReportTemplate) applicationContext.getBean("kpiReportTemplate");
		KPIReport report = new KPIReport();
		report.setGroupField("g");
		report.setFormatter("0.0");
		List<Object[]> data = Collections.singletonList(new Object[] { "a", 3L, 7L });
		String[] names = { "done", "total" };
		report.setKPIExpression("done/total*100");
		// 3 over 7 times 100 is 42.857..., which 0.0 rounds to 42.9.
		assertTrue(text(template.build(data, names, report)).contains(" a 3 7 42.9 "));
		report.setKPIExpression("total-done>3 ? done : 0");
		// total minus done is 4, which is above 3, so the result is done, 3, formatted as 3.0.
		assertTrue(text(template.build(data, names, report)).contains(" a 3 7 3.0 "));
		report.setFormatter(null); // the default, not the last report's
		// Without a formatter the value prints with two decimals.
		assertTrue(text(template.build(data, names, report)).contains(" a 3 7 3.00 "));
	}
}
