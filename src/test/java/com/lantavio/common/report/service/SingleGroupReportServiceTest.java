/*
 * Loads the program's Spring context and checks a single-group report definition through
 * ISingleGroupReportService. save must assign an id, and a pager query by name must return just
 * that record with its grouping field intact.
 */
package com.lantavio.common.report.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.BaseReportQueryDTO;
import com.lantavio.common.report.dto.SingleGroupReportDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The program's own applicationContext.xml against MariaDB: a report definition is saved and
 * paged back through its service.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:applicationContext.xml")
public class SingleGroupReportServiceTest {

	@Autowired
	private ISingleGroupReportService singleGroupReportService;

	@Test
	public void savesAndPagesAReportDefinition() {
		SingleGroupReportDTO dto = new SingleGroupReportDTO();
		// A nanoTime suffix gives each run its own name, so the name filter below should match
		// only this definition.
		String name = "context-test-" + System.nanoTime();
		dto.setReportName(name);
		dto.setEntityClass("com.lantavio.common.report.entity.ReportVariable");
		dto.setXgroupField("statType");
		dto.setXcountField("variableId");
		dto.setXcountType("count");
		singleGroupReportService.save(dto);
		// save is expected to write the generated id back into the DTO it was given.
		assertNotNull(dto.getReportId());

		BaseReportQueryDTO qdto = new BaseReportQueryDTO();
		qdto.setReportName(name);
		// Asks for the first page with up to ten rows; the expected total of one comes from the
		// name filter alone.
		PageDTO page = singleGroupReportService.findPager(qdto, 0, 10);
		assertEquals(1, page.getTotalSize());
		SingleGroupReportDTO found = (SingleGroupReportDTO) page.getData().get(0);
		assertEquals(dto.getReportId(), found.getReportId());
		assertEquals("statType", found.getXgroupField());
	}
}
