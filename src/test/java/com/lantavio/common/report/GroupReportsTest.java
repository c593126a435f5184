/*
 * Drives the report actions through the Struts and Spring setup and checks rendered HTML, JSON
 * pages and DAO results against counts the tests compute themselves. Rows are tagged with the
 * per-instance marker m and inserted through JDBC or Hibernate. run calls an action, find pulls an
 * id from its JSON reply and shown flattens the rendered table. The later tests call the alias,
 * filter and statistic DAOs directly.
 */
package com.lantavio.common.report;

import com.lantavio.common.config.customfilter.dao.IFilterDAO;
import com.lantavio.common.config.customfilter.entity.*;
import com.lantavio.common.config.util.AppConfigUtils;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dao.*;
import com.lantavio.common.report.dto.*;
import com.lantavio.common.report.entity.*;
import com.lantavio.common.report.service.IMutilGroupStisticService;
import com.lantavio.common.security.entity.Organization;
import com.opensymphony.xwork2.ActionContext;

import java.io.File;
import java.text.DecimalFormat;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.sql.DataSource;

import org.apache.struts2.StrutsSpringTestCase;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Projections;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate3.HibernateTemplate;

/** Jobs 12 and 13 through struts.xml and applicationContext.xml, and the rules they rest on. */
public class GroupReportsTest extends StrutsSpringTestCase {

	/**
	 * RV is passed as the entityClass parameter; SID and RID capture the numeric sid or reportId
	 * from an action's JSON reply.
	 */
	static final String RV = ReportVariable.class.getName(), SID = "\"sid\":(\\d+)", RID = "\"reportId\":(\\d+)";
	/**
	 * A per-instance marker, such as t123456789, reused as entityClass, filter name and report
	 * name so that queries see only this test's rows.
	 */
	String m = "t" + System.nanoTime();
	JdbcTemplate jdbc;
	HibernateTemplate ht;
	IFilterDAO filters;
	IBaseReportDAO base;

	protected void setUp() throws Exception {
		super.setUp();
		jdbc = new JdbcTemplate((DataSource) applicationContext.getBean("dataSource"));
		ht = new HibernateTemplate((SessionFactory) applicationContext.getBean("sessionFactory"));
		filters = (IFilterDAO) applicationContext.getBean("filterDAO");
		base = (IBaseReportDAO) applicationContext.getBean("baseReportDAO");
	}

	/** ReportVariable rows of entityClass m: statType A×3, B×2, C×1 grouped, A×1, C×2 not; a filter (m, grouped). Gives {filterId, expId of isGrouped}. */
	long[] rowsAndFilter() {
		// Each token is a statType letter followed by 1 or 0 for isGrouped, so C0 inserts an
		// ungrouped C row.
		for (String r : "A1,A1,A1,A0,B1,B1,C1,C0,C0".split(","))
			jdbc.update("INSERT INTO ReportVariable(entityClass,statType,isGrouped) VALUES (?,?,?)", m, r.substring(0, 1), r.charAt(1) == '1');
		jdbc.update("INSERT INTO CustomFilter(filterName) VALUES (?)", m);
		long f = jdbc.queryForObject("SELECT filterId FROM CustomFilter WHERE filterName=?", Long.class, m);
		jdbc.update("INSERT INTO CustomExpression(propName,operator,propValue,filterId) VALUES ('entityClass','eq',?,?),('isGrouped','eq','true',?)", m, f, f);
		// Both expressions come from one insert, so the higher expId is the isGrouped one, whose
		// value the tests override to false.
		return new long[] { f, jdbc.queryForObject("SELECT MAX(expId) FROM CustomExpression WHERE filterId=?", Long.class, f) };
	}

	String run(String uri, Object... kv) throws Exception {
		initServletMockObjects();
		// A String[] becomes a multi-valued parameter, as stisticIds needs; anything else goes
		// through String.valueOf, so longs pass directly.
		for (int i = 0; i < kv.length; i += 2)
			if (kv[i + 1] instanceof String[]) request.setParameter((String) kv[i], (String[]) kv[i + 1]);
			else request.setParameter((String) kv[i], String.valueOf(kv[i + 1]));
		ActionContext.setContext(null); // fresh per request, as in the server; else the last stack's actions are reused
		try {
			return executeAction("/report/" + uri + ".action");
		} catch (ServletException e) {
			return response.getContentAsString();
		}
	}

