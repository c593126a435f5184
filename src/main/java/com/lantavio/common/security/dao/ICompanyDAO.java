/*
 * Company data access contract; only the generic entity operations.
 */
package com.lantavio.common.security.dao;

import com.lantavio.common.dao.IEntityDAO;
import com.lantavio.common.security.entity.Company;

public interface ICompanyDAO extends IEntityDAO<Company> {
}
