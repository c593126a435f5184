package com.lantavio.common.report;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/** Test-only: no entity of the program has the companyNo and isFCR that SingleGroupReportDAO relabels. */
@Entity
public class FlagRow {
	@Id
	@GeneratedValue
	public Long id;
	public Long companyNo;
	public Boolean isFCR;
	public String tag;
}
