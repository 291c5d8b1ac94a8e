/*
 * Runs a tenant's database maintenance actions: full restores, resets, backups, raw SQL or HQL
 * updates, and CSV imports or updates. execute checks access first; when alterDatabaseSchema is
 * set, it allows only backups unless the system is offline. It then routes each operation.
 * Restore, reset, backup and SQL run without a handler session, while CSV imports and HQL share
 * one Hibernate session and transaction that execute opens, commits and closes. Imports resolve
 * their parameter to a local file in doImport, which unzips where needed, and doImport_ then picks
 * the importer for the operation. Each successful operation posts an event and returns a
 * DatabaseResponse holding a string result.
 */
package com.obtano.gazelle.server.actionhandler;

import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.database.CSVImporter;
import com.obtano.gazelle.server.database.DBUnitImportExport;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.database.hibernate.HibernateInterceptor;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.AccessManager;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.system.TenantManager;
import com.obtano.gazelle.server.util.DatabaseUtil;
import com.obtano.gazelle.server.util.FileUtil;
import com.obtano.gazelle.shared.action.Database;
import com.obtano.gazelle.shared.action.Database.DatabaseOperation;
import com.obtano.gazelle.shared.action.Database.DatabaseOperationParameterType;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.DatabaseResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

public class DatabaseHandler extends
		GazelleActionHandler<Database, DatabaseResponse> {

	/**
	 * When true, execute skips the access request and rejects every operation except BACKUP unless
	 * the system is offline. The flag is also passed to both backup helpers.
	 */
	private boolean alterDatabaseSchema = false;
	/**
	 * Read by doImport_: while true, a restore sets dbversion to -1 and reinitialises the tenant
	 * before the dump is loaded.
	 */
	static final boolean RESET_BEFORE_RESTORE = true;
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(DatabaseHandler.class);

	@Override
	public Class getActionType() {
		return Database.class;
	}

	@Override
	public DatabaseResponse execute(Database action,
			GazelleContext gazelleContext) throws Exception {

		String methodName = "execute";
		logger.enterMethod(methodName, action, gazelleContext);

		Session session = null;
		Transaction tx = null;
		// Stays empty for restore, reset and CSV imports. Backups set it to a URL, and SQL and HQL
		// set it to the affected row count as text.
		String result = "";
		try {
			DatabaseOperation databaseOperation = action
					.getDatabaseOperation();
			// In schema-alter mode the access manager is never consulted, so only BACKUP passes,
			// or any operation when offline.
			if (alterDatabaseSchema) {
				if (databaseOperation != DatabaseOperation.BACKUP && !SystemConstant.isOffline())
					throw new GazelleException(GazelleMessages.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"onlyBackupAllowedForAlterdatabaseschema"));
			} else {
				// Access is requested with the operation's enum name, so each operation is checked
				// separately. Any exception thrown here reaches the catch below before anything
				// has run.
				AccessManager.getInstance(gazelleContext.getTenant())
						.requestAccess(
								gazelleContext,
								12,
								databaseOperation.name(),
								null);
			}

			// Restore is handled before any session is opened here, so doImport receives a null
			// session; doImport_ performs its own reset and DBUnit import.
			if (databaseOperation == DatabaseOperation.RESTORE) {

				// An offline install may restore without admin rights; an online one needs an
				// admin.
				if (!SystemConstant.isOffline() && !gazelleContext.isAdmin())
					throw new GazelleException(GazelleMessages.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"adminOnly"));

				doImport(action, gazelleContext, session);
				// Entitlements and settings are refreshed after the restore has replaced the
				// tenant's data.
				EntitlementManager.getInstance(gazelleContext.getTenant()).refreshGazelleEntitlement();
				SettingsManager.getInstance(gazelleContext.getTenant()).refresh();

			} else if (databaseOperation == DatabaseOperation.RESET) {

				// Unlike restore, reset requires an admin even when offline.
				if(!gazelleContext.isAdmin())
					throw new GazelleException(GazelleMessages.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"adminOnly"));

				// resetDatabase marks the version as -1 first, and only then is the tenant
				// initialised again.
				resetDatabase(gazelleContext.getTenant());
				TenantManager.getInstance().initialiseTenant(gazelleContext.getTenant());
				
			} else if (databaseOperation == DatabaseOperation.BACKUP) {
				// Return URL of the backup file
				result = SettingsManager.getInstance(gazelleContext.getTenant())
						.getTemporaryDirectoryURL()
						+ "/"
						+ DatabaseUtil.databaseBackup(alterDatabaseSchema,
								gazelleContext);
			} else if (databaseOperation == DatabaseOperation.BACKUPOFFLINE) {
				// Return URL of the backup file
				result = SettingsManager.getInstance(gazelleContext.getTenant())
						.getTemporaryDirectoryURL()
						+ "/"
						+ DatabaseUtil.databaseBackupOffline(
								alterDatabaseSchema, gazelleContext);
			} else if (databaseOperation == DatabaseOperation.SQLUPDATE) {

				// SQLUPDATE needs a String parameter; null or any other type fails with
				// invalidParameter before a connection is opened.
				if (action.getParameter() == null
						|| !(action.getParameter() instanceof String))
					throw new GazelleException(GazelleMessages.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"invalidParameter"));

				// Runs on its own auto-committing JDBC connection outside any Hibernate
				// transaction, so nothing in the catch below can roll it back.
				result = doSQLUpdate((String) action.getParameter(),
						gazelleContext);

			} else if (databaseOperation == DatabaseOperation.DISABLE_UNIQUE_CUSTOMER) {
				String sql = "";
				Configuration config = HibernateContext
						.getConfiguration(gazelleContext.getTenant());
				// The statement is chosen by the configured JDBC driver class name: for MySQL it
				// drops an index, for H2 it drops a constraint.
				String driver = config
						.getProperty("hibernate.connection.driver_class");

				if (driver.equalsIgnoreCase("com.mysql.jdbc.Driver")) {
					sql = "ALTER TABLE `tblCustomer` DROP INDEX `EMAIL_UNIQUE`";
				} else if (driver.equalsIgnoreCase("org.h2.Driver")) {
					sql = "ALTER TABLE `gazelledb`.`tblCustomer` DROP CONSTRAINT `EMAIL_UNIQUE`";
				}

				result = doSQLUpdate(sql, gazelleContext);
			} else {
				// Start transaction
				String transactionTag = CRUDHelper.generateTransactionTag();
				// The interceptor receives the context and one freshly generated transaction tag,
				// so every change made through this session carries the same tag.
				session = HibernateContext
						.getSessionFactory(gazelleContext.getTenant())
						.openSession(
								new HibernateInterceptor(gazelleContext,
										transactionTag));
				// One transaction covers the whole import or HQL update. It is committed only
				// after the switch finishes, and any exception rolls it back in the catch.
				tx = session.beginTransaction();

				switch (databaseOperation) {

				// Every CSV operation takes the same route: resolve the parameter to a file,
				// import it through the shared session, then refresh entitlements and settings.
				case IMPORTCSV_CLASS:
				case IMPORTCSV_CUSTOMER:
				case IMPORTCSV_ITEM:
				case IMPORTCSV_BRAND:
				case IMPORTCSV_BRANDSUPPLIER:
				case IMPORTCSV_SUPPLIER:
				case IMPORTCSV_STOCK:
				case UPDATECSV_ITEM:
				case UPDATECSV_CUSTOMER:
				case UPDATECSV_STOCK:
				case UPDATECSV_SUPPLIER:
				case IMPORTCSV_ITEM_SIMPLE:
				case IMPORTCSV_ITEM_VAR_SIMPLE:	
				case IMPORTCSV_CUSTOMER_SIMPLE:
					
					doImport(action, gazelleContext, session);
					// These refreshes run before tx.commit below, while the imported rows are
					// still uncommitted in this session.
					EntitlementManager.getInstance(gazelleContext.getTenant()).refreshGazelleEntitlement();
					SettingsManager.getInstance(gazelleContext.getTenant()).refresh();

					break;
				case HQLUPDATE:

					if (action.getParameter() == null
							|| !(action.getParameter() instanceof String))
						throw new GazelleException(
								GazelleMessages.getInstance()
										.getActionHandlerMessage(
												gazelleContext,
												"invalidParameter"));

					// The HQL text is executed as given, after being logged at warn level with a
					// localized prefix.
					String param = (String) action.getParameter();
					logger.warn(methodName, GazelleMessages.getInstance()
							.getActionHandlerMessage(gazelleContext, "hql")
							+ param);

					Query query = session.createQuery(param);
					// executeUpdate returns the number of affected entities; for example, an
					// update touching 3 rows yields the result "3".
					int ret = query.executeUpdate();
					result = ret + "";

					break;
				// Any operation without a branch above is rejected here; the catch then rolls back
				// the transaction opened for it.
				default:
					throw new GazelleException(GazelleMessages.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"invalidOperation"));
				}

				// Make changes permanent
				tx.commit();
				// Closes the session on the success path only; on failure the catch closes it.
				session.close();
			}

			DatabaseResponse response = new DatabaseResponse(result);

			// The event is posted only after the operation succeeded, tagged with the operation's
			// enum name.
			EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 12,
					databaseOperation.name(), "");

			logger.exitMethod(methodName, response);
			return response;
		} catch (Exception e) {
			// Rollback and close are guarded separately, so a failure in one still lets the other
			// run before the original exception is rethrown.
			try {
				if (tx != null)
					tx.rollback();
			} catch (Exception e1) {
				logger.exception(methodName, e1);
			}
			try {
				if (session != null)
					session.close();
			} catch (Exception e1) {
				logger.exception(methodName, e1);
			}
			// GazelleExceptions pass through unchanged, and any other exception is wrapped in one.
			if (e instanceof GazelleException)
				throw (GazelleException) e;
			else
				throw new GazelleException(e);
		}
	}

	/**
	 * Checks the parameter type and a non-empty String parameter, then turns the parameter into a
	 * readable local file according to that type. The file and the caller's session go to
	 * doImport_; for restores that session is null.
	 */
	void doImport(Database action, GazelleContext gazelleContext,
			Session session) throws Exception {

		String methodName = "doImport";
		logger.enterMethod(methodName, action, gazelleContext, session);

		DatabaseOperationParameterType paramType = action
				.getDatabaseOperationParameterType();

		if (paramType == null)
			throw new GazelleException(
					GazelleMessages
							.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"databaseoperationparametertypeCannotBeNull"));

		if (action.getParameter() == null
				|| !(action.getParameter() instanceof String))
			throw new GazelleException(GazelleMessages.getInstance()
					.getActionHandlerMessage(gazelleContext,
							"parameterMustBeString"));

		// The parameter is trimmed before the check, so a whitespace-only parameter counts as
		// empty.
		String parameter = ((String) action.getParameter()).trim();

		if (parameter.isEmpty())
			throw new GazelleException(GazelleMessages.getInstance()
					.getActionHandlerMessage(gazelleContext, "emptyParameter"));
		switch (paramType) {

		// UPLOAD treats the parameter as a file name relative to the tenant temporary directory.
		case UPLOAD: {
			String temporaryDirectory = SettingsManager
					.getInstance(gazelleContext.getTenant())
					.getTemporaryDirectory();
			String filePath = temporaryDirectory + "/" + parameter;
			// Canonical paths are compared, so a name such as "../x" that resolves outside the
			// temporary directory is rejected.
			if (!isWithinDirectory(new File(temporaryDirectory + "/"),
					new File(filePath)))
				throw new GazelleException(GazelleMessages.getInstance()
						.getActionHandlerMessage(gazelleContext,
								"invalidParameter"));
			// An unzip is attempted for every upload and any failure is ignored. If it produced
			// the temp file, that file replaces the upload; otherwise the upload is used as is.
			try {
				// Try unzip
				String tempFilePath = FileUtil.generateUniqueFileName("import",
						"txt");
				tempFilePath = SettingsManager
						.getInstance(gazelleContext.getTenant())
						.getTemporaryDirectory() + "/" + tempFilePath;
				File tempFile = new File(tempFilePath);
				FileUtil.unzipFile(new File(filePath), tempFile);

				if (tempFile.exists())
					filePath = tempFilePath;

			} catch (Exception e) {
			}

			File file = new File(filePath);

			if (!file.exists())
				throw new GazelleException(GazelleMessages.getInstance()
						.getActionHandlerMessage(gazelleContext,
								"fileDoesNotExist")
						+ filePath);

			doImport_(action, gazelleContext, session, file);
			break;
		}
		// FILEPATH takes a full path, but the path must still resolve inside the temporary
		// directory.
		case FILEPATH: {
			String filePath = parameter;
			if (!isWithinDirectory(new File(SettingsManager
					.getInstance(gazelleContext.getTenant())
					.getTemporaryDirectory() + "/"), new File(filePath)))
				throw new GazelleException(GazelleMessages.getInstance()
						.getActionHandlerMessage(gazelleContext,
								"invalidParameter"));
			// Only names ending in ".zip" (case-sensitive) are unzipped here, and unlike UPLOAD an
			// unzip failure propagates.
			if (filePath.endsWith(".zip")) {
				// unzip
				String tempFilePath = FileUtil.generateUniqueFileName("import",
						"txt");
				tempFilePath = SettingsManager
						.getInstance(gazelleContext.getTenant())
						.getTemporaryDirectory() + "/" + tempFilePath;
				FileUtil.unzipFile(new File(filePath), new File(tempFilePath));
				filePath = tempFilePath;
			}

			File file = new File(filePath);

			if (!file.exists())
				throw new GazelleException(GazelleMessages.getInstance()
						.getActionHandlerMessage(gazelleContext,
								"fileDoesNotExist")
						+ filePath);

			doImport_(action, gazelleContext, session, file);
			break;
		}
		// RAW treats the parameter text itself as the data and writes it to a uniquely named temp
		// file.
		case RAW: {

			String raw = parameter;

			String tempFilePath = FileUtil.generateUniqueFileName("import",
					"txt");
			tempFilePath = SettingsManager
					.getInstance(gazelleContext.getTenant())
					.getTemporaryDirectory() + "/" + tempFilePath;
			File file = new File(tempFilePath);

			try {
				FileUtils.writeStringToFile(file, raw);

				doImport_(action, gazelleContext, session, file);
			} finally {
				// The temp file is deleted whether the import succeeded or threw.
				file.delete();
			}
			break;
		}
		// URL downloads the content into the temporary directory in 2048-byte chunks.
		case URL: {
			OutputStream outStream = null;
			URLConnection uCon = null;
			InputStream is = null;
			String filePath = "";
			try {
				byte[] buf = new byte[2048];
				int byteRead = 0;

				// The local extension follows the URL's ending, so a ".zip" download is recognised
				// by the unzip step below.
				if (parameter.endsWith(".zip")) {
					filePath = FileUtil.generateUniqueFileName("import", "zip");
				} else {
					filePath = FileUtil.generateUniqueFileName("import", "txt");
				}

				filePath = SettingsManager
						.getInstance(gazelleContext.getTenant())
						.getTemporaryDirectory()
						+ "/" + filePath;

				URL url = new URL(parameter);
				outStream = new BufferedOutputStream(new FileOutputStream(
						filePath));
				uCon = url.openConnection();
				is = uCon.getInputStream();

				while ((byteRead = is.read(buf)) != -1) {
					outStream.write(buf, 0, byteRead);
				}

			} finally {
				// Close errors are ignored, including the one raised when a stream was never
				// opened because the connection failed.
				try {
					is.close();
				} catch (Exception e) {
				}
				try {
					outStream.close();
				} catch (Exception e) {
				}
			}

			if (filePath.endsWith(".zip")) {
				// unzip
				String tempFilePath = FileUtil.generateUniqueFileName("import",
						"txt");
				tempFilePath = SettingsManager
						.getInstance(gazelleContext.getTenant())
						.getTemporaryDirectory() + "/" + tempFilePath;
				FileUtil.unzipFile(new File(filePath), new File(tempFilePath));
				filePath = tempFilePath;
			}

			File file = new File(filePath);

			if (!file.exists())
				throw new GazelleException(GazelleMessages.getInstance()
						.getActionHandlerMessage(gazelleContext,
								"fileDoesNotExist")
						+ filePath);

			doImport_(action, gazelleContext, session, file);
			break;
		}
		default:
			throw new GazelleException(
					GazelleMessages
							.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"databaseoperationparametertypeNotSupported"));
		}
		logger.exitMethod(methodName);
	}

	/**
	 * Runs the importer chosen by the operation on a file that is already local. RESTORE copies
	 * the file line by line into a temp file while validating its header and dbversion, then
	 * resets the database and imports the copy. CSV operations go to CSVImporter with the shared
	 * session, passing true for the UPDATECSV variants and false for the IMPORTCSV ones.
	 */
	void doImport_(Database action, GazelleContext gazelleContext,
			Session session, File file) throws Exception {

		String methodName = "doImport_";
		logger.enterMethod(methodName, action, gazelleContext, session, file);

		DatabaseOperation databaseOperation = action.getDatabaseOperation();

		switch (databaseOperation) {
		case RESTORE:

			BufferedReader reader = null;
			PrintWriter writer = null;

			File tempFile = null;
			try {
				String tempFilePath = FileUtil.generateUniqueFileName("temp",
						"txt");
				tempFilePath = SettingsManager
						.getInstance(gazelleContext.getTenant())
						.getTemporaryDirectory() + "/" + tempFilePath;
				tempFile = new File(tempFilePath);

				reader = new BufferedReader(new FileReader(file));
				writer = new PrintWriter(new FileWriter(tempFile));

				// The first line must start with "<?xml" and the second with "<dataset>", ignoring
				// case; otherwise the data is rejected as invalidData.
				String firstLine = reader.readLine();

				if (!firstLine.toLowerCase().startsWith("<?xml"))
					throw new GazelleException(GazelleMessages.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"invalidData"));

				writer.println(firstLine);

				String secondLine = reader.readLine();

				if (!secondLine.toLowerCase().startsWith("<dataset>"))
					throw new GazelleException(GazelleMessages.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"invalidData"));

				writer.println(secondLine);

				boolean versionChecked = false;
				// Matches the metadata row that holds the database version, for example
				// skey="dbversion" svalue="6", and captures the digits.
				Pattern p = Pattern.compile(
						"skey=\"dbversion\" svalue=\"([0-9]+)\"",
						Pattern.CASE_INSENSITIVE);
				String line = reader.readLine();
				Matcher m = null;
				int databaseVersion = 0;
				while (line != null) {
					// One Matcher is created on the first line and reused for each later line
					// through reset.
					if (m == null) {
						m = p.matcher(line);
					} else {
						m.reset(line);
					}
					if (!versionChecked && m.find()) {

						String version = m.group(1);
						databaseVersion = SettingsManager
								.getInstance(gazelleContext.getTenant())
								.getDatabaseVersion();
						logger.warn(methodName, "databaseVersion : "
								+ databaseVersion + ", " + "fileVersion : "
								+ version);
						int fileVersion = Integer.parseInt(version);
						// Allow restore if major system database version
						// is >= 7
						if (databaseVersion < 7) {
							// A system below version 7 accepts only an exact match, so a version 6
							// system rejects a version 5 file. From 7 upward any version is
							// accepted and versionChecked stays false, so every later matching
							// line is rewritten as well.
							if (fileVersion != databaseVersion) {
								// Both streams are closed before throwing, and reader is set to
								// null, so the finally block keeps the input file instead of
								// deleting it.
								writer.close();
								reader.close();
								reader = null;
								throw new GazelleException(
										GazelleMessages
												.getInstance()
												.getActionHandlerMessage(
														gazelleContext,
														"databaseVersionDoesNotMatchSystem")
												+ databaseVersion
												+ ", "
												+ GazelleMessages
														.getInstance()
														.getActionHandlerMessage(
																gazelleContext,
																"file")
												+ fileVersion);
							}
							versionChecked = true;
						}

						// The matched line is written with the file's version replaced by the
						// system's. For example, svalue="7" becomes svalue="9" on a version 9
						// system, so the imported metadata carries the running version.
						writer.println(line.replace(
								"=\"" + fileVersion + "\"",
								"=\"" + databaseVersion + "\""));

					} else {
						writer.println(line);
					}

					line = reader.readLine();
				}

				// Below version 7, a dump that has no dbversion row at all is rejected.
				if (!versionChecked && databaseVersion < 7)
					throw new GazelleException(
							GazelleMessages.getInstance()
									.getActionHandlerMessage(gazelleContext,
											"databaseVersionCheckFailed"));

			} catch (Exception e) {
				// Any other error, such as an I/O failure or an unparsable number, is logged and
				// reported as invalidData.
				if (e instanceof GazelleException)
					throw e;
				else {
					logger.exception(methodName, e);
					throw new GazelleException(GazelleMessages.getInstance()
							.getActionHandlerMessage(gazelleContext,
									"invalidData"));
				}
			} finally {
				try {
					// The input file is deleted once reading ends, whether or not validation
					// passed, unless the reader was cleared on a version mismatch.
					if (reader != null) {
						reader.close();
						file.delete();
					}
				} catch (Exception e) {
				}
				try {
					if (writer != null) {
						// The writer is flushed and closed here, before the DBUnit import reads
						// tempFile.
						writer.flush();
						writer.close();
					}
				} catch (Exception e) {
				}
			}

			// Reached only when validation succeeded, since every exception above leaves the
			// method before this point.
			if (RESET_BEFORE_RESTORE) {
				resetDatabase(gazelleContext.getTenant());
				TenantManager.getInstance().initialiseTenant(gazelleContext.getTenant());
			}

			// Imports the rewritten temp file with its aligned version, not the original input.
			DBUnitImportExport.getInstance().fullDatabaseImport(tempFile,
					gazelleContext);

			break;
		case IMPORTCSV_CLASS:
			CSVImporter.getInstance().importClass(file, gazelleContext, session);
			break;
		case IMPORTCSV_CUSTOMER:
			// The boolean argument separates a plain import (false) from an update of existing
			// records (true); the same pattern applies to item, supplier and stock.
			CSVImporter.getInstance().importCustomer(file, gazelleContext,
					session, false);
			break;
		case IMPORTCSV_ITEM:
			CSVImporter.getInstance().importItem(file, gazelleContext, session,
					false);
			break;
		case IMPORTCSV_BRAND:
			CSVImporter.getInstance().importBrand(file, gazelleContext, session);
			break;
		case IMPORTCSV_BRANDSUPPLIER:
			CSVImporter.getInstance().importBrandSupplier(file, gazelleContext,
					session);
			break;
		case IMPORTCSV_SUPPLIER:
			CSVImporter.getInstance().importSupplier(file, gazelleContext,
					session, false);
			break;
		case IMPORTCSV_STOCK:
			CSVImporter.getInstance().importStock(file, gazelleContext, session,
					false);
			break;
		case UPDATECSV_ITEM:
			CSVImporter.getInstance().importItem(file, gazelleContext, session,
					true);
			break;
		case UPDATECSV_CUSTOMER:
			CSVImporter.getInstance().importCustomer(file, gazelleContext,
					session, true);
			break;
		case UPDATECSV_STOCK:
			CSVImporter.getInstance().importStock(file, gazelleContext, session,
					true);
			break;
		case UPDATECSV_SUPPLIER:
			CSVImporter.getInstance().importSupplier(file, gazelleContext,
					session, true);
			break;
		case IMPORTCSV_ITEM_SIMPLE:
			CSVImporter.getInstance().importItemSimple(file, gazelleContext,
					session);
			break;
		case IMPORTCSV_ITEM_VAR_SIMPLE:
			CSVImporter.getInstance().importItemSimple(file, gazelleContext,
					session);
			break;	
		case IMPORTCSV_CUSTOMER_SIMPLE:
			CSVImporter.getInstance().importCustomerSimple(file, gazelleContext,
					session);
			break;	
		default:
			throw new GazelleException(GazelleMessages.getInstance()
					.getActionHandlerMessage(gazelleContext, "notSupported"));
		}
		logger.exitMethod(methodName);
	}

	/**
	 * Resets the Gazelle DB to blank db = version -1
	 */
	private void resetDatabase(String tenant) throws GazelleException {
		// Uses its own session and transaction, independent of any caller session, and writes the
		// -1 marker through HQL. A failure rolls back and is rethrown as a GazelleException, and
		// the session is closed in finally on every path.
		String methodName = "resetDatabase";
		logger.enterMethod(methodName);

		Session session = null;
		Transaction tx = null;

		try {
			session = HibernateContext.getSessionFactory(tenant).openSession();
			// Start transaction
			tx = session.beginTransaction();

			String queryString = "update TblMetaData set svalue='-1' where skey = 'dbversion'";

			Query query = session.createQuery(queryString);
			query.executeUpdate();

			// Make changes permanent
			tx.commit();
		} catch (Exception e) {
			try {
				if (tx != null)
					tx.rollback();
			} catch (Exception ex) {
				logger.exception(methodName, ex);
			}

			if (e instanceof GazelleException)
				throw (GazelleException) e;
			else
				throw new GazelleException(e);
		} finally {
			try {
				if (session != null)
					session.close();
			} catch (Exception e) {
				logger.exception(methodName, e);
			}
		}
		logger.exitMethod(methodName);
	}

	/**
	 * Runs SQLUPDATE statement
	 */
	private String doSQLUpdate(String sql, GazelleContext gazelleContext)
			throws Exception {

		// Executes one SQL statement on a fresh JDBC connection and returns the update count as
		// text.
		String methodName = "doSQLUpdate";
		logger.enterMethod(methodName, sql, gazelleContext);

		String result = "";

		Connection jdbcConnection = null;
		try {

			jdbcConnection = DatabaseUtil.getJDBCConnection(gazelleContext);
			// With auto-commit on, the statement takes effect immediately. The connection is
			// closed in finally, and errors from closing it are ignored.
			jdbcConnection.setAutoCommit(true);
			Statement statement = jdbcConnection.createStatement();

			logger.warn(methodName, GazelleMessages.getInstance()
					.getActionHandlerMessage(gazelleContext, "sql") + sql);

			// For DDL such as the constraint drop above, JDBC normally returns 0, giving the
			// result "0".
			int ret = statement.executeUpdate(sql);

			result = ret + "";

		} catch (Exception e) {
			throw e;
		} finally {
			try {
				if (jdbcConnection != null)
					jdbcConnection.close();
			} catch (Exception e1) {
			}
		}

		logger.exitMethod(methodName, result);
		return result;
	}

	/**
	 * Compares canonical paths, which resolve ".." segments and symbolic links.
	 */
	private static boolean isWithinDirectory(File directory, File file)
			throws IOException {
		String base = directory.getCanonicalPath();
		// The trailing separator stops a sibling such as "/tmp/data2" from matching the base
		// "/tmp/data".
		if (!base.endsWith(File.separator))
			base += File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Must be set before execute is called to take effect; while true, execute uses schema-alter
	 * mode.
	 */
	public void setAlterDatabaseSchema(boolean alterDatabaseSchema) {
		this.alterDatabaseSchema = alterDatabaseSchema;
	}

	public boolean isAlterDatabaseSchema() {
		return alterDatabaseSchema;
	}
}
