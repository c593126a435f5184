/*
 * Runs the same checks against AutoSendReportService and AutoSendReportByReportService through the
 * Services adapter, so both copies of addEmailByString and formatValue must behave alike. Each
 * test loops over the array and builds fresh inputs per service, so nothing carries over from one
 * service to the other.
 */
package com.lantavio.common.report.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lantavio.common.exception.ApplicationException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * addEmailByString and formatValue, which both auto-send services carry in the same form.
 */
public class AutoSendReportServiceTest {

	/**
	 * Exposes just the two methods under test so that one loop can drive either service.
	 */
	interface Services {
		void addEmailByString(String emails, List<String> fixedMail);

		Object formatValue(String formatClass, String value);
	}

	private final Services[] services = { new Services() {
		final AutoSendReportService s = new AutoSendReportService();

		public void addEmailByString(String emails, List<String> fixedMail) {
			s.addEmailByString(emails, fixedMail);
		}

		public Object formatValue(String formatClass, String value) {
			return s.formatValue(formatClass, value);
		}
	}, new Services() {
		final AutoSendReportByReportService s = new AutoSendReportByReportService();

		public void addEmailByString(String emails, List<String> fixedMail) {
			s.addEmailByString(emails, fixedMail);
		}

		public Object formatValue(String formatClass, String value) {
			return s.formatValue(formatClass, value);
		}
	} };

	@Test
	public void addEmailByStringKeepsValidNewAddresses() {
		for (Services s : services) {
			List<String> mails = new ArrayList<String>(Arrays.asList("b@x.org"));
			s.addEmailByString("a@x.org;b@x.org;bad-address;;c.d@x.org", mails);
			s.addEmailByString("e@x.org", mails);
			s.addEmailByString("e@x.org", mails);
			s.addEmailByString("bad-address", mails);
			s.addEmailByString("", mails);
			// Null and empty input leave the list unchanged rather than throwing.
			s.addEmailByString(null, mails);
			s.addEmailByString(" f@x.org; b@x.org ;g@x.org junk", mails); // parts trimmed, and wholly addresses
			assertEquals(Arrays.asList("b@x.org", "a@x.org", "c.d@x.org", "e@x.org", "f@x.org"), mails);
		}
	}

	@Test
	public void formatValueConvertsBySelector() throws Exception {
		for (Services s : services) {
			assertEquals(42, s.formatValue("common_int", "42"));
			assertEquals("x", s.formatValue("common_string", "x"));
			assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-02-29"), s.formatValue("common_date", "2024-02-29"));
			assertEquals(Boolean.TRUE, s.formatValue("common_boolean", "TRUE"));
			// yes reads as FALSE rather than raising the data-type error.
			assertEquals(Boolean.FALSE, s.formatValue("common_boolean", "yes"));
			assertEquals("7", s.formatValue("common_company", "7"));
			// Null or empty values come back as an empty String, whatever the selector.
			assertEquals("", s.formatValue("common_int", null));
			assertEquals("", s.formatValue("common_date", ""));
			// Text that cannot be parsed for its selector must throw ApplicationException with the
			// data-type code; fail is reached only if nothing was thrown.
			for (String[] bad : new String[][] { { "common_int", "abc" }, { "common_date", "29/02/2024" } }) {
				try {
					s.formatValue(bad[0], bad[1]);
					fail(bad[1]);
				} catch (ApplicationException e) {
					assertTrue(e.getErrorCode().equals("ERROR_REPORT_PARAM_DATA_TYPE"));
				}
			}
		}
	}
}
