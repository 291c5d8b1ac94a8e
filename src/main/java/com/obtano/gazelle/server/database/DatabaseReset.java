/*
 * Reads database connection settings from a Hibernate XML configuration file and then builds a
 * MySQL or H2 database by running a list of SQL script files against it. The constructor calls
 * init, which fills the URL, user, password, catalog and database-type fields that run later
 * reads. run first connects without a catalog to create the database or schema, then reconnects.
 * For each script, it runs preProcess once per version folder before executing the script through
 * SQLScriptRunner. Errors are logged, not thrown, so callers get no signal that a step failed.
 */
package com.obtano.gazelle.server.database;

import com.obtano.gazelle.server.constant.DatabaseConstant;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.exception.GazelleException;

import java.io.File;
import java.io.FileInputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;

public class DatabaseReset {
	/**
	 * Chosen in init from the driver class name; if it stays null, run takes neither branch and
	 * does nothing.
	 */
	enum DatabaseType {
		MYSQL, H2
	}

	final static GazelleLogger logger = GazelleLoggerFactory.getLogger(DatabaseReset.class);

	/**
	 * Static, so it is shared by all instances; while false, every connection is committed
	 * explicitly after the CREATE statement and again in run's finally block.
	 */
	static boolean autoCommit = false;

	/**
	 * Captures the version folder number anywhere in a path, e.g. "res/database/3/create.sql"
	 * yields 3.
	 */
	Pattern versionPattern = Pattern.compile("res/database/([0-9]+)/");

	/**
	 * For MySQL, jdbcUrl holds the URL without its trailing database path. catalog becomes "" when
	 * the config has none.
	 */
	private String jdbcUrl, username, password, catalog, hibernateCfgPath;
	private List<String> sqlScriptsPath;

	private DatabaseType databaseType = null;

	public DatabaseReset(String hibernateCfgPath, List<String> sqlScriptsPath) {
		String methodName = "DatabaseReset";
		logger.enterMethod(methodName, hibernateCfgPath, sqlScriptsPath);
		
		this.hibernateCfgPath = hibernateCfgPath;
		this.sqlScriptsPath = sqlScriptsPath;
		init();

		logger.exitMethod(methodName);
	}

	/**
	 * Builds the whole file as one string, ending every line with "\n". On a read failure it logs
	 * and returns what was read so far, which may be "".
	 */
	private static String readFromFile(String filePath) {
		String methodName = "readFromFile";
		logger.enterMethod(methodName, filePath);

		String ret = "";
		Scanner sc = null;

		try {
			File file = new File(filePath);
			logger.debug(methodName, "Reading : " + file.getAbsolutePath());
			FileInputStream fis = new FileInputStream(file);
			sc = new Scanner(fis);

			while (sc.hasNextLine()) {
				String line = sc.nextLine();
				ret += line + "\n";
			}
		} catch (Exception e) {
			logger.exception(methodName, e);
		} finally {
			if (sc != null) {
				try {
					sc.close();
				} catch (Exception e) {
					logger.exception(methodName, e);
				}
			}
		}

		// the file contents may hold credentials, so they are not logged
		logger.exitMethod(methodName);
		return ret;
	}

	// hides the password value of URL connection parameters for logging
	private static String maskPassword(String url) {
		// Case-insensitive and stops at '&' or ';', so "?user=a&password=x" becomes
		// "?user=a&password=****" and H2's ";PASSWORD=x" is masked too.
		return url.replaceAll("(?i)(password=)[^&;]*", "$1****");
	}

