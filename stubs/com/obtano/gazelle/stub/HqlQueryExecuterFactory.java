package com.obtano.gazelle.stub;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRDataset;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JRValueParameter;
import net.sf.jasperreports.engine.JasperReportsContext;
import net.sf.jasperreports.engine.query.JRAbstractQueryExecuter;
import net.sf.jasperreports.engine.query.JRHibernateQueryExecuterFactory;
import net.sf.jasperreports.engine.query.JRQueryExecuter;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Stands in for JasperReports' own HQL query executer, which was built against Hibernate 3.0 and fails to load on
 * Hibernate 3.6 (NoSuchFieldError on Hibernate.BOOLEAN). Registered for the "hql" query language in
 * jasperreports.properties. It does the same work: runs the report's HQL through the HIBERNATE_SESSION parameter, with
 * each $P{name} bound as the named parameter :name (a Collection as a parameter list), at most REPORT_MAX_COUNT rows;
 * a field is the select item of its alias, or else the property (nested by dots) of the single selected entity.
 */
public class HqlQueryExecuterFactory extends JRHibernateQueryExecuterFactory {

	@Override
	public JRQueryExecuter createQueryExecuter(JasperReportsContext context, JRDataset dataset,
			Map<String, ? extends JRValueParameter> parameters) throws JRException {
		return new Executer(context, dataset, parameters);
	}

	static class Executer extends JRAbstractQueryExecuter {

		Executer(JasperReportsContext context, JRDataset dataset, Map<String, ? extends JRValueParameter> parameters) {
			super(context, dataset, parameters);
			parseQuery();
		}

		@Override
		protected String getParameterReplacement(String parameterName) {
			return ":" + parameterName;
		}

		public JRDataSource createDatasource() throws JRException {
			Session session = (Session) getParameterValue("HIBERNATE_SESSION");
			Query query = session.createQuery(getQueryString());
			for (String name : new LinkedHashSet<String>(getCollectedParameterNames())) {
				Object value = getParameterValue(name);
				if (value instanceof Collection) {
					query.setParameterList(name, (Collection<?>) value);
				} else {
					query.setParameter(name, value);
				}
			}
			Integer maxCount = (Integer) getParameterValue(JRParameter.REPORT_MAX_COUNT);
			if (maxCount != null) {
				query.setMaxResults(maxCount);
			}
			final List<String> aliases = query.getReturnAliases() == null ? null : Arrays.asList(query.getReturnAliases());
			final Iterator<?> rows = query.list().iterator();
			return new JRDataSource() {
				Object row;

				public boolean next() {
					if (!rows.hasNext()) {
						return false;
					}
					row = rows.next();
					return true;
				}

				public Object getFieldValue(JRField field) throws JRException {
					int index = aliases == null ? -1 : aliases.indexOf(field.getName());
					if (row instanceof Object[]) {
						return ((Object[]) row)[index];
					}
					if (index == 0) {
						return row;
					}
					String property = field.getDescription() != null && field.getDescription().length() > 0 ? field.getDescription() : field.getName();
					try {
						return PropertyUtils.getProperty(row, property);
					} catch (Exception e) {
						throw new JRException("Cannot read " + property, e);
					}
				}
			};
		}

		public void close() {
		}

		public boolean cancelQuery() {
			return false;
		}
	}
}
