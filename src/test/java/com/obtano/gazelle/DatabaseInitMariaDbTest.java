/*
 * Moves the test tenant onto a fresh MariaDB catalog with a DatabaseInit action and checks the
 * move three ways: the tenant's configuration, a read over RPC, and a direct JDBC query. The
 * revert sits in a finally block, so later tests find the tenant on H2 even when an assertion
 * fails.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.server.database.DatabaseConfigurator;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.shared.action.DatabaseInit;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.entity.TblStaff;
import org.junit.Assume;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** DatabaseInit moves the main tenant from H2 to the MariaDB server that .ci/run starts, then back to H2. */
public class DatabaseInitMariaDbTest {
	static final String CATALOG = "gazelletest";

	@Test
	public void tenantInitialisesOnMariaDb() throws Exception {
		// Skipped only when gazelle.test.mysql.url is unset (a plain developer run); .ci/run sets it, so there an unreachable server fails.
		String url = System.getProperty("gazelle.test.mysql.url");
		Assume.assumeNotNull(url);
		String user = System.getProperty("gazelle.test.mysql.user"), password = System.getProperty("gazelle.test.mysql.password");
		// The URL names no catalog, so this connection reaches the server itself and can drop
		// gazelletest.
		String jdbc = url + "/?user=" + user + "&password=" + password;
		try (Connection c = DriverManager.getConnection(jdbc)) {
			// Dropping first means DatabaseInit builds the schema and seed into an empty catalog
			// on every run.
			c.createStatement().execute("DROP DATABASE IF EXISTS " + CATALOG);
		}

		RpcTest.Client client = new RpcTest.Client();
		client.login();
		try {
			client.execute(new DatabaseInit(url, user, password, CATALOG, false));
			assertTrue(DatabaseConfigurator.getInstance(TestServer.TENANT).isDatabaseOk());
			assertEquals("com.mysql.jdbc.Driver", HibernateContext.getConfiguration(TestServer.TENANT).getProperty("hibernate.connection.driver_class"));

			// Staff now come from MariaDB through the RPC client; an Admin row shows the seed was
			// written.
			ArrayList<TblStaff> staff = client.execute(new Read<TblStaff>(Read.Query.STAFF_, new CompoundFilter(CompoundFilter.Qualifier.AND))).getData();
			assertTrue(staff.stream().anyMatch(s -> "Admin".equals(s.getUserName())));

			try (Connection c = DriverManager.getConnection(jdbc);
					ResultSet rs = c.createStatement().executeQuery("SELECT userName FROM " + CATALOG + ".tblstaff WHERE userName = 'Admin'")) {
				assertTrue(rs.next());
			}
		} finally {
			// Null settings with the flag true restore the default database, which the line below
			// checks is H2.
			client.execute(new DatabaseInit(null, null, null, null, true));
		}
		assertEquals("org.h2.Driver", HibernateContext.getConfiguration(TestServer.TENANT).getProperty("hibernate.connection.driver_class"));
	}
}