	private void init() {
		String methodName = "init";
		logger.enterMethod(methodName);

		String contents = readFromFile(hibernateCfgPath);
		Scanner sc = null;

		try {
			sc = new Scanner(contents);
			// Matches single-line elements such as <property
			// name="hibernate.connection.username">root</property>, giving the name as group 1 and
			// the text as group 2.
			Pattern p = Pattern.compile("<property name=\"(.+)\">(.+)</property>");
			// trailing "/path" of the URL, removed from MySQL URLs so the catalog can be created first
			Pattern urlP = Pattern.compile("[^/](/[^/]+)$");

			while (sc.hasNextLine()) {
				String line = sc.nextLine();
				Matcher m = p.matcher(line);

				while (m.find()) {
					String key = m.group(1).trim();
					String value = m.group(2).trim();

					if (key.equalsIgnoreCase("hibernate.connection.url")) {
						logger.debug(methodName, "jdbcUrl -> " + key + " : " + value);
						// Strips a CDATA wrapper so the URL text can be passed to the driver as
						// is.
						value = value.replace("<![CDATA[", "");
						value = value.replace("]]>", "");
						Matcher urlM = urlP.matcher(value);
						jdbcUrl = value;

						if (urlM.find() && value.contains(":mysql:")) {
							String matched = urlM.group(1);
							jdbcUrl = jdbcUrl.substring(0, jdbcUrl.length() - matched.length());
							logger.debug(methodName, "modifiedJdbcUrl -> " + key + " : " + jdbcUrl);
						}
					}

					if (key.equalsIgnoreCase("hibernate.connection.username")) {
						logger.debug(methodName, "username -> " + key + " : " + value);
						username = value;
					}

					if (key.equalsIgnoreCase("hibernate.connection.password")) {
						logger.debug(methodName, "password -> " + key + " : ****");
						password = value;
					}

					if (key.equalsIgnoreCase("hibernate.default_catalog")) {
						logger.debug(methodName, "catalog -> " + key + " : " + value);
						catalog = value;
					}

					if (key.equalsIgnoreCase("hibernate.connection.driver_class")) {
						logger.debug(methodName, "driver -> " + key + " : " + value);
						// An unknown driver throws; the catch below logs it, databaseType stays
						// null, and properties on later lines are never read.
						if (value.equals("com.mysql.jdbc.Driver"))
							databaseType = DatabaseType.MYSQL;
						else if (value.equals("org.h2.Driver"))
							databaseType = DatabaseType.H2;
						else
							throw new GazelleException("Unsupported Database : " + value);
					}
				}
			}

			// An empty catalog makes the H2 path skip schema creation and table-name qualification
			// in preProcess.
			if (catalog == null)
				catalog = "";

			logger.exitMethod(methodName, jdbcUrl);
		} catch (Exception e) {
			logger.exception(methodName, e);
		} finally {
			if (sc != null) {
				try {
					sc.close();
				} catch (Exception e) {
					logger.exception(methodName, e);
				}
			}
		}
	}

