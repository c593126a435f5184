package com.lantavio.common.security.entity;

import javax.persistence.Entity;

/**
 * A company is an organisation at the top of the tree.
 */
@Entity
public class Company extends Organization {
}