	static String find(String s, String regex) {
		Matcher mt = Pattern.compile(regex).matcher(s);
		assertTrue(regex + " in " + s, mt.find());
		return mt.group(1);
	}

	String shown() {
		String html = (String) findValueAfterExecute("htmlCode");
		// Tags and non-breaking spaces become spaces and runs of whitespace collapse to one space,
		// so adjacent cells A and 3 read as ' A 3 '.
		return html == null ? null : html.replaceAll("<[^>]+>|&nbsp;", " ").replaceAll("\\s+", " ");
	}

	public void testSingleGroupReportJob() throws Exception {
		long[] f = rowsAndFilter();
		String p = "singleGroupReportDTO.", q = "baseReportQueryDTO.reportName";
		// Saves a report that counts variableId per statType under the stored filter, and keeps
		// the new reportId.
		String id = find(run("singleGroupReport_save", p + "reportName", m, p + "entityClass", RV, p + "xgroupField", "statType", p + "xgroupFieldName", "Type",
				p + "xcountField", "variableId", p + "xcountType", "count", p + "customFilterNo", f[0]), RID);
		assertTrue(run("singleGroupReport_findPager", q, m).contains("\"customFilterName\":\"" + m + "\",\"customFilterNo\":" + f[0]));

		run("singleGroupReport_show", "reportId", id);
		// With the stored filter only the grouped rows count: A 3, B 2, C 1.
		assertTrue(shown(), shown().contains("Type 统计 A 3 B 2 C 1 "));
		// The chart image that the HTML references must exist and be non-empty under the report
		// path.
		String img = find((String) findValueAfterExecute("htmlCode"), "src=\"\\.\\./jasper/mysql/(images/report_[^\"]+\\.png)\"");
		assertTrue(new File(AppConfigUtils.getInstance().getReportPath(), img).length() > 0);
		// Overrides the isGrouped expression to false for this request only; the ungrouped rows
		// give C 2 and then A 1, so rows are ordered by value, not by name.
		run("singleGroupReport_show", "reportId", id, "customFilterDTO.expressions[0].expId", f[1], "customFilterDTO.expressions[0].propValue", "false");
		assertTrue(shown(), shown().contains("Type 统计 C 2 A 1 "));

		// Switches to sum; the expected order comes from the same sums sorted in descending order
		// in SQL.
		run("singleGroupReport_merge", p + "reportId", id, p + "reportName", m, p + "entityClass", RV, p + "xgroupField", "statType",
				p + "xcountField", "variableId", p + "xcountType", "sum", p + "customFilterNo", f[0]);
		run("singleGroupReport_show", "reportId", id);
		// The expected text starts at the label cell and leaves out the group heading that the
		// earlier check included.
		String sums = "统计 ";
		for (String s : jdbc.queryForList("SELECT CONCAT(statType,' ',SUM(variableId),' ') FROM ReportVariable WHERE entityClass=? AND isGrouped GROUP BY statType ORDER BY SUM(variableId) DESC", String.class, m))
			sums += s;
		assertTrue(shown(), shown().contains(sums));
		run("singleGroupReport_merge", p + "reportId", id, p + "reportName", m, p + "entityClass", RV, p + "xgroupField", "statType",
				p + "xcountField", "variableId", p + "xcountType", "avg", p + "customFilterNo", f[0]);
		run("singleGroupReport_show", "reportId", id);
		String avgs = "统计 "; // B's two consecutive ids average to a half
		for (Map<String, Object> g : jdbc.queryForList("SELECT statType t, AVG(variableId) a FROM ReportVariable WHERE entityClass=? AND isGrouped GROUP BY statType ORDER BY a DESC", m))
			avgs += g.get("t") + " " + new DecimalFormat("#,##0.##").format(g.get("a")) + " ";
		assertTrue(shown(), shown().contains(avgs) && avgs.contains(".5 "));
		// A customFilterNo of -1 detaches the filter, which the page then reports as null.
		run("singleGroupReport_merge", p + "reportId", id, p + "reportName", m, p + "customFilterNo", -1);
		assertTrue(run("singleGroupReport_findPager", q, m).contains("\"customFilterName\":null,\"customFilterNo\":null"));

		run("singleGroupReport_delete", "reportIds", id);
		assertTrue(run("singleGroupReport_findPager", q, m).contains("\"totalSize\":0"));
		assertTrue(run("singleGroupReport_show", "reportId", id).contains("ERROR_REPORT_GENERATE_ERROR"));
	}