	public void run() {
		String methodName = "run";
		logger.enterMethod(methodName);

		Connection connection = null;

		try {
			if (databaseType == DatabaseType.MYSQL) {
				Class.forName("com.mysql.jdbc.Driver").newInstance();

				String finalUrlWithoutCatalog = jdbcUrl;
				if (jdbcUrl.contains("?"))
					finalUrlWithoutCatalog += "&";
				else
					finalUrlWithoutCatalog += "?";
				finalUrlWithoutCatalog += "user=" + username + "&password=" + password;
				logger.debug(methodName, maskPassword(finalUrlWithoutCatalog));

				connection = DriverManager.getConnection(finalUrlWithoutCatalog);
				connection.setAutoCommit(autoCommit);

				Statement statement = connection.createStatement();
				String create = "CREATE DATABASE IF NOT EXISTS " + catalog + ";";
				statement.execute(create);
				if (!autoCommit)
					connection.commit();

				// Closed here because the next URL names the catalog, which only exists after the
				// CREATE above.
				connection.close();

				String finalUrl = jdbcUrl;
				if (jdbcUrl.contains("?")) {
					int qnMarkIndex = jdbcUrl.indexOf("?");
					String before = jdbcUrl.substring(0, qnMarkIndex);
					finalUrl = before + "/" + catalog + jdbcUrl.substring(qnMarkIndex, jdbcUrl.length());
					finalUrl += "&user=" + username + "&password=" + password;
				} else {
					finalUrl += "/" + catalog + "?user=" + username + "&password=" + password;
				}
				logger.debug(methodName, maskPassword(finalUrl));

				connection = DriverManager.getConnection(finalUrl);
				connection.setAutoCommit(autoCommit);
				SQLScriptRunner runner = new SQLScriptRunner(connection, autoCommit, true);

				// Records versions already prepared, so scripts sharing a version folder trigger
				// preProcess only once. Paths without a version folder give -1 and skip it.
				List<Integer> done = new ArrayList<>();

				for (String script : sqlScriptsPath) {
					int version = this.getVersion(script);
					if (version > 0 && !done.contains(version)) {
						preProcess(version - 1, version, connection);
						done.add(version);
					}

					// A read failure here escapes to the outer catch and stops all remaining
					// scripts.
					String sqlScript = FileUtils.readFileToString(new File(script));
					// quoted table names are lower-cased in the script
					for (int i = 0; i < DatabaseConstant.GAZELLE_TABLES.length; i++) {
						String table_ = "`" + DatabaseConstant.GAZELLE_TABLES[i] + "`";
						String lowercase = table_.toLowerCase();
						sqlScript = sqlScript.replaceAll(table_, lowercase);
					}

					StringReader scriptReader = null;

					try {
						scriptReader = new StringReader(sqlScript);
						// A failing script is only logged, and the loop moves on to the next
						// script.
						runner.runScript(scriptReader);
					} catch (Exception e) {
						logger.exception(methodName, e);
					} finally {
						if (scriptReader != null) {
							try {
								scriptReader.close();
							} catch (Exception e) {
								logger.exception(methodName, e);
							}
						}
					}
				}
			} else if (databaseType == DatabaseType.H2) {
				Class.forName("org.h2.Driver").newInstance();

				String finalUrlWithoutCatalog = jdbcUrl;
				// H2 options are ';'-separated. MODE=MYSQL is H2's MySQL compatibility mode, so
				// the same backtick-quoted scripts can run.
				finalUrlWithoutCatalog += ";MODE=MYSQL;USER=" + username + ";PASSWORD=" + password;
				logger.debug(methodName, maskPassword(finalUrlWithoutCatalog));

				connection = DriverManager.getConnection(finalUrlWithoutCatalog);
				connection.setAutoCommit(autoCommit);

				// The schema lives inside the database named by the URL, which never names the
				// schema. preProcess therefore prefixes table names with the catalog.
				if (!catalog.isEmpty()) {
					Statement statement = connection.createStatement();
					String create = "CREATE SCHEMA IF NOT EXISTS " + catalog + ";";
					statement.execute(create);
					if (!autoCommit)
						connection.commit();

				}

				connection.close();

				// The same URL is reopened, so scripts run on a fresh connection after the schema
				// commit.
				String finalUrl = finalUrlWithoutCatalog;
				logger.debug(methodName, maskPassword(finalUrl));

				connection = DriverManager.getConnection(finalUrl);
				connection.setAutoCommit(autoCommit);

				SQLScriptRunner runner = new SQLScriptRunner(connection, autoCommit, true);

				List<Integer> done = new ArrayList<>();

				for (String script : sqlScriptsPath) {
					int version = this.getVersion(script);
					if (version > 0 && !done.contains(version)) {
						preProcess(version - 1, version, connection);
						done.add(version);
					}

					String sqlScript = FileUtils.readFileToString(new File(script));
					for (String table : DatabaseConstant.GAZELLE_TABLES) {
						table = "`" + table + "`";
						String lowercase = table.toLowerCase();
						sqlScript = sqlScript.replaceAll(table, lowercase);
					}
					StringReader scriptReader = null;

					try {
						scriptReader = new StringReader(sqlScript);
						runner.runScript(scriptReader);
					} catch (Exception e) {
						logger.exception(methodName, e);
					} finally {
						if (scriptReader != null) {
							try {
								scriptReader.close();
							} catch (Exception e) {
								logger.exception(methodName, e);
							}
						}
					}
				}
			}

		} catch (Exception e) {
			logger.exception(methodName, e);
		} finally {
			// Commits whatever the open connection has done, including scripts that ran before an
			// error.
			if (connection != null && !autoCommit) {
				try {
					connection.commit();
				} catch (Exception e) {
					logger.exception(methodName, e);
				}
			}

			if (connection != null) {
				try {
					connection.close();
				} catch (Exception e) {
					logger.exception(methodName, e);
				}
			}
		}

		logger.exitMethod(methodName);
	}

