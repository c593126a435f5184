/*
 * Runs the fixed .jrxml reports of ReportAction through their Struts routes and checks the rows,
 * labels and errors they produce. setUp copies test templates into the report folder under the
 * names and subfolders that the action treats specially. It adds four rpt_ticket rows named with a
 * per-test prefix k, and only row a belongs to the random user id. tearDown removes those copies
 * and rows, then fails the test if any pooled connection is still active. With the pool wait
 * capped at five seconds, a leak shows up as a failure rather than a hang. The last test calls the
 * parameter-building methods of a bare ReportAction.
 */
package com.lantavio.common.report.action;

import com.lantavio.common.config.util.AppConfigUtils;
import com.lantavio.common.report.dto.ReportVariableDTO;
import com.lantavio.common.report.service.IReportVariableService;
import com.lowagie.text.pdf.PdfReader;
import com.opensymphony.xwork2.ActionContext;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;

import jxl.Sheet;
import jxl.Workbook;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.struts2.StrutsSpringTestCase;

/**
 * Jobs 8-11: the fixed .jrxml reports through struts.xml, on rows of rpt_ticket made here and an
 * HQL report over ReportVariable; then the parameter rules of ReportAction.
 */
public class ReportActionTest extends StrutsSpringTestCase {

	/**
	 * The folder in which the action looks up fileName. Files copied there are deleted again in
	 * tearDown.
	 */
	private static final String PATH = AppConfigUtils.getInstance().getReportPath();
	private final List<File> copies = new ArrayList<File>();
	/**
	 * Unique prefix for this test's row names, so rows left by other runs never match and tearDown
	 * deletes by the prefix.
	 */
	private String k;
	/**
	 * Kept under a billion and given only to row a, so the user filter can be seen in the output.
	 */
	private long user;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		copy("tickets", "tickets");
		// The same template under a route name, so the action takes its requestCode branch.
		copy("tickets", "Technician_Cost_Time");
		// Exists only in a subfolder. The confirm parameter decides whether the action finds it
		// there.
		copy("tickets", "threesets/mysql/t_only3");
		copy("variables", "variables");
		copy("variables", "OpenTickets_By_Customer");
		k = "t" + System.nanoTime();
		user = System.nanoTime() % 1000000000L;
		ds().setMaxWait(5000); // a leak then fails the tests instead of hanging them
		// try-with-resources returns the connection before tearDown counts active ones.
		try (Connection c = ds().getConnection()) {
			c.createStatement().execute("CREATE TABLE IF NOT EXISTS rpt_ticket (id BIGINT AUTO_INCREMENT PRIMARY KEY,"
					+ " name VARCHAR(100), created DATE, userId BIGINT)");
			PreparedStatement ps = c.prepareStatement("INSERT INTO rpt_ticket(name, created, userId) VALUES (?,?,?)");
			// Rows a and b fall inside the month the tests query, c on the day before it and d on
			// the day after it.
			String[][] rows = { { "a", "2031-01-05" }, { "b", "2031-01-31" }, { "c", "2030-12-31" }, { "d", "2031-02-01" } };
			for (String[] r : rows) {
				ps.setString(1, k + r[0]);
				ps.setDate(2, java.sql.Date.valueOf(r[1]));
				ps.setLong(3, r[0].equals("a") ? user : 0);
				ps.executeUpdate();
			}
		}
	}

	@Override
	protected void tearDown() throws Exception {
		// Also removes t_broken, which testBadInputGivesItsError adds to the list.
		for (File f : copies)
			f.delete();
		try (Connection c = ds().getConnection()) {
			PreparedStatement ps = c.prepareStatement("DELETE FROM rpt_ticket WHERE name LIKE ?");
			ps.setString(1, k + "%");
			ps.executeUpdate();
		}
		assertEquals("connections left open", 0, ds().getNumActive());
		super.tearDown();
	}

	private void copy(String from, String to) throws Exception {
		// to may name subfolders, so the parent folders are created first.
		File f = new File(PATH, to + ".jrxml");
		f.getParentFile().mkdirs();
		// REPLACE_EXISTING overwrites a file left by an earlier run.
		Files.copy(getClass().getResourceAsStream("/jasper/" + from + ".jrxml"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		copies.add(f);
	}

	private BasicDataSource ds() {
		return (BasicDataSource) applicationContext.getBean("dataSource");
	}

	private String run(String action, String... params) throws Exception {
		initServletMockObjects();
		// Clearing the context keeps the previous request's actions from chaining into this one.
		ActionContext.setContext(null); // else the last request's actions stay on the stack and chain into this one
		for (int i = 0; i < params.length; i += 2)
			request.setParameter(params[i], params[i + 1]);
		// A failing action surfaces here as a ServletException.
		executeAction("/report/" + action + ".action");
		// Export routes write to the response, so for them this is the value left on the stack,
		// not the output.
		return (String) findValueAfterExecute("htmlReport");
	}

	/** The error that the action answers with status 500. */
	private String error(String action, String... params) throws Exception {
		try {
			run(action, params);
			fail(action + " gave no error");
		} catch (ServletException e) {
			// Errors come back with HTTP status 500, and their body holds the code or message.
			assertEquals(500, response.getStatus());
		}
		return response.getContentAsString();
	}

	/** Rows in [firstDate, lastDate]: a and b. */
	private void assertJanuary(String html) {
		// On failure the HTML is shown as the assertion message.
		assertTrue(html, html.contains(k + "a") && html.contains(k + "b"));
		assertFalse(html.contains(k + "c") || html.contains(k + "d"));
	}

	private String text(String format) throws Exception {
		byte[] b = response.getContentAsByteArray();
		StringBuilder sb = new StringBuilder();
		// Any format other than pdf, csv or html is read as an xls workbook.
		if (format.equals("pdf")) {
			PdfReader r = new PdfReader(b);
			// Every page is read, since the rows can spread over several.
			for (int p = 1; p <= r.getNumberOfPages(); p++)
				sb.append(new PdfTextExtractor(r).getTextFromPage(p));
			return sb.toString();
		}
		if (format.equals("csv"))
			return new String(b, "GBK");
		if (format.equals("html"))
			return new String(b, "UTF-8");
		Sheet s = Workbook.getWorkbook(new ByteArrayInputStream(b)).getSheet(0);
		// Every cell of the first sheet, separated by spaces.
		for (int r = 0; r < s.getRows(); r++)
			for (int c = 0; c < s.getColumns(); c++)
				sb.append(s.getCell(c, r).getContents()).append(' ');
		return sb.toString();
	}

	public void testStatReportByPeriodAndDialectFolder() throws Exception {
		for (String p : new String[] { "YEARS", "MONTHS", "WEEKS" }) {
			// YEARS, MONTHS and WEEKS select the same rows and label. lastDate is still the
			// entered day afterwards, although pill moves LASTDATE forward internally.
			String html = run("report_statReport", "fileName", "tickets", "showHide", p, "firstDate", "2031-01-01", "lastDate", "2031-01-31");
			assertJanuary(html);
			assertTrue(html.contains("Select 2031/01/01-2031/01/31"));
			assertEquals("2031-01-31", findValueAfterExecute("lastDate"));
		}
		// With DAYS a single-day range keeps only row d.
		String html = run("report_statReport", "fileName", "tickets", "showHide", "DAYS", "firstDate", "2031-02-01", "lastDate", "2031-02-01");
		assertTrue(html.contains("Select 2031/02/01") && html.contains(k + "d") && !html.contains(k + "b"));
		// Pulls the image src out of the HTML. The /jasper/mysql prefix maps onto the report
		// folder, where the image file must exist.
		String img = html.replaceAll("(?s).*src=\"(/jasper/mysql/images/[^\"]*img_[^\"]*)\".*", "$1");
		assertTrue(img, new File(PATH, img.substring("/jasper/mysql".length())).isFile());

		// Index 9 is confirm's value. With false the subfolder copy is not found and generation
		// fails.
		String[] only3 = { "fileName", "t_only3", "showHide", "YEARS", "firstDate", "2031-01-01", "lastDate", "2031-01-31", "confirm", "false" };
		assertTrue(error("report_statReport", only3).contains("ERROR_REPORT_GENERATE_ERROR")); // not in the report folder itself
		only3[9] = "true";
		assertJanuary(run("report_statReport", only3));
	}

	public void testNamedRoutesPassTheirParameters() throws Exception {
		// The leading space in requestCode is gone in the rendered query, and only row a matches
		// the user.
		String html = run("report_statReport", "fileName", "Technician_Cost_Time", "requestCode", " " + user, "firstDate", "2031-01-01", "lastDate", "2031-01-31");
		assertTrue(html, html.contains("and tu.userId=" + user) && html.contains(k + "a") && !html.contains(k + "b"));

		ReportVariableDTO v = new ReportVariableDTO();
		v.setVariableName(k + "v");
		((IReportVariableService) applicationContext.getBean("reportVariableService")).save(v);
		// showHide is turned into an orgNo condition.
		html = run("report_statReport", "fileName", "OpenTickets_By_Customer", "showHide", "12");
		assertTrue(html, html.contains("and iu.orgNo=12") && html.contains(k + "v"));
		html = run("report_statReport", "fileName", "variables", "showHide", "12", "title", "o'b");
		// The single quote in title is doubled inside the quoted value of the query.
		assertTrue(html, html.contains("and rq.assignee.orgnization.orgNo=12 and rq.assignee.userId='o''b'"));
	}

	public void testBadInputGivesItsError() throws Exception {
		// An unparseable firstDate fails in all four routes with ERROR_REPORT_PARAM_EXCEPTION.
		String[] badDate = { "fileName", "tickets", "showHide", "MONTHS", "firstDate", "abc", "lastDate", "2031-01-31" };
		for (String action : new String[] { "report_statReport", "report_statReportAsialink", "report_exportHTML", "report_exportReportWeekMonth" })
			assertTrue(action, error(action, badDate).contains("ERROR_REPORT_PARAM_EXCEPTION"));
		// an HQL report whose fill fails must give its session's connection back
		Files.write(new File(PATH, "t_broken.jrxml").toPath(), new String(Files.readAllBytes(copies.get(3).toPath()), "UTF-8")
				.replace("{variableName}", "{nosuch}").replace("\"variableName\"", "\"nosuch\"").getBytes("UTF-8"));
		copies.add(new File(PATH, "t_broken.jrxml"));
		assertTrue(error("report_statReport", "fileName", "t_broken", "showHide", "1").contains("ERROR_REPORT_GENERATE_ERROR"));
		// A later report still runs, which the five-second pool wait would turn into a failure if
		// the broken fill had kept its connection.
		assertJanuary(run("report_statReport", "fileName", "tickets", "showHide", "DAYS", "firstDate", "2031-01-01", "lastDate", "2031-01-31"));
	}

	public void testOtherPreviewRoutes() throws Exception {
		assertJanuary(run("report_statReportAsialink", "fileName", "tickets", "firstDate", "2031-01-01", "lastDate", "2031-01-31"));
		String html = run("report_PurestatReport", "fileName", "tickets");
		// Without dates the label shows "Select null" and every row is listed, c and d included.
		assertTrue(html.contains("Select null") && html.contains(k + "c") && html.contains(k + "d"));
		assertJanuary(run("report_exportHTML", "fileName", "tickets", "showHide", "MONTHS", "firstDate", "2031-01-01", "lastDate", "2031-01-31"));
	}

	public void testExportReportWeekMonth() throws Exception {
		for (String f : new String[] { "pdf", "html", "csv", "xls" }) {
			// The last format is xls, so the content-type check after the loop concerns the
			// workbook.
			run("report_exportReportWeekMonth", "fileName", "tickets", "showHide", "MONTHS", "firstDate", "2031-01-01", "lastDate", "2031-01-31", "format", f);
			assertJanuary(text(f));
		}
		assertEquals("application/vnd.ms-excel", response.getContentType());
		assertTrue(error("report_exportReportWeekMonth", "fileName", "tickets", "format", "doc").contains("Unknown report format: doc"));
	}

	public void testReportOld() throws Exception {
		for (String f : new String[] { "pdf", "html", "csv", "xls" }) {
			// Without dates the old export includes row c, outside the month.
			run("reportOld_exportReport", "fileName", "tickets", "format", f);
			assertTrue(text(f).contains(k + "c"));
		}
		assertTrue(run("reportOld_statReport", "fileName", "tickets").contains(k + "d"));
		// With confirm=true the old route finds the subfolder copy.
		assertTrue(run("reportOld_exportHTML", "fileName", "t_only3", "confirm", "true").contains(k + "a"));
		// The old route refuses a name leading out of the folder with its own message.
		assertTrue(error("reportOld_exportReport", "fileName", "../x", "format", "pdf").contains("Invalid report file name"));
		assertTrue(error("reportOld_exportReport", "fileName", "tickets", "format", "doc").contains("Unknown report format: doc"));
		assertTrue(error("reportOld_statReport", "fileName", "t_only3").contains("ERROR_REPORT_GENERATE_ERROR"));
	}

	public void testParameterRules() throws Exception {
		ReportAction a = new ReportAction();
		a.setLastDate("2032-02-28");
		// time() adds one day to lastDate, crossing into a leap day here, while Totime returns it
		// as set.
		assertEquals("2032-02-29", a.time());
		assertEquals("2032-02-28", a.Totime());
		a.setFirstDate("2031-12-01");
		a.setLastDate("2031-12-31");
		a.setShowHide("WEEKS");
		// With WEEKS, pill builds the slash-separated range label and sets LASTDATE to the day
		// after lastDate. The lastDate string is left unchanged and firstDate is copied into
		// FIRSTWEEKS.
		Map<String, Object> m = a.pill();
		assertEquals("2031/12/01-2031/12/31", m.get("Select"));
		assertEquals(a.sf.parse("2032-01-01"), m.get("LASTDATE"));
		assertEquals("2031-12-31", a.getLastDate());
		assertEquals("2031-12-01", a.getTestorageDTO().getFIRSTWEEKS());
		a.setLastDate(null);
		// Without lastDate, pill adds nothing.
		assertTrue(a.pill().isEmpty());

		a.setFileName("SAP_Monthly_Report");
		a.setShowHide("5");
		a.setFirstDate("2031");
		a.setLastDate("3");
		// For this report name, showHide becomes the integer P_CUSTOMER, lastDate the integer
		// P_MONTH, and SUBREPORT_DIR is set.
		m = a.pillAsialink();
		assertEquals(5, m.get("P_CUSTOMER"));
		assertEquals(3, m.get("P_MONTH"));
		assertEquals("SAP/", m.get("SUBREPORT_DIR"));
		a.setFileName("Technician_Cost_Time");
		a.setRequestCode("7");
		a.setFirstDate("2031-01-01");
		a.setLastDate("2031-01-31");
		// The named route turns requestCode into QUERY_PARAM and then clears it.
		assertEquals("and tu.userId=7", a.pillAsialink().get("QUERY_PARAM"));
		assertNull(a.getRequestCode());
		a.setFileName("other");
		a.setShowHide("");
		// Another name with an empty showHide yields only two entries, and lastDate keeps its
		// value.
		m = a.pillAsialink();
		assertEquals(2, m.size());
		assertEquals("2031-01-31", a.getLastDate());
	}
}
