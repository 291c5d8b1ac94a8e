// Stand-in for the HQL query executer of JasperReports (language="hql", parameter HIBERNATE_SESSION), which ReportHandler's
// reports need. The one in the jasperreports jar can't run with Hibernate 3.6: its static type table reads Hibernate.BOOLEAN
// and the other constants as NullableType, and fails with NoSuchFieldError. Every JasperReports release on Maven Central is
// built that way. jasperreports.properties (net.sf.jasperreports.query.executer.factory.hql and .HQL) names this factory instead.
// It runs the report's HQL on the given session with the report parameters bound by name (collections as lists), stops at
// REPORT_MAX_COUNT, and gives each row's select items to the fields by their aliases ("alias" or "alias.property"), or the
// properties of the entity when the query selects one entity without an alias.
package com.obtano.gazelle.stub;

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
import net.sf.jasperreports.engine.query.AbstractQueryExecuterFactory;
import net.sf.jasperreports.engine.query.JRAbstractQueryExecuter;
import net.sf.jasperreports.engine.query.JRQueryExecuter;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.Query;
import org.hibernate.Session;

public class HqlQueryExecuterFactory extends AbstractQueryExecuterFactory {
	public static final String PARAMETER_HIBERNATE_SESSION = "HIBERNATE_SESSION";

	public Object[] getBuiltinParameters() {
		return new Object[] { PARAMETER_HIBERNATE_SESSION, Session.class.getName() };
	}

	public JRQueryExecuter createQueryExecuter(JasperReportsContext jasperReportsContext, JRDataset dataset,
			Map<String, ? extends JRValueParameter> parameters) throws JRException {
		return new Executer(jasperReportsContext, dataset, parameters);
	}

	public boolean supportsQueryParameterType(String className) {
		return true;
	}

	static class Executer extends JRAbstractQueryExecuter {
		Executer(JasperReportsContext jasperReportsContext, JRDataset dataset, Map<String, ? extends JRValueParameter> parameters) {
			super(jasperReportsContext, dataset, parameters);
			parseQuery();
		}

		protected String getParameterReplacement(String parameterName) {
			return ":" + parameterName;
		}

		public JRDataSource createDatasource() throws JRException {
			Session session = (Session) getParameterValue(PARAMETER_HIBERNATE_SESSION);
			if (session == null) {
				throw new JRException("No " + PARAMETER_HIBERNATE_SESSION + " parameter for the HQL query");
			}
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
			return new DataSource(query.list(), query.getReturnAliases());
		}

		public void close() {
		}

		public boolean cancelQuery() {
			return false;
		}
	}

	static class DataSource implements JRDataSource {
		final Iterator<?> rows;
		final String[] aliases;
		Object row;

		DataSource(List<?> rows, String[] aliases) {
			this.rows = rows.iterator();
			this.aliases = aliases == null ? new String[0] : aliases;
		}

		public boolean next() {
			row = rows.hasNext() ? rows.next() : null;
			return row != null;
		}

		public Object getFieldValue(JRField field) throws JRException {
			String name = field.getName();
			Object[] values = row instanceof Object[] ? (Object[]) row : new Object[] { row };
			for (int i = 0; i < aliases.length && i < values.length; i++) {
				if (name.equals(aliases[i])) {
					return values[i];
				}
				if (name.startsWith(aliases[i] + ".")) {
					return property(values[i], name.substring(aliases[i].length() + 1));
				}
			}
			return property(values[0], name);
		}

		static Object property(Object bean, String path) throws JRException {
			try {
				return bean == null ? null : PropertyUtils.getProperty(bean, path);
			} catch (org.apache.commons.beanutils.NestedNullException e) {
				return null;
			} catch (Exception e) {
				throw new JRException("Field " + path + " of " + bean.getClass().getName(), e);
			}
		}
	}
}