	/**
	 * Separators are normalized first, so "res\database\3\a.sql" on Windows also yields 3. No
	 * match or an unparsable number gives -1.
	 */
	private int getVersion(String scriptPath) {
		int ret = -1;

		String scriptPath_ = scriptPath.replace(File.separatorChar, '/');

		Matcher matcher = versionPattern.matcher(scriptPath_);
		if (matcher.find()) {
			String match = matcher.group(1);
			try {
				ret = Integer.parseInt(match);
			} catch (Exception e) {
			}
		}

		return ret;
	}

	// one-off data migration needed when going from schema version 2 to 3
	private void preProcess(int fromVersion, int toVersion, Connection connection) throws SQLException {
		String methodName = "preProcess";
		logger.enterMethod(methodName, fromVersion, toVersion, connection);

		// Only the step into version 3 does any work; every other pair just logs entry and exit.
		if (fromVersion == 2 && toVersion == 3) {
			int countryID = -1;
			int supplierID = -1;
			String tblBranch = "`tblbranch`";
			String tblSupplier = "`tblsupplier`";
			String tblBrand_tblSupplier = "`tblBrand_tblSupplier`";
			// The MySQL connection already selects the catalog through its URL, so only H2 needs
			// qualified names.
			if (databaseType == DatabaseType.H2 && !catalog.isEmpty()) {
				tblBranch = "`" + catalog + "`." + tblBranch;
				tblSupplier = "`" + catalog + "`." + tblSupplier;
				tblBrand_tblSupplier = "`" + catalog + "`." + tblBrand_tblSupplier;
			}

			Statement stmt = connection.createStatement();

			// countryID stays -1 when no HQ branch exists. That value is then written into the
			// rows below.
			ResultSet rs = stmt.executeQuery("SELECT countryID FROM " + tblBranch + " where type = 'HQ'");
			if (rs.next()) {
				countryID = Integer.parseInt(rs.getString(1));
			}

			rs.close();

			stmt.close();

			stmt = connection.createStatement();
			String sql = "INSERT INTO " + tblSupplier + " (`name`, `address`, `officePhone`, `countryID`, `taxPercent`) VALUES ('(Stock Adjustment)', 'N/A', '', "
					+ countryID + ", 0)";
			// The generated key of the stock-adjustment supplier becomes supplierID for the branch
			// row that follows. It stays -1 if no key comes back.
			stmt.execute(sql, Statement.RETURN_GENERATED_KEYS);

			rs = stmt.getGeneratedKeys();
			if (rs.next()) {
				supplierID = rs.getInt(1);
			}

			rs.close();

			stmt.close();

			stmt = connection.createStatement();
			sql = "INSERT INTO " + tblBranch
					+ " (`name`, `code`, `address`, `active`, `physical`, `countryID`, `sellingMarkupPercent`, `taxReg`, `type`, `supplierID`, `taxPercent`, `companyID`, `retailPriceAdjustmentPercent`) VALUES ('(Stock Adjustment)', 'ADJ', 'N/A', 1, 0, "
					+ countryID + ", 0, '', 'MISC', " + supplierID + ", 0, 1, 0)";

			stmt.execute(sql);
			stmt.close();

			stmt = connection.createStatement();
			sql = "INSERT INTO " + tblSupplier + " (`name`, `address`, `officePhone`, `countryID`, `taxPercent`) VALUES ('(Self Production)', 'N/A', '', "
					+ countryID + ", 0)";
			// supplierID is overwritten with the second supplier's key, which the brand link below
			// uses.
			stmt.execute(sql, Statement.RETURN_GENERATED_KEYS);

			rs = stmt.getGeneratedKeys();
			if (rs.next()) {
				supplierID = rs.getInt(1);
			}

			rs.close();

			stmt.close();

			stmt = connection.createStatement();
			sql = "INSERT INTO " + tblBrand_tblSupplier + " (`brandID`, `supplierID`) VALUES (1, " + supplierID + ")";
			stmt.execute(sql);
			stmt.close();
		}

		logger.exitMethod(methodName);
	}
}
