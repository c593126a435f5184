/*
 * Drives CustomReportAction through its Struts URLs against the Spring data source, covering
 * saving a .jrxml, paging, merging, deleting, editing parameters, previewing and exporting. setUp
 * rebuilds the same five cr_test_order rows before every test. Saved reports mostly stay in
 * CustomReport, so the tests compare counts before and after a call rather than against fixed
 * numbers. run gives each call fresh mock servlet objects and turns a ServletException into the
 * response body, so error codes can be searched for as strings. The last two tests call
 * formatValue and generateParams on the action object directly.
 */
package com.lantavio.common.report.action;

import com.lantavio.common.config.util.AppConfigUtils;
import com.lantavio.common.exception.ApplicationException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletException;

import jxl.Workbook;
import jxl.Sheet;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.struts2.StrutsSpringTestCase;
import org.apache.struts2.json.JSONUtil;
import org.springframework.jdbc.core.JdbcTemplate;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/**
 * Jobs 1-7 of CustomReportAction through struts.xml, on the table cr_test_order and
 * src/test/resources/customReportTest.jrxml.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class CustomReportActionTest extends StrutsSpringTestCase {

	// Built anew in every setUp from the "dataSource" bean, so it shares the pool the action uses.
	private JdbcTemplate jdbc;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		jdbc = new JdbcTemplate((BasicDataSource) applicationContext.getBean("dataSource"));
		// CREATE IF NOT EXISTS followed by DELETE lets the table outlive a test while every test
		// still starts from exactly the rows inserted next.
		jdbc.execute("CREATE TABLE IF NOT EXISTS cr_test_order (customer VARCHAR(20), qty INT, ordered DATE, paid BOOLEAN)");
		jdbc.update("DELETE FROM cr_test_order");
		// The quantities and paid flags are spread so that filters can be told apart. For example,
		// minimum quantity 10, a start date after Ben's order and paid=true leave only Cid and
		// Dot. Ben's name also carries non-ASCII characters, which tests the export encodings.
		jdbc.update("INSERT INTO cr_test_order VALUES ('Ann',5,'2024-01-10',1),('Ben \u5f20\u4e09',12,'2024-02-15',0),"
				+ "('Cid',20,'2024-03-20',1),('Dot',30,'2024-04-25',1),('Eve',40,'2024-05-30',0)");
	}

	/** Runs the action with the given name=value parameters; an error result answers its body too. */
	private String run(String method, String... params) throws Exception {
		// Fresh request and response objects, so parameters and body text from the previous call
		// cannot leak into this one.
		initServletMockObjects();
		// params alternate name and value. An odd count would index past the end of the array.
		for (int i = 0; i < params.length; i += 2) {
			request.setParameter(params[i], params[i + 1]);
		}
		try {
			// executeAction answers the response body, which is how save gets the new report id.
			return executeAction("/report/customReport_" + method + ".action");
		} catch (ServletException e) {
			// On failure the action has already written its error body, so callers can look in it
			// for codes such as "ERROR_REPORT_GENERATE_ERROR".
			return response.getContentAsString();
		}
	}

	/** Saves the test report; answers the action's body (the new id, or the error). */
	private String save(String name, String... more) throws Exception {
		// The four fixed entries come first. A pair in more with the same name is set later and
		// replaces the earlier value, which is how the unreadable-file case swaps in its own
		// reportUrl.
		String[] p = new String[more.length + 4];
		p[0] = "customReportDTO.reportUrl";
		// The resource is passed as a filesystem path, not a classpath name, as the
		// nonexistent-path case in the first test relies on.
		p[1] = new File(getClass().getResource("/customReportTest.jrxml").toURI()).getPath();
		p[2] = "customReportDTO.reportName";
		p[3] = name;
		System.arraycopy(more, 0, p, 4, more.length);
		return run("save", p);
	}

	private long newTask(Long reportId) {
		// The daily cron is never reached during a test. A null reportId stands for a task over
		// all reports.
		jdbc.update("INSERT INTO ScheduledTask (cronExpression, reportId) VALUES ('0 0 6 * * ?', ?)", reportId);
		// The id is taken with MAX, which is only right while nothing else inserts tasks at the
		// same time.
		return jdbc.queryForObject("SELECT MAX(scheduledTaskId) FROM ScheduledTask", Long.class);
	}

	private String reportUrl(Object id) {
		// After a save this is the name of the copied file, not the source path that was sent.
		return jdbc.queryForObject("SELECT reportUrl FROM CustomReport WHERE reportId = ?", String.class, id);
	}

	private int count(String sql, Object... args) {
		// queryForObject throws unless the query gives exactly one row.
		return jdbc.queryForObject(sql, Integer.class, args);
	}

	public void testSaveCopiesTheFileAndStoresItsParameters() throws Exception {
		// The body of a successful save is the new reportId.
		long id = Long.parseLong(save("t-save"));
		String url = reportUrl(id);
		// The stored url is a generated name, and the file must exist in the custom report folder.
		assertTrue(url.matches("Report_\\d+\\.jrxml"));
		assertTrue(new File(AppConfigUtils.getInstance().getCustomReportPath(), url).isFile());
		// Name|alias|selector|default|description; the built-in parameters are left out.
		assertEquals(Arrays.asList("P_NAME|Customer|common_string|%|Customer", "P_MINQTY|P_MINQTY|common_int|-|-",
				"P_FROM|P_FROM|common_date|-|-", "P_PAID|P_PAID|common_boolean|true|-"),
				jdbc.queryForList("SELECT CONCAT_WS('|', paramName, paramAlias, valueSelector, IFNULL(paramDefaultValue, '-'),"
						+ " IFNULL(description, '-')) FROM CustomReportParams WHERE reportId = ? ORDER BY paramId", String.class, id));

		// With a scheduled task every parameter needs a default, and P_MINQTY has none.
		int reports = count("SELECT COUNT(*) FROM CustomReport");
		// Both counts are taken before the failing saves, to prove that a refused save leaves no
		// partial rows.
		int params = count("SELECT COUNT(*) FROM CustomReportParams");
		// Linking the save to an existing task makes defaults mandatory. P_MINQTY and P_FROM were
		// stored above without one.
		assertTrue(save("t-task", "customReportDTO.scheduledTaskId", "" + newTask(null)).contains("\"ERROR_CUSTOMREPORT_PARAM\""));
		assertEquals(reports, count("SELECT COUNT(*) FROM CustomReport"));
		assertEquals(params, count("SELECT COUNT(*) FROM CustomReportParams"));
		// A file that cannot be read saves no report.
		assertTrue(save("t-none", "customReportDTO.reportUrl", "/nonexistent/t-none.jrxml").contains("\"ERROR_REPORT_GENERATE_ERROR\""));
		// Neither kind of failure stores a CustomReport row.
		assertEquals(reports, count("SELECT COUNT(*) FROM CustomReport"));
	}

	private List<Map> pager(String... params) throws Exception {
		// The action answers JSON with totalSize and data, the rows of the requested page.
		Map page = (Map) JSONUtil.deserialize(run("findPager", params));
		// JSONUtil yields whole numbers as Long, so the count is widened before equals. totalSize
		// must be the count of the whole table, not of the page.
		assertEquals((long) count("SELECT COUNT(*) FROM CustomReport"), page.get("totalSize"));
		return (List<Map>) page.get("data");
	}

	public void testFindPagerSortsAndNamesTheScheduledTask() throws Exception {
		long a = Long.parseLong(save("t-pager-a"));
		long b = Long.parseLong(save("t-pager-b"));
		long task = newTask(a);
		// A page of two sorted by reportId descending holds the two reports just saved, b first,
		// because ids grow with each save.
		List<Map> rows = pager("page", "1", "rows", "2", "sidx", "reportId", "sord", "desc");
		assertEquals(2, rows.size());
		assertEquals(b, rows.get(0).get("reportId"));
		// Report b has no ScheduledTask row, so the joined task id is null.
		assertNull(rows.get(0).get("scheduledTaskId"));
		assertEquals(a, rows.get(1).get("reportId"));
		// The task id comes from the ScheduledTask row that points at report a.
		assertEquals(task, rows.get(1).get("scheduledTaskId"));
		// Ascending with one row per page gives the smallest id in the table.
		assertEquals((long) count("SELECT MIN(reportId) FROM CustomReport"),
				pager("page", "1", "rows", "1", "sidx", "reportId", "sord", "asc").get(0).get("reportId"));
	}

	public void testMergeIsSeenByFindPager() throws Exception {
		String id = save("t-merge");
		run("merge", "customReportDTO.reportId", id, "customReportDTO.reportName", "t-merged", "customReportDTO.dbType", "mysql",
				"customReportDTO.autoSend", "true", "customReportDTO.sendToEmail", "b@x.org;c@x.org",
				"customReportDTO.reportModule", "sales", "customReportDTO.reportBoolean", "false");
		Map row = pager("sidx", "reportId", "sord", "desc").get(0);
		// A TreeMap sorts the keys so the whole row can be compared as one string. reportUrl is
		// copied from the row because it is generated at save.
		assertEquals("{autoSend=true, dbType=mysql, reportBoolean=false, reportId=" + id + ", reportModule=sales, "
				+ "reportName=t-merged, reportTaskName=null, reportUrl=" + row.get("reportUrl")
				+ ", scheduledTaskId=null, sendToEmail=b@x.org;c@x.org}", new TreeMap(row).toString());
		// An auto-send report left behind would be mailed by every later auto-send run.
		run("delete", "reportIds", id);
	}

	public void testDeleteIsSeenByFindPager() throws Exception {
		String id = save("t-delete");
		// reportIds takes the ids to delete.
		run("delete", "reportIds", id);
		// A page of 1000 rows checks that the id is gone from the first thousand reports.
		for (Map row : pager("rows", "1000")) {
			assertFalse(id.equals("" + row.get("reportId")));
		}
		// Deleting a report removes its CustomReportParams rows as well.
		assertEquals(0, count("SELECT COUNT(*) FROM CustomReportParams WHERE reportId = ?", id));
	}

	public void testMergeAllParamsChangesTheStoredParameters() throws Exception {
		String id = save("t-params");
		// The parameters come back in the order they were stored, so index 1 is P_MINQTY.
		List<Map> params = (List<Map>) JSONUtil.deserialize(run("findParamsByReportId", "reportId", id));
		assertEquals("P_MINQTY", params.get(1).get("paramName"));
		// Fields are bound as paramsMap[paramId].field, so only the parameter with that id is
		// changed.
		String key = "paramsMap[" + params.get(1).get("paramId") + "].";
		run("mergeAllParams", key + "paramAlias", "Minimum", key + "valueSelector", "common_string", key + "paramDefaultValue", "10");
		List<Map> after = (List<Map>) JSONUtil.deserialize(run("findParamsByReportId", "reportId", id));
		assertEquals("Minimum|common_string|10", after.get(1).get("paramAlias") + "|" + after.get(1).get("valueSelector")
				+ "|" + after.get(1).get("paramDefaultValue"));
		// The other parameter is left exactly as it was.
		assertEquals(params.get(0), after.get(0));
	}

	public void testShowReportFiltersByTypedValuesAndRefusesMistakes() throws Exception {
		String id = save("t-show");
		String url = reportUrl(id);
		// fileName is the stored generated name. Every parameter is given as text and typed by its
		// selector.
		run("showReport", "reportId", id, "fileName", url, "previewMap['P_NAME']", "%", "previewMap['P_MINQTY']", "10",
				"previewMap['P_FROM']", "2024-03-01", "previewMap['P_PAID']", "true");
		// The preview HTML is read from the value stack, not from the response.
		String html = (String) findValueAfterExecute("htmlReport");
		assertTrue(html.contains("Cid") && html.contains("Dot"));
		assertFalse(html.contains("Ann") || html.contains("Ben") || html.contains("Eve"));
		// The filled report is kept in the session under currentReportPrint.
		assertNotNull(request.getSession().getAttribute("currentReportPrint"));

		// Text that does not parse as common_int is refused with a type error.
		assertTrue(run("showReport", "reportId", id, "fileName", url, "previewMap['P_MINQTY']", "abc")
				.contains("\"ERROR_REPORT_PARAM_DATA_TYPE\""));
		// A fileName leading out of the report folder fails as a generation error.
		assertTrue(run("showReport", "reportId", id, "fileName", "../x.jrxml").contains("\"ERROR_REPORT_GENERATE_ERROR\""));
	}

	public void testExportReportInEachFormat() throws Exception {
		String id = save("t-export");
		String url = reportUrl(id);
		BasicDataSource ds = (BasicDataSource) applicationContext.getBean("dataSource");
		// Compared after all exports to show each export gave its connection back.
		int active = ds.getNumActive();
		// Pairs of format and the expected content-type prefix.
		String[] formats = { "pdf", "application/pdf", "html", "text/html", "csv", "text/csv", "xls", "application/vnd.ms-excel" };
		for (int i = 0; i < formats.length; i += 2) {
			// P_PAID=false keeps Ben and Eve and drops the paid rows.
			run("exportReport", "reportId", id, "fileName", url, "format", formats[i], "previewMap['P_PAID']", "false");
			assertTrue(response.getContentType().startsWith(formats[i + 1]));
			byte[] body = response.getContentAsByteArray();
			String text;
			if (i == 0) {
				// Only the Latin part of Ben's name is looked for in the PDF, which the check
				// below allows for.
				text = new PdfTextExtractor(new PdfReader(body)).getTextFromPage(1);
			} else if (i == 6) {
				// The first two cells of row 0 and the first cell of row 1 are joined into one
				// string.
				Sheet sheet = Workbook.getWorkbook(new ByteArrayInputStream(body)).getSheet(0);
				text = sheet.getCell(0, 0).getContents() + sheet.getCell(1, 0).getContents() + sheet.getCell(0, 1).getContents();
			} else {
				// CSV (i == 4) is decoded as GBK and HTML as UTF-8, so the non-ASCII name only
				// matches if each export used that charset.
				text = new String(body, i == 4 ? "GBK" : "UTF-8");
			}
			assertTrue(text, text.contains(i == 0 ? "Ben" : "Ben \u5f20\u4e09") && text.contains("12") && text.contains("Eve"));
			assertFalse(text.contains("Cid"));
		}
		assertEquals(active, ds.getNumActive());
		// An unknown format is refused with its name in the message.
		assertTrue(run("exportReport", "reportId", id, "fileName", url, "format", "doc").contains("Unknown report format: doc"));
	}

	public void testFormatValueTypesBySelector() throws Exception {
		// Taking the action from the proxy without executing it gives an object with its
		// dependencies set.
		CustomReportAction action = (CustomReportAction) getActionProxy("/report/customReport_showReport.action").getAction();
		assertEquals(42, action.formatValue("common_int", "42"));
		assertEquals("x", action.formatValue("common_string", "x"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-03-01"), action.formatValue("common_date", "2024-03-01"));
		// Only "true" in any letter case gives true. Other text such as "yes" gives false, not an
		// error.
		assertEquals(true, action.formatValue("common_boolean", "TRUE"));
		assertEquals(false, action.formatValue("common_boolean", "yes"));
		// An unknown selector keeps the value as a string.
		assertEquals("7", action.formatValue("common_company", "7"));
		assertNull(action.formatValue("common_int", null));
		// Decimals are refused for common_int, and dates must be in yyyy-MM-dd form.
		for (String[] bad : new String[][] { { "common_int", "abc" }, { "common_int", "4.5" }, { "common_date", "01/03/2024" } }) {
			try {
				action.formatValue(bad[0], bad[1]);
				fail(bad[1]);
			} catch (ApplicationException e) {
				assertEquals("ERROR_REPORT_PARAM_DATA_TYPE", e.getErrorCode());
			}
		}
	}

	// Without a previewMap only parameters with defaults appear, typed by selector: "true" becomes
	// Boolean true and "%" stays a string.
	public void testGenerateParamsUsesDefaultsOnlyWithoutPreviewMap() throws Exception {
		CustomReportAction action = (CustomReportAction) getActionProxy("/report/customReport_showReport.action").getAction();
		action.setReportId(Long.parseLong(save("t-generate")));
		Map<String, Object> expected = new HashMap<String, Object>();
		expected.put("P_NAME", "%");
		expected.put("P_PAID", true);
		assertEquals(expected, action.generateParams());
		action.setPreviewMap(Collections.singletonMap("P_MINQTY", "20"));
		// With a previewMap only its entries are used: "20" becomes the Integer 20 and the
		// defaults are dropped.
		assertEquals(Collections.singletonMap("P_MINQTY", 20), action.generateParams());
	}
}
