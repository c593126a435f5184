package com.lantavio.common.report.dao;

import com.lantavio.common.dao.BaseDAOImplHibernate;
import com.lantavio.common.report.entity.Weeks;

/**
 * Weeks的DAO实现类
 * 
 */
public class WeeksDAO extends BaseDAOImplHibernate<Weeks> implements
		IWeeksDAO {
}