	public void testMultiGroupReportJob() throws Exception {
		long[] f = rowsAndFilter();
		String s = "mutilGroupStisticDTO.", r = "mutilGroupReportDTO.", byReport = "mutilGroupStisticQueryDTO.reportId";
		String[] sids = new String[5];
		// Three free statistics on variableId: N0 is a count, N1 a sum and N2 an average, and none
		// is tied to a report.
		for (int i = 0; i < 3; i++)
			sids[i] = find(run("mutilGroupStistic_save", s + "stisticField", "variableId", s + "stisticType", "count,sum,avg".split(",")[i], s + "stisticFieldName", "N" + i), SID);
		// A reportId of -1 pages the unrelated statistics, which show isRelated No and no
		// reportId.
		assertTrue(run("mutilGroupStistic_findPager", byReport, -1).contains("\"isRelated\":\"No\",\"reportId\":null,\"sid\":" + sids[2]));
		// The three sids go as one multi-valued parameter, which links them to the new report.
		String id = find(run("mutilGroupReport_save", r + "reportName", m, r + "entityClass", RV, r + "groupField", "statType", r + "groupFieldName", "Type",
				r + "customFilterNo", f[0], r + "stisticIds", Arrays.copyOf(sids, 3)), RID);
		// Statistics N3 (max) and N4 (min) are saved straight onto the report through their
		// reportId.
		for (int i = 3; i < 5; i++)
			sids[i] = find(run("mutilGroupStistic_save", s + "stisticField", "variableId", s + "stisticType", i == 3 ? "max" : "min", s + "stisticFieldName", "N" + i, s + "reportId", id), SID);
		run("mutilGroupStistic_merge", s + "sid", sids[4], s + "stisticField", "variableId", s + "stisticType", "min", s + "stisticFieldName", "Lowest", s + "isRelated", "Yes");
		String page = run("mutilGroupStistic_findPager", byReport, id);
		// All five are linked; a statistic linked when the report was saved shows isRelated Yes,
		// while its JSON reportId stays null.
		assertTrue(page, page.contains("\"totalSize\":5") && page.contains("\"isRelated\":\"Yes\",\"reportId\":null,\"sid\":" + sids[0]));
		// sids[2] must leave the unrelated page once it is linked; the trailing comma stops a sid
		// of 12 from matching a longer sid such as 123.
		assertFalse(run("mutilGroupStistic_findPager", byReport, -1).contains("\"sid\":" + sids[2] + ","));

		run("mutilGroupReport_show", "reportId", id);
		String t = shown();
		assertTrue(t, t.contains(" Type N0 N1 N2 N3 Lowest "));
		for (Map<String, Object> g : jdbc.queryForList("SELECT statType t, COUNT(*) c, SUM(variableId) s, MAX(variableId) x, MIN(variableId) n FROM ReportVariable WHERE entityClass=? AND isGrouped GROUP BY statType", m)) {
			long c = ((Number) g.get("c")).longValue(), sum = ((Number) g.get("s")).longValue();
			// Each group row must read count, sum, average, max and min; the average is the long
			// division done in double, so a sum of 9 over 3 rows prints 3.0 and 7 over 2 prints
			// 3.5.
			assertTrue(t, t.contains(" " + g.get("t") + " " + c + " " + sum + " " + (double) sum / c + " " + g.get("x") + " " + g.get("n") + " "));
		}

		run("mutilGroupStistic_delete", "sids", sids[3], "reportId", id);
		assertTrue(run("mutilGroupStistic_findPager", byReport, id).contains("\"totalSize\":4"));
		run("mutilGroupReport_merge", r + "reportId", id, r + "reportName", m + "x", r + "entityClass", RV, r + "groupField", "statType");
		assertTrue(run("mutilGroupReport_findPager", "baseReportQueryDTO.reportName", m + "x").contains("\"totalSize\":1"));
		run("mutilGroupReport_delete", "reportIds", id);
		assertTrue(run("mutilGroupReport_show", "reportId", id).contains("ERROR_REPORT_GENERATE_ERROR"));
		assertTrue(run("mutilGroupReport_findPager", "baseReportQueryDTO.reportName", m).contains("\"totalSize\":0"));
	}

