/*
 * Dumps a tenant's database to a DbUnit flat XML file and loads such a file back, for MySQL or H2
 * only. Both directions open a DbUnit connection through getConnection and configure forward-only
 * result sets, so tables are streamed rather than held in memory. Through getTableFilter, work is
 * restricted to the tables in DatabaseConstant.GAZELLE_TABLES, in that list's order. Export writes
 * rows table by table; import empties those tables and then inserts the file's rows in file order.
 * The table order chosen on export is therefore the order in which rows are inserted.
 */
package com.obtano.gazelle.server.database;

import com.obtano.gazelle.server.constant.DatabaseConstant;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.DatabaseUtil;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.dbunit.DatabaseUnitException;
import org.dbunit.database.DatabaseConnection;
import org.dbunit.database.ForwardOnlyResultSetTable;
import org.dbunit.database.ForwardOnlyResultSetTableFactory;
import org.dbunit.database.IDatabaseConnection;
import org.dbunit.dataset.DataSetException;
import org.dbunit.dataset.DefaultDataSet;
import org.dbunit.dataset.FilteredDataSet;
import org.dbunit.dataset.IDataSet;
import org.dbunit.dataset.ITable;
import org.dbunit.dataset.ITableIterator;
import org.dbunit.dataset.filter.ITableFilter;
import org.dbunit.dataset.filter.SequenceTableFilter;
import org.dbunit.dataset.stream.StreamingDataSet;
import org.dbunit.dataset.xml.FlatXmlDataSet;
import org.dbunit.dataset.xml.FlatXmlProducer;
import org.dbunit.ext.h2.H2DataTypeFactory;
import org.dbunit.ext.mysql.MySqlDataTypeFactory;
import org.dbunit.operation.DatabaseOperation;
import org.hibernate.cfg.Configuration;
import org.xml.sax.InputSource;

public class DBUnitImportExport {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(DBUnitImportExport.class);

	private static DBUnitImportExport INSTANCE = null;

	private static final boolean DYNAMIC_FILTER = false;

	// The StreamDataSet class is designed to be used for processing large data volume using this dataset implementation.
	private static final boolean STREAMDATASET = true;

	private DBUnitImportExport() {

	}

