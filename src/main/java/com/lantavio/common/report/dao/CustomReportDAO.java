/*
 * Queries custom report definitions. One query finds auto-send reports whose recipient text
 * contains an address, one collects the recipient text of every auto-send report, and one returns
 * a sorted page of all custom reports.
 */
package com.lantavio.common.report.dao;

import com.lantavio.common.dao.BaseDAOImplHibernate;
import com.lantavio.common.dto.PageDTO;
import com.lantavio.common.report.dto.CustomReportQueryDTO;
import com.lantavio.common.report.entity.CustomReport;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

public class CustomReportDAO extends BaseDAOImplHibernate<CustomReport>
		implements ICustomReportDAO {

	public List<CustomReport> findAllAutoSendReport(String emailAddress) {
		DetachedCriteria dc = DetachedCriteria
				.forClass(CustomReport.class);
		dc.add(Restrictions.eq("autoSend", true));
		// This is a contains-match, so a field holding several addresses matches any address that
		// appears inside it.
		dc.add(Restrictions.like("sendToEmail",emailAddress,MatchMode.ANYWHERE));
		return super.getHibernateTemplate().findByCriteria(dc);
	}
	
	public List<String> findAllEmail(){
		DetachedCriteria dc = DetachedCriteria
				.forClass(CustomReport.class);
		dc.add(Restrictions.eq("autoSend", true));
		List<CustomReport> customReports=super.getHibernateTemplate().findByCriteria(dc);
		// There is one entry per auto-send report, in query order, with duplicate and null
		// recipient values kept as stored.
		List<String> emails=new ArrayList<String>(customReports.size());
		for(CustomReport cr:customReports){
			emails.add(cr.getSendToEmail());
		}
		return emails;
	}

	/**
	 * Ordering is descending by reportId when sord or sidx is empty. It is descending by sidx only
	 * when sord is exactly "desc", and ascending by sidx otherwise.
	 */
	@Override
	public PageDTO findPager(CustomReportQueryDTO queryDTO, String sidx,
			String sord, int start, int limit) {
		
		DetachedCriteria dc = DetachedCriteria
		.forClass(CustomReport.class);
		if (sord == null || sord.equals("") || sidx == null
				|| sidx.equals("")) {
			dc.addOrder(Order.desc("reportId"));
		} else {
			if ("desc".equals(sord)) {
				dc.addOrder(Order.desc(sidx));
			} else {
				dc.addOrder(Order.asc(sidx));
			}
		}
		return super.findPageByCriteria(dc, start, limit);
	}
}