	public void testSetAliasJoinsEachPathOnce() {
		DetachedCriteria dc = DetachedCriteria.forClass(SingleGroupReport.class);
		List<String> aliases = new ArrayList<String>();
		// A path without a dot needs no join: null comes back and no alias is recorded.
		assertNull(base.setAlias(aliases, "title", dc));
		// Two segments join customFilter and record it, yet still return null.
		assertNull(base.setAlias(aliases, "customFilter.filterName", dc));
		assertEquals(Arrays.asList("customFilter"), aliases);
		// Three segments return the last two, aliased through expressions.
		assertEquals("expressions.operator", base.setAlias(aliases, "customFilter.expressions.operator", dc));
		assertEquals("expressions.expId", base.setAlias(aliases, "customFilter.expressions.expId", dc));
		// Each join path is recorded once, though customFilter was passed three times.
		assertEquals(Arrays.asList("customFilter", "expressions"), aliases);
		dc.setProjection(Projections.projectionList().add(Projections.groupProperty("expressions.operator")).add(Projections.count("expressions.expId")));
		ht.findByCriteria(dc); // a duplicate alias would throw here
		// A null alias list is accepted, and this criteria is never run, so the made-up path a.b.c
		// only shows the returned tail.
		assertEquals("b.c", base.setAlias(null, "a.b.c", DetachedCriteria.forClass(SingleGroupReport.class)));
	}

	static CustomExpression exp(long id, String prop, String op, String value) {
		CustomExpression e = new CustomExpression();
		e.setExpId(id);
		e.setPropName(prop);
		e.setOperator(op);
		e.setPropValue(value);
		return e;
	}

	long count(CustomFilter filter, Map<Long, String> self, Class<?> c, String... groupPaths) {
		DetachedCriteria dc = DetachedCriteria.forClass(c);
		// The aliases the filter created are passed on, so the group paths reuse them instead of
		// joining again.
		List<String> aliases = filters.setFilterDetachedCriteria(filter, self, dc);
		for (String path : groupPaths)
			base.setAlias(aliases, path, dc);
		if (filter == null) assertTrue(aliases.isEmpty());
		dc.setProjection(Projections.rowCount());
		return ((Number) ht.findByCriteria(dc).get(0)).longValue();
	}

	public void testFilterRestrictsWithTypedValuesAndAliases() {
		long[] f = rowsAndFilter();
		CustomFilter filter = new CustomFilter();
		filter.setExpressions(Arrays.asList(exp(1, "entityClass", "eq", m), exp(2, "isGrouped", "eq", "true"), exp(3, "variableId", "gt", "0")));
		// The three expressions keep the six grouped rows; the values true and 0 must be converted
		// to the properties' types.
		assertEquals(6, count(filter, null, ReportVariable.class));
		// The map replaces the value of expression 2 by its expId, which leaves the three
		// ungrouped rows.
		assertEquals(3, count(filter, Collections.singletonMap(2L, "false"), ReportVariable.class));
		long last = jdbc.queryForObject("SELECT MAX(variableId) FROM ReportVariable WHERE entityClass=? AND isGrouped", Long.class, m);
		// A variableId greater than the largest id minus one keeps only the largest.
		assertEquals(1, count(filter, Collections.singletonMap(3L, String.valueOf(last - 1)), ReportVariable.class));
		assertEquals(jdbc.queryForObject("SELECT COUNT(*) FROM ReportVariable", Long.class).longValue(), count(null, null, ReportVariable.class));
		// A filter whose expressions were never set adds no aliases.
		assertTrue(filters.setFilterDetachedCriteria(filter = new CustomFilter(), null, DetachedCriteria.forClass(SingleGroupReport.class)).isEmpty());

		// Paths through customFilter and its expressions; the like value drops the marker's first
		// letter, so the test passes only if like matches part of the name.
		filter.setExpressions(Arrays.asList(exp(1, "customFilter.expressions.propValue", "eq", m), exp(2, "customFilter.filterName", "like", m.substring(1))));
		jdbc.update("INSERT INTO BaseReport(reportName,customFilter_filterId) VALUES (?,?)", m, f[0]);
		jdbc.update("INSERT INTO SingleGroupReport(reportId) SELECT reportId FROM BaseReport WHERE reportName=?", m);
		// One report row comes back: of the filter's two expressions only entityClass has the
		// value m, so the joins do not double it.
		assertEquals(1, count(filter, null, SingleGroupReport.class, "customFilter.expressions.operator", "customFilter.filterName"));
	}