	/**
	 * Creates the single instance on the first call; the class holds no other state.
	 */
	public static DBUnitImportExport getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new DBUnitImportExport();
		}
		return INSTANCE;

	}

	// This methods allow you to perform automatic database dumps of the
	// complete database using a filtered table list. e.g. No Gazelle backup
	// related
	public void fullDatabaseExport(File fileOut, GazelleContext gazelleContext, List<String> tablesExcluded) throws ClassNotFoundException, DatabaseUnitException, DataSetException, IOException, SQLException, GazelleException {

		String methodName = "fullDatabaseExport";
		logger.enterMethod(methodName, fileOut, gazelleContext);

		// The connection is closed in the outer finally whatever happens below, including failures
		// while writing the file.
		IDatabaseConnection connection = getConnection(gazelleContext);
		try {
		Configuration config = HibernateContext.getConfiguration(gazelleContext.getTenant());
		// Forward-only tables read each row once as it is written out instead of caching the
		// table.
		connection.getConfig().setProperty("http://www.dbunit.org/properties/resultSetTableFactory", new ForwardOnlyResultSetTableFactory());

		String driver = config.getProperty("hibernate.connection.driver_class");
		ITableFilter filter = null;
		logger.debug(methodName, "Driver : " + driver);
		// Both supported drivers use the same filter; the check only rejects other databases,
		// before any file is created.
		if (driver.equalsIgnoreCase("com.mysql.jdbc.Driver")) {
			filter = getTableFilter(connection);
		} else if (driver.equalsIgnoreCase("org.h2.Driver")) {
			filter = getTableFilter(connection);
		} else {
			throw new GazelleException(GazelleMessages.getInstance().getDatabaseMessage(gazelleContext, "databaseNotSupported"));
		}

		// Used here for the list of tables and their metadata; rows come from the forward-only
		// tables built below.
		IDataSet allTables = connection.createDataSet();

		// One entry per non-excluded table found in the database. Names are compared in lower
		// case, so tablesExcluded must hold lower-case names.
		List<ITable> tables = new ArrayList<ITable>();
		for (ITableIterator it = allTables.iterator(); it.next();) {
			ITable table = it.getTable();

			String tableName = table.getTableMetaData().getTableName().toLowerCase();
			if (tablesExcluded.contains(tableName)) {
				// On exclut les tables demandées.
				continue;
			}

			// Since import inserts rows in file order, the row order fixed by the queries below is
			// also the order these tables are reloaded in.
			ITable streamTable = null;

			// Pour s'assurer que la lecture des element d'une table de façon ordonné
			if (tableName.equals("tblclass")) {
				streamTable = new ForwardOnlyResultSetTable("tblclass", "SELECT * FROM tblclass ORDER BY parentclassid ASC, classid ASC", connection);
			} else if (tableName.equals("tblsaleexception")) {
				streamTable = new ForwardOnlyResultSetTable("tblsaleexception", "SELECT * FROM tblsaleexception ORDER BY saleexceptionid DESC", connection);
			} else if (tableName.equals("tblitem")) {
				streamTable = new ForwardOnlyResultSetTable("tblitem", "SELECT * FROM tblitem ORDER BY hasVariations DESC, itemid ASC", connection);
			} else {
				// Every other table is read in whatever order the database returns.
				streamTable = new ForwardOnlyResultSetTable(table.getTableMetaData(), connection);
			}

			tables.add(streamTable);
		}

		IDataSet modifiedDataSet = new DefaultDataSet(tables.toArray(new ITable[tables.size()]));
		// SequenceTableFilter drops tables not in GAZELLE_TABLES and emits the rest in that list's
		// order, so both the exclusion list and this filter narrow the output.
		IDataSet dataset = new FilteredDataSet(filter, modifiedDataSet);

		FileOutputStream out = new FileOutputStream(fileOut);
		try {
			// Writes each table's rows as XML elements while they are being read from the
			// database.
			FlatXmlDataSet.write(dataset, out);
		} finally {
			out.close();
		}
		} finally {
			connection.close();
		}

		logger.exitMethod(methodName);
	}

	/**
	 * This methods allow you to automatically import a full dump of the complete database using a filtered table list. e.g. No Gazelle backup related
	 * 
	 * @param fileIn
	 * @throws ClassNotFoundException
	 * @throws DatabaseUnitException
	 * @throws IOException
	 * @throws SQLException
	 * @throws GazelleException
	 */
	public void fullDatabaseImport(File fileIn, GazelleContext gazelleContext) throws ClassNotFoundException, DatabaseUnitException, IOException, SQLException, GazelleException {
		String methodName = "fullDatabaseImport";
		logger.enterMethod(methodName, fileIn, gazelleContext);

		IDatabaseConnection connection = getConnection(gazelleContext);
		try {

		connection.getConfig().setProperty("http://www.dbunit.org/properties/batchSize", 500);

		logger.debug(methodName, "STREAMDATASET : " + STREAMDATASET);
		connection.getConfig().setProperty("http://www.dbunit.org/properties/resultSetTableFactory", new ForwardOnlyResultSetTableFactory());

		// Every table named in GAZELLE_TABLES is emptied before loading, including tables for
		// which the file holds no rows, such as tables excluded on export.
		ITableFilter filter = getTableFilter(connection);
		IDataSet datasetDelete = new FilteredDataSet(filter, connection.createDataSet());
		// DbUnit's DELETE_ALL clears the tables in reverse order of the filtered data set.
		DatabaseOperation.DELETE_ALL.execute(connection, datasetDelete);

		IDataSet dataSet;
		FileReader reader = new FileReader(fileIn);
		try {
		FlatXmlProducer producer = new FlatXmlProducer(new InputSource(reader));
		// Column sensing collects columns from every row of a table, not just the first, so a row
		// whose earlier rows left out null attributes still loads all its values.
		producer.setColumnSensing(true);
		// Streaming hands rows to INSERT as the file is parsed, so the whole file is never held in
		// memory.
		dataSet = new StreamingDataSet(producer);
		DatabaseOperation.INSERT.execute(connection, dataSet);
		} finally {
			reader.close();
		}
		} finally {
			connection.close();
		}

		logger.exitMethod(methodName);
	}

	/**
	 * Builds a filter from GAZELLE_TABLES with each name lower-cased, keeping the list's order,
	 * which both export and import depend on.
	 */
	private static ITableFilter getTableFilter(IDatabaseConnection connection) throws DataSetException, SQLException {
		String methodName = "getTableFilter";
		logger.enterMethod(methodName, connection);

		logger.debug(methodName, "DYNAMIC_FILTER : " + DYNAMIC_FILTER);

		ITableFilter filter = null;
		String[] tables = DatabaseConstant.GAZELLE_TABLES;
		String tableFilter[] = new String[tables.length];
		for (int i = 0; i < tables.length; i++) {
			String tableLowercase = tables[i].toLowerCase();
			tableFilter[i] = tableLowercase;
		}
		filter = new SequenceTableFilter(tableFilter);

		logger.exitMethod(methodName,filter);

		return filter;
	}

	/**
	 * Opens a JDBC connection for the tenant and wraps it for DbUnit with the data type factory of
	 * its driver. MySQL connections are created without a schema; H2 ones use the Hibernate
	 * default catalog as schema. Any other driver throws GazelleException.
	 */
	private static IDatabaseConnection getConnection(GazelleContext gazelleContext) throws ClassNotFoundException, DatabaseUnitException, SQLException, GazelleException {

		String methodName = "getConnection";
		logger.enterMethod(methodName, gazelleContext);

		IDatabaseConnection connection = null;

		Configuration config = HibernateContext.getConfiguration(gazelleContext.getTenant());
		String schema = config.getProperty("hibernate.default_catalog");
		String driver = config.getProperty("hibernate.connection.driver_class");

		Connection jdbcConnection = DatabaseUtil.getJDBCConnection(gazelleContext);

		if (driver.equalsIgnoreCase("com.mysql.jdbc.Driver")) {
			connection = new DatabaseConnection(jdbcConnection);
			connection.getConfig().setProperty("http://www.dbunit.org/properties/datatypeFactory", new MySqlDataTypeFactory());
			// Rows of self-referencing tables (tblclass) are deleted and inserted in one pass, as the schema script does.
			jdbcConnection.createStatement().execute("SET FOREIGN_KEY_CHECKS=0");
		} else if (driver.equalsIgnoreCase("org.h2.Driver")) {
			connection = new DatabaseConnection(jdbcConnection, schema);
			connection.getConfig().setProperty("http://www.dbunit.org/properties/datatypeFactory", new H2DataTypeFactory());
		} else {
			throw new GazelleException(GazelleMessages.getInstance().getDatabaseMessage(gazelleContext, "databaseNotSupported"));
		}

		logger.exitMethod(methodName,connection);

		return connection;
	}

}
