/*
 * Hibernate data access for organisations, using only the inherited generic entity operations.
 */
package com.lantavio.common.security.dao;

import com.lantavio.common.dao.BaseDAOImplHibernate;
import com.lantavio.common.security.entity.Organization;

public class OrganizationDAO extends BaseDAOImplHibernate<Organization> implements IOrganizationDAO {
}
