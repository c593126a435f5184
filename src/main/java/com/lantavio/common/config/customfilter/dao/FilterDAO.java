/*
 * Turns a saved filter into Hibernate restrictions on a criteria that the caller supplies.
 * setFilterDetachedCriteria walks the expressions in list order and lets a per-request map
 * override the stored values. It joins each dotted path through aliasPath and adds one
 * ExpressionCriterion for each expression. That criterion converts the value only when Hibernate
 * renders the query.
 */
package com.lantavio.common.config.customfilter.dao;

import com.lantavio.common.config.customfilter.entity.CustomExpression;
import com.lantavio.common.config.customfilter.entity.CustomFilter;
import com.lantavio.common.dao.BaseDAOImplHibernate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.hibernate.Criteria;
import org.hibernate.criterion.CriteriaQuery;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.hibernate.engine.TypedValue;
import org.springframework.beans.SimpleTypeConverter;
import org.springframework.beans.propertyeditors.CustomDateEditor;

public class FilterDAO extends BaseDAOImplHibernate<CustomFilter> implements IFilterDAO {

	/**
	 * Each expression is added with add, so all of them must hold. The returned list holds alias
	 * names, not full paths: one expression on "a.b.c" gives [a, b].
	 */
	public List<String> setFilterDetachedCriteria(CustomFilter filter,
			Map<Long, String> selfExpressions, DetachedCriteria dc) {
		// One list is shared by all expressions, so a prefix joined for one expression is not
		// joined again for the next.
		List<String> aliases = new ArrayList<String>();
		if (filter != null && filter.getExpressions() != null) {
			for (CustomExpression exp : filter.getExpressions()) {
				String value = exp.getPropValue();
				// The key test is containsKey, so an entry mapped to null still replaces the
				// stored value.
				if (selfExpressions != null && selfExpressions.containsKey(exp.getExpId())) {
					value = selfExpressions.get(exp.getExpId());
				}
				dc.add(new ExpressionCriterion(aliasPath(exp.getPropName(), aliases, dc),
						exp.getOperator(), value));
			}
		}
		return aliases;
	}

	/**
	 * Joins each association of a dotted path as an alias named after its last segment, as
	 * BaseReportDAO.setAlias does: "a.b.c" joins "a" and "a.b" (as "b"), records the alias names
	 * "a" and "b" (what setAlias looks for) and gives "b.c".
	 */
	private String aliasPath(String path, List<String> aliases, DetachedCriteria dc) {
		// For "a.b.c.d" the loop joins "a", then "a.b" as "b", then "b.c" as "c", and returns
		// "c.d". A path with no dot joins nothing and comes back as it is.
		String[] parts = path.split("\\.");
		for (int i = 0; i < parts.length - 1; i++) {
			String association = i > 0 ? parts[i - 1] + "." + parts[i] : parts[i];
			if (!aliases.contains(association) && !aliases.contains(parts[i])) {
				dc.createAlias(association, parts[i]);
				aliases.add(parts[i]);
			}
		}
		// Two-segment paths stay whole: "a.b" comes back as "a.b" and resolves through the alias
		// "a".
		return parts.length > 2 ? parts[parts.length - 2] + "." + parts[parts.length - 1] : path;
	}

	/**
	 * Compares a property with a value given as text, converted to the property's type when the
	 * query is built.
	 */
	private static class ExpressionCriterion implements Criterion {

		private static final long serialVersionUID = 1L;

		private final String property;
		private final String operator;
		private final String value;

		ExpressionCriterion(String property, String operator, String value) {
			this.property = property;
			this.operator = operator;
			this.value = value;
		}

		/**
		 * Rebuilt on each call, and both toSqlString and getTypedValues call it, so the conversion
		 * runs once for each.
		 */
		private Criterion typed(Criteria criteria, CriteriaQuery criteriaQuery) {
			// The text is matched anywhere in the value, with no conversion: "abc" becomes the
			// pattern "%abc%".
			if ("like".equals(operator)) {
				return Restrictions.like(property, value, MatchMode.ANYWHERE);
			}
			SimpleTypeConverter converter = new SimpleTypeConverter();
			// Dates must be written as yyyy-MM-dd; with allowEmpty set, an empty string converts
			// to null.
			converter.registerCustomEditor(Date.class, new CustomDateEditor(
					new SimpleDateFormat("yyyy-MM-dd"), true));
			// Converts to the mapped Java type of the property, resolved through the aliases: "42"
			// on a Long property gives 42L.
			Object typedValue = converter.convertIfNecessary(value, criteriaQuery.getType(
					criteria, property).getReturnedClass());
			if ("ne".equals(operator)) {
				return Restrictions.ne(property, typedValue);
			} else if ("gt".equals(operator)) {
				return Restrictions.gt(property, typedValue);
			} else if ("ge".equals(operator)) {
				return Restrictions.ge(property, typedValue);
			} else if ("lt".equals(operator)) {
				return Restrictions.lt(property, typedValue);
			} else if ("le".equals(operator)) {
				return Restrictions.le(property, typedValue);
			}
			// Any other operator, null included, compares for equality.
			return Restrictions.eq(property, typedValue);
		}

		public String toSqlString(Criteria criteria, CriteriaQuery criteriaQuery) {
			return typed(criteria, criteriaQuery).toSqlString(criteria, criteriaQuery);
		}

		public TypedValue[] getTypedValues(Criteria criteria, CriteriaQuery criteriaQuery) {
			return typed(criteria, criteriaQuery).getTypedValues(criteria, criteriaQuery);
		}
	}
}
