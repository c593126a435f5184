/*
 * Hibernate data access for companies, using only the inherited generic operations.
 */
package com.lantavio.common.security.dao;

import com.lantavio.common.dao.BaseDAOImplHibernate;
import com.lantavio.common.security.entity.Company;

public class CompanyDAO extends BaseDAOImplHibernate<Company> implements ICompanyDAO {
}
