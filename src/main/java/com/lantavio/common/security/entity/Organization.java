/*
 * Maps an organisation row, with its id and name; subclasses such as Company share its single
 * table.
 */
package com.lantavio.common.security.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

/**
 * An organisation; its orgNo is the number that companyNo values hold.
 */
@Entity
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public class Organization {

	/**
	 * The database generates this on save, so it is null until the entity has been saved.
	 */
	@Id
	@GeneratedValue
	private Long orgNo;

	private String orgName;

	public Long getOrgNo() {
		return orgNo;
	}

	public void setOrgNo(Long orgNo) {
		this.orgNo = orgNo;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
}