	public void testCompanyNoAndIsFCRRelabelled() {
		Organization org = new Organization();
		org.setOrgName("Org " + m);
		ht.save(org);
		for (long c : new long[] { org.getOrgNo(), org.getOrgNo(), -7, 0 }) {
			FlagRow row = new FlagRow();
			row.companyNo = c;
			// Two rows hold the saved organisation's number with isFCR true; -7 gets false and 0
			// gets null.
			row.isFCR = c == 0 ? null : c > 0;
			row.tag = m;
			ht.save(row);
		}
		CustomFilter filter = new CustomFilter();
		filter.setExpressions(Arrays.asList(exp(1, "tag", "eq", m)));
		ISingleGroupReportDAO dao = (ISingleGroupReportDAO) applicationContext.getBean("singleGroupReportDAO");
		String byOrg = dao.findGroupStats(filter, null, FlagRow.class, "companyNo", "id", "count").toString();
		// A companyNo that matches an organisation is shown by its name; -7 matches none and stays
		// a number.
		assertTrue(byOrg, byOrg.contains("groupField=Org " + m + ", aggField=2]") && byOrg.contains("groupField=-7, aggField=1]"));
		String byFlag = dao.findGroupStats(filter, null, FlagRow.class, "isFCR", "id", "count").toString();
		// true and false come back as two fixed labels, while the null flag stays null.
		assertTrue(byFlag, byFlag.contains("groupField=是, aggField=2]") && byFlag.contains("groupField=否, aggField=1]")
				&& byFlag.contains("groupField=null, aggField=1]"));
	}

	/** Each value stays under its statistic: a group that one statistic lacks, a null group and a null value. */
	public void testMultiGroupColumnsStayAligned() {
		Object[][] rows = { { 1L, false }, { 2L, true }, { null, true }, { null, null } };
		for (Object[] r : rows) {
			FlagRow row = new FlagRow();
			row.companyNo = (Long) r[0];
			row.isFCR = (Boolean) r[1];
			row.tag = m;
			ht.save(row);
		}
		MutilGroupReport report = new MutilGroupReport();
		report.setEntityClass(FlagRow.class.getName());
		report.setGroupField("isFCR");
		List<MutilGroupStistic> stats = new ArrayList<MutilGroupStistic>();
		for (String s : "isFCR count,companyNo max,id count".split(",")) { // a count of isFCR counts the true ones
			MutilGroupStistic st = new MutilGroupStistic();
			st.setSid(stats.size() + 1L);
			st.setStisticField(s.split(" ")[0]);
			st.setStisticType(s.split(" ")[1]);
			stats.add(st);
		}
		report.setStisticFields(stats);
		CustomFilter filter = new CustomFilter();
		filter.setExpressions(Arrays.asList(exp(1, "tag", "eq", m)));
		Map<String, String> got = new TreeMap<String, String>();
		for (Object[] row : ((IMutilGroupReportDAO) applicationContext.getBean("mutilGroupReportDAO")).findMutilGroupStats(filter, null, report))
			got.put((String) row[0], Arrays.toString(Arrays.copyOfRange(row, 1, row.length)));
		// For false there is nothing true to count, giving null, then max companyNo 1 and one row;
		// for true there are two flags, max 2 with the null companyNo ignored, and two rows.
		assertEquals("{false=[null, 1, 1], null=[null, null, 1], true=[2, 2, 2]}", got.toString());
	}

	public void testStatisticPagingRelatedAndUnrelated() throws Exception {
		IMutilGroupStisticService service = (IMutilGroupStisticService) applicationContext.getBean("mutilGroupStisticService");
		MutilGroupStisticDTO free = new MutilGroupStisticDTO();
		// A statistic saved with no report is unrelated and gets its sid filled in.
		service.save(free);
		MutilGroupStisticQueryDTO q = new MutilGroupStisticQueryDTO();
		q.setReportId(Long.valueOf(find(run("mutilGroupReport_save", "mutilGroupReportDTO.reportName", m), RID)));
		assertEquals(0, service.findPager(q, 0, 10).getTotalSize()); // a report without statistics: none, not the unrelated ones
		q = new MutilGroupStisticQueryDTO();
		q.setReportId(-1L);
		PageDTO page = service.findPager(q, 0, 100000);
		assertEquals(jdbc.queryForObject("SELECT COUNT(*) FROM MutilGroupStistic WHERE isRelated='No'", Long.class).longValue(), page.getTotalSize());
		// The newest unrelated statistic is expected first.
		assertEquals(free.getSid(), ((MutilGroupStisticDTO) page.getData().get(0)).getSid());
	}
}
