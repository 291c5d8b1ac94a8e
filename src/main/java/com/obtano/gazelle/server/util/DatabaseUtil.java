package com.obtano.gazelle.server.util;

import com.obtano.gazelle.server.database.DBUnitImportExport;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.cfg.Configuration;

public class DatabaseUtil {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(DatabaseUtil.class);

	/**
	 * Tables left out of the backup sent to offline clients.
	 */
	static final List<String> OFFLINE_EXCLUDED_TABLES = Arrays.asList("tblaudit");

	/**
	 * Exports every table to DbUnit flat XML, zipped in the temporary directory. Returns the zip
	 * file name; a backup taken before a schema upgrade is named "upgrade...".
	 */
	public static String databaseBackup(boolean alterDatabaseSchema, GazelleContext gazelleContext) throws Exception {
		return backup(alterDatabaseSchema, new ArrayList<String>(), gazelleContext);
	}

	public static String databaseBackupOffline(boolean alterDatabaseSchema, GazelleContext gazelleContext) throws Exception {
		return backup(alterDatabaseSchema, OFFLINE_EXCLUDED_TABLES, gazelleContext);
	}

	private static String backup(boolean alterDatabaseSchema, List<String> tablesExcluded, GazelleContext gazelleContext) throws Exception {
		String methodName = "backup";
		logger.enterMethod(methodName, alterDatabaseSchema, tablesExcluded, gazelleContext);
		String directory = SettingsManager.getInstance(gazelleContext.getTenant()).getTemporaryDirectory();
		String prefix = alterDatabaseSchema ? "upgrade" : "backup";
		File xml = new File(directory, FileUtil.generateUniqueFileName(prefix, "xml"));
		String zipName = xml.getName().replaceAll("xml$", "zip");
		try {
			DBUnitImportExport.getInstance().fullDatabaseExport(xml, gazelleContext, tablesExcluded);
			FileUtil.zipFile(xml, new File(directory, zipName));
		} finally {
			xml.delete();
		}
		logger.exitMethod(methodName, zipName);
		return zipName;
	}

	/**
	 * A new JDBC connection with the tenant's Hibernate settings; on MySQL it is set to the
	 * tenant's catalog, on H2 to its schema. The caller closes it.
	 */
	public static Connection getJDBCConnection(GazelleContext gazelleContext) throws ClassNotFoundException, java.sql.SQLException, GazelleException {
		Configuration config = HibernateContext.getConfiguration(gazelleContext.getTenant());
		String driver = config.getProperty("hibernate.connection.driver_class");
		String catalog = config.getProperty("hibernate.default_catalog");
		if (!driver.equals("com.mysql.jdbc.Driver") && !driver.equals("org.h2.Driver")) {
			throw new GazelleException("Unsupported Database : " + driver);
		}
		Class.forName(driver);
		Connection connection = DriverManager.getConnection(config.getProperty("hibernate.connection.url"),
				config.getProperty("hibernate.connection.username"), config.getProperty("hibernate.connection.password"));
		if (driver.equals("com.mysql.jdbc.Driver") && catalog != null && !catalog.isEmpty()) {
			connection.setCatalog(catalog);
		} else if (catalog != null && !catalog.isEmpty()) {
			connection.createStatement().execute("SET SCHEMA " + catalog);
		}
		return connection;
	}
}
