/*
 * Keeps one Hibernate configuration and session factory per tenant in a static map keyed by tenant
 * name. refreshConfiguration must run for a tenant before the getters, which read that map entry.
 * It closes any old factory, rebuilds the configuration from hibernate.cfg.xml under the server
 * base path, and stores the new pair. remove drops a tenant's entry and closes its factory, while
 * getDatabaseType and getDatabaseCatalog read properties back from the stored configuration.
 */
package com.obtano.gazelle.server.database.hibernate;

import com.obtano.gazelle.server.SystemInit;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.exception.CRUDException;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;

public class HibernateContext {
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(HibernateContext.class);

	/**
	 * Plain HashMap shared by all the static methods; a tenant that was never refreshed, or was
	 * removed, has no entry.
	 */
	private static Map<String, HibernateSessionFactory> sessionFactoryMap = new HashMap<String, HibernateSessionFactory>();

	public static SessionFactory getSessionFactory(String tenant) {
		// For a missing tenant get returns null, so this throws NullPointerException.
		return sessionFactoryMap.get(tenant).getSessionFactory();
	}

	public static Configuration getConfiguration(String tenant) {
		return sessionFactoryMap.get(tenant).getConfiguration();
	}

	public static void remove(String tenant) {
		String methodName = "remove";
		logger.enterMethod(methodName, tenant);
		// Remove Entry from the map and close the session factory
		HibernateSessionFactory hibernateSessionFactory = sessionFactoryMap
				.remove(tenant);
		try {
			if (hibernateSessionFactory != null) {
				hibernateSessionFactory.getSessionFactory().close();
				logger.debug(methodName, new StringBuilder(
						"Session Factory Closed : ").append(tenant).toString());
			}

		} catch (Exception e1) {
			// A failure while closing is logged and swallowed; the entry is already gone from the
			// map.
			logger.exception(methodName, e1);
		}
		logger.exitMethod(methodName);
	}

	public static void refreshConfiguration(String mode, String tenant)
			throws CRUDException {
		String methodName = "refreshConfiguration";
		logger.enterMethod(methodName, mode, tenant);
		try {
			HibernateSessionFactory hibernateSessionFactory = sessionFactoryMap
					.get(tenant);
			// Close the existing session factory of this tenant
			try {
				if (hibernateSessionFactory != null) {
					logger.debug(methodName, new StringBuilder(
							"Session Factory Closed : ").append(tenant)
							.toString());
					hibernateSessionFactory.getSessionFactory().close();
				}
			} catch (Exception e1) {
				// A close failure is only logged, so the rebuild still goes ahead.
				logger.exception(methodName, e1);
			}
			// Build the configuration for Hibernate
			String baseDir = SystemInit.getInstance().getBaseServerPath()
					+ "/WEB-INF/classes/";
			Configuration configuration = new AnnotationConfiguration();
			configuration.configure(new File(baseDir + "hibernate.cfg.xml"));
			String catalog = configuration
					.getProperty("hibernate.default_catalog");
			configuration.setProperty("hibernate.default_catalog", catalog);

			// The mode is kept as a custom property on the configuration, readable later through
			// getConfiguration.
			configuration.setProperty("gazelle.mode", mode);
			configuration.setNamingStrategy(LowerCaseNamingStrategy
					.getInstance());

			String url = configuration.getProperty("hibernate.connection.url");
			// For a URL containing mysql:mxj: a plain JDBC connection is opened once before the
			// session factory is built.
			if (url.contains("mysql:mxj:")) {
				initMXJ(configuration);
			}

			SessionFactory sessionFactory = configuration
					.buildSessionFactory();

			// put replaces any earlier pair for the tenant; if a step above throws, the earlier
			// entry stays in the map and the error is rethrown as CRUDException.
			sessionFactoryMap.put(tenant, new HibernateSessionFactory(
					configuration, sessionFactory));
		} catch (Exception ex) {
			logger.exception(methodName, ex);
			throw new CRUDException(ex);
		}
		logger.exitMethod(methodName);
	}

	private static void initMXJ(Configuration configuration) throws Exception {
		String methodName = "initMXJ";
		logger.enterMethod(methodName, configuration);
		String url = configuration.getProperty("hibernate.connection.url");

		Class.forName("com.mysql.jdbc.Driver").newInstance();
		String finalUrl = url;
		String username = configuration
				.getProperty("hibernate.connection.username");
		String password = configuration
				.getProperty("hibernate.connection.password");

		// Credentials go on as query parameters: a URL ending in /db becomes
		// /db?user=u&password=p, and a URL that already holds ? gets & instead.
		if (url.contains("?")) {
			finalUrl += "&";
		} else {
			finalUrl += "?";
		}
		finalUrl += "user=" + username + "&" + "password=" + password;

		logger.debug(methodName, url);
		Connection connection = DriverManager.getConnection(finalUrl);
		// Autocommit is off, so the trivial query is followed by an explicit commit before the
		// connection closes.
		connection.setAutoCommit(false);

		Statement statement = connection.createStatement();
		String create = "SELECT 1;";

		statement.execute(create);
		connection.commit();

		connection.close();
		logger.exitMethod(methodName);
	}

	// 1 for MySQL, 0 for H2, -1 for any other driver
	public static int getDatabaseType(String tenant) {
		String driver = getConfiguration(tenant).getProperty(
				"hibernate.connection.driver_class");
		if (driver.equalsIgnoreCase("com.mysql.jdbc.Driver")) {
			return 1;
		}
		if (driver.equalsIgnoreCase("org.h2.Driver")) {
			return 0;
		}
		return -1;
	}

	/**
	 * Returns the catalog as read from hibernate.cfg.xml when the tenant was last refreshed.
	 */
	public static String getDatabaseCatalog(String tenant) {
		return getConfiguration(tenant).getProperty(
				"hibernate.default_catalog");
	}
}
