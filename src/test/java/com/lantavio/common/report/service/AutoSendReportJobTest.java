/*
 * Checks the scheduled mailing of auto-send reports end to end. Reports are saved through
 * customReport_save from a temporary .jrxml holding this test's tag. runTasks boots a second
 * program context on a mock servlet context and inserts ScheduledTask rows whose cron fires a few
 * seconds on. It then starts the scheduler listener and polls GreenMail until every expected
 * address has mail or a minute passes. mails() groups this test's attachments by first recipient
 * and checks every attachment holds exactly the tagged rows. tearDown removes the tasks and
 * reports, stops GreenMail and restores mail.port.
 */
package com.lantavio.common.report.service;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.lantavio.common.config.util.AppliactionScheduledListener;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.mail.BodyPart;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;
import javax.servlet.ServletContextEvent;
import javax.sql.DataSource;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.struts2.StrutsSpringTestCase;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.ContextLoaderListener;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Jobs 16 and 17: reports saved through customReport_save, ScheduledTask rows that fire once a
 * few seconds on, and the program started as web.xml starts it (Spring's listener, then
 * AppliactionScheduledListener), sending to GreenMail through the mail.port setting.
 */
public class AutoSendReportJobTest extends StrutsSpringTestCase {

	/**
	 * The same port is used for GreenMail and for the mail.port property.
	 */
	private static final String SMTP_PORT = "3128";
	/**
	 * Per-instance tag used in row tags, report names and attachment names, so mail from other
	 * reports can be told apart.
	 */
	private final String tag = "t" + System.nanoTime();
	private final List<Long> taskIds = new ArrayList<Long>();
	private final List<String> reportIds = new ArrayList<String>();
	private GreenMail greenMail;
	private JdbcTemplate jdbc;
	private File jrxml;
	/**
	 * Previous mail.port value, or null if none, restored in tearDown.
	 */
	private String oldPort;

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// setProperty answers the previous value, which is kept for tearDown.
		oldPort = System.setProperty("mail.port", SMTP_PORT);
		greenMail = new GreenMail(new ServerSetup(Integer.parseInt(SMTP_PORT), "127.0.0.1", "smtp"));
		greenMail.start();
		jdbc = new JdbcTemplate((DataSource) applicationContext.getBean("dataSource"));
		jdbc.execute("CREATE TABLE IF NOT EXISTS autosend_row (id INT AUTO_INCREMENT PRIMARY KEY, tag VARCHAR(40), item VARCHAR(40), amount INT)");
		// mails() expects exactly a header and these two rows in every attachment.
		jdbc.update("INSERT INTO autosend_row (tag, item, amount) VALUES (?, 'x1', 5), (?, 'x2', 7)", tag, tag);
		String text = new String(Files.readAllBytes(Paths.get(getClass().getResource("/autosend.jrxml").toURI())), "UTF-8");
		jrxml = File.createTempFile(tag, ".jrxml");
		// The template's @TAG@ marker is replaced with this test's tag.
		Files.write(jrxml.toPath(), text.replace("@TAG@", tag).getBytes("UTF-8"));
	}

	@Override
	protected void tearDown() throws Exception {
		// Removing the tasks keeps later program starts from firing them again.
		for (Long id : taskIds) {
			jdbc.update("DELETE FROM ScheduledTask WHERE scheduledTaskId = ?", id);
		}
		initServletMockObjects();
		// Deletes every saved report in one call, since an auto-send report left behind would be
		// mailed by later runs.
		request.setParameter("reportIds", reportIds.toArray(new String[0]));
		executeAction("/report/customReport_delete.action");
		greenMail.stop();
		jrxml.delete();
		if (oldPort == null) {
			System.clearProperty("mail.port");
		} else {
			System.setProperty("mail.port", oldPort);
		}
		super.tearDown();
	}

	public void testAutoSendReportJobMailsEachAddressItsReports() throws Exception {
		String u1 = "u1" + tag + "@x.org", u2 = "u2" + tag + "@x.org";
		save("A", true, u1 + ";" + u2 + ";bad-address");
		save("B", true, u2);
		save("C", false, "u3" + tag + "@x.org");
		// One task with a null reportId covers all auto-send reports.
		Map<String, Set<String>> mails = runTasks(new String[] { null }, u1, u2);
		assertEquals(Collections.singleton(tag + "A.xls"), mails.get(u1));
		// u2 gets a single mail carrying both A and B, not one mail per report. Neither C nor the
		// malformed address is mailed.
		assertEquals(Collections.singleton(tag + "A.xls," + tag + "B.xls"), mails.get(u2));
		assertFalse(mails.containsKey("u3" + tag + "@x.org"));
		assertFalse(mails.containsKey("bad-address"));
	}

	public void testAutoSendReportByReportJobMailsOnlyItsReport() throws Exception {
		String p = "p" + tag + "@x.org", q = "q" + tag + "@x.org";
		String reportP = save("P", true, p);
		save("Q", true, q);
		String reportR = save("R", false, "r" + tag + "@x.org");
		// Tasks only for P and R. R is not auto-send, so only P goes out.
		Map<String, Set<String>> mails = runTasks(new String[] { reportP, reportR }, p, q);
		// q is on the list of every auto-send report, so it gets P too; R is not sent.
		assertEquals(Collections.singleton(tag + "P.xls"), mails.get(p));
		assertEquals(Collections.singleton(tag + "P.xls"), mails.get(q));
		assertFalse(mails.containsKey("r" + tag + "@x.org"));
	}

	private String save(String name, boolean autoSend, String emails) throws Exception {
		initServletMockObjects();
		request.setParameter("customReportDTO.reportUrl", jrxml.getPath());
		request.setParameter("customReportDTO.reportName", tag + name);
		request.setParameter("customReportDTO.autoSend", String.valueOf(autoSend));
		request.setParameter("customReportDTO.sendToEmail", emails);
		// The body of a successful save is the new reportId.
		String id = executeAction("/report/customReport_save.action");
		reportIds.add(id);
		return id;
	}

	/**
	 * Starts the program with one ScheduledTask row per reportId (null: all reports) firing once,
	 * waits for mail to the given addresses, stops the program and answers, per recipient, this
	 * test's attachments of each mail (sorted names), each checked to hold the tag's rows. Mail
	 * with no attachment of this test (other reports in the database) is left out.
	 */
	private Map<String, Set<String>> runTasks(String[] reportIds, String... to) throws Exception {
		MockServletContext sc = new MockServletContext();
		sc.addInitParameter("contextConfigLocation", "classpath:applicationContext.xml");
		ServletContextEvent event = new ServletContextEvent(sc);
		ContextLoaderListener spring = new ContextLoaderListener();
		AppliactionScheduledListener listener = new AppliactionScheduledListener();
		// The scheduler listener is started only after the task rows exist, so it sees them.
		spring.contextInitialized(event);
		Calendar at = Calendar.getInstance();
		at.add(Calendar.SECOND, 3);
		// Calendar.add carries into the minute and hour, so a start at second 58 gives second 1 of
		// the next minute. The pattern repeats daily, but the program is stopped long before that.
		String cron = at.get(Calendar.SECOND) + " " + at.get(Calendar.MINUTE) + " " + at.get(Calendar.HOUR_OF_DAY) + " * * ?";
		for (String reportId : reportIds) {
			jdbc.update("INSERT INTO ScheduledTask (reportId, cronExpression) VALUES (?, ?)", reportId, cron);
			taskIds.add(jdbc.queryForObject("SELECT MAX(scheduledTaskId) FROM ScheduledTask", Long.class));
		}
		listener.contextInitialized(event);
		int active;
		try {
			long end = System.currentTimeMillis() + 60000;
			// Polls until every address in to has mail or 60 seconds pass. A timeout does not fail
			// here, but the later assertions on missing addresses do.
			while (!mails().keySet().containsAll(Arrays.asList(to)) && System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
		} finally {
			listener.contextDestroyed(event);
			// Read after the scheduler stops but before Spring closes the pool, when the count is
			// still meaningful.
			active = ((BasicDataSource) WebApplicationContextUtils.getWebApplicationContext(sc).getBean("dataSource")).getNumActive();
			spring.contextDestroyed(event);
		}
		assertEquals("connections not given back", 0, active);
		return mails();
	}

	private Map<String, Set<String>> mails() throws Exception {
		List<String> expected = jdbc.queryForList("SELECT CONCAT(item, ' ', amount) FROM autosend_row WHERE tag = ? ORDER BY id", String.class, tag);
		// The header row in the same space-joined form that rows() produces.
		expected.add(0, "item amount");
		Map<String, Set<String>> mails = new TreeMap<String, Set<String>>();
		for (MimeMessage m : greenMail.getReceivedMessages()) {
			List<String> names = new ArrayList<String>();
			Multipart parts = (Multipart) m.getContent();
			for (int i = 0; i < parts.getCount(); i++) {
				BodyPart part = parts.getBodyPart(i);
				if (Part.ATTACHMENT.equals(part.getDisposition())) {
					// Attachments not starting with the tag belong to other reports and are
					// skipped.
					if (part.getFileName().startsWith(tag)) {
						names.add(part.getFileName());
						assertEquals(expected, rows(Workbook.getWorkbook(part.getInputStream()).getSheet(0)));
					}
				}
			}
			if (names.isEmpty()) {
				continue;
			}
			Collections.sort(names);
			// Each mail is filed under its first recipient.
			String to = m.getAllRecipients()[0].toString();
			if (!mails.containsKey(to)) {
				mails.put(to, new HashSet<String>());
			}
			// The sorted names become one comma-joined string per mail, such as
			// "tagA.xls,tagB.xls".
			mails.get(to).add(names.toString().replace(", ", ",").replaceAll("[\\[\\]]", ""));
		}
		return mails;
	}

	private static List<String> rows(Sheet sheet) {
		List<String> rows = new ArrayList<String>();
		for (int r = 0; r < sheet.getRows(); r++) {
			StringBuilder row = new StringBuilder();
			// Cells are joined with spaces, and blank rows are dropped below.
			for (Cell c : sheet.getRow(r)) {
				row.append(c.getContents()).append(' ');
			}
			if (row.toString().trim().length() > 0) {
				// Runs of spaces are collapsed so that empty cells do not change a row's text.
				rows.add(row.toString().trim().replaceAll(" +", " "));
			}
		}
		return rows;
	}
}
