/*
 * A persisted entity that holds nothing but its generated id.
 */
package com.lantavio.common.report.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

@Entity
public class Weeks {

	@Id
	@GeneratedValue
	private Long id;
}
