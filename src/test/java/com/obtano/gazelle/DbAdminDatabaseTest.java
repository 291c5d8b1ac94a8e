/*
 * Tests for the Database action's administrative kinds: reset, raw SQL and HQL updates,
 * unique-constraint removal, and backup and restore. Each runs through the RPC client and reads
 * results with HQL in its own transaction via Behind. Tests that change data end with RESET or a
 * restore, then log in again, so the seed and the Admin login stay usable for later tests. The
 * backup flow is shared by an H2 run and a MariaDB run.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.FileUtil;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.Authenticate;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Database;
import com.obtano.gazelle.shared.action.Database.DatabaseOperation;
import com.obtano.gazelle.shared.action.Database.DatabaseOperationParameterType;
import com.obtano.gazelle.shared.action.DatabaseInit;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblBrand;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblStaffGroup;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.io.FileUtils;
import org.junit.Assume;
import org.junit.Test;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Backup and restore, reset, SQL and HQL, through the RPC dispatcher as Admin; each test leaves the seed and Admin/admin. */
public class DbAdminDatabaseTest {
	static final ResourceBundle MESSAGES = ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.ActionHandlerMessages");

	/**
	 * Returns the action's result text, such as a row count or a backup URL; a refusal comes back
	 * as a GazelleException from execute.
	 */
	static String run(RpcTest.Client client, DatabaseOperation operation, DatabaseOperationParameterType type, String parameter) throws Exception {
		Database action = new Database(operation);
		action.setDatabaseOperationParameterType(type);
		action.setParameter(parameter);
		return client.execute(action).getResult();
	}

	static void brand(GazelleContext context, String name) throws Exception {
		Behind.create(context, new Create<TblBrand>(new TblBrand(name, "")), false);
	}

	static List<?> hql(GazelleContext context, String query) throws Exception {
		// Each query runs in a new session and transaction, so it sees only what is committed.
		return Behind.transaction(context, (session, tag) -> session.createQuery(query).list());
	}

	/** A row read fresh from the database rather than the session context's copy. */
	static <T> T row(GazelleContext context, String query) throws Exception {
		return (T) hql(context, query).get(0);
	}

	static File temp(GazelleContext context, String url) {
		// Only the last path segment is used. For example, "./tmp/gazelle/backup1.zip" maps to
		// backup1.zip in the temporary folder.
		return new File(SettingsManager.getInstance(context.getTenant()).getTemporaryDirectory(), url.substring(url.lastIndexOf('/') + 1));
	}

	@Test
	public void resetSqlAndHql() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		GazelleContext context = client.login();
		brand(context, "DbAdminReset1");
		brand(context, "DbAdminReset2");

		// SQLUPDATE returns the affected row count as text; both seeded brands match, hence "2".
		assertEquals("2", run(client, DatabaseOperation.SQLUPDATE, DatabaseOperationParameterType.SQL,
				"UPDATE gazelledb.tblbrand SET code = 'SQL' WHERE name LIKE 'DbAdminReset%'"));
		assertEquals(2, hql(context, "from TblBrand where code = 'SQL'").size());
		assertEquals("1", run(client, DatabaseOperation.HQLUPDATE, DatabaseOperationParameterType.HQL,
				"update TblBrand set code = 'HQL' where name = 'DbAdminReset2'"));
		assertEquals("DbAdminReset2", ((TblBrand) hql(context, "from TblBrand where code = 'HQL'").get(0)).getName());

		// RESET drops the added brands but keeps the seeded "Generic" brand.
		run(client, DatabaseOperation.RESET, null, null);
		assertTrue(hql(context, "from TblBrand where name like 'DbAdminReset%'").isEmpty());
		assertEquals(1, hql(context, "from TblBrand where name = 'Generic'").size());
		// A new login checks that Admin/admin still works after the reset.
		new RpcTest.Client().login();
	}

	@Test
	public void disableUniqueCustomerDropsTheEmailConstraint() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		GazelleContext context = client.login();
		String insert = "INSERT INTO gazelledb.tblcustomer (version, countryID, customerGroupID, firstName, lastName, email, password, subscribe, points, account, active, dateTimeCreated, www, taxable)"
				+ " VALUES (CURRENT_TIMESTAMP, 1, 1, 'Twin', 'DbAdmin', 'twin@dbadmin.test', '', 0, 0, 0, 0, CURRENT_TIMESTAMP, 0, 0)";
		run(client, DatabaseOperation.SQLUPDATE, DatabaseOperationParameterType.SQL, insert);
		try {
			run(client, DatabaseOperation.SQLUPDATE, DatabaseOperationParameterType.SQL, insert);
			fail("a second customer with the same e-mail");
		} catch (GazelleException e) {
			// Upper-casing lets the constraint name match however the database spells it.
			assertTrue(e.getMessage(), e.getMessage().toUpperCase().contains("EMAIL_UNIQUE"));
		}
		run(client, DatabaseOperation.DISABLE_UNIQUE_CUSTOMER, null, null);
		run(client, DatabaseOperation.SQLUPDATE, DatabaseOperationParameterType.SQL, insert);
		assertEquals(2, hql(context, "from TblCustomer where email = 'twin@dbadmin.test'").size());
		// RESET brings the dropped constraint back for later tests.
		run(client, DatabaseOperation.RESET, null, null);
	}

	@Test
	public void nonAdminIsRefused() throws Exception {
		RpcTest.Client admin = new RpcTest.Client();
		GazelleContext context = admin.login();
		TblBranch hq = context.getTblBranches().get(0);
		TblStaff clerk = new TblStaff();
		clerk.setUserName("dbadminclerk");
		clerk.setPassword(ServerUtil.hashPassword("clerk"));
		clerk.setFirstName("Clerk");
		clerk.setLastName("");
		clerk.setEmail("");
		clerk.setActive(true);
		clerk.getTblBranchs().add(hq);
		TblStaffGroup group = new TblStaffGroup("DbAdminClerks", "", 10, 0);
		// The staff row is created first so the saved entity can join the new group.
		group.getTblStaffs().add(Behind.create(context, new Create<TblStaff>(clerk), false).getData().get(0));
		Behind.create(context, new Create<TblStaffGroup>(group), false);

		RpcTest.Client client = new RpcTest.Client();
		client.login();
		// The clerk logs in on a second client with the same hashed password stored on its row.
		client.execute(new Authenticate("dbadminclerk", ServerUtil.hashPassword("clerk"), hq, hq.getTblTerminals().iterator().next(), new HashMap<String, String>()));
		String refused = ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.SystemMessages").getString("actionOnlyAllowedForAdmin");
		for (DatabaseOperation operation : new DatabaseOperation[] { DatabaseOperation.RESET, DatabaseOperation.SQLUPDATE, DatabaseOperation.BACKUP }) {
			try {
				// The statement would delete every brand if any operation ran; the same SQL
				// parameter is sent with each.
				run(client, operation, DatabaseOperationParameterType.SQL, "DELETE FROM gazelledb.tblbrand");
				fail(operation + " as a clerk");
			} catch (GazelleException e) {
				assertEquals(refused, e.getMessage());
			}
		}
		// "Generic" is still present, so none of the refused operations touched the data.
		assertEquals(1, hql(context, "from TblBrand where name = 'Generic'").size());
	}

	/** A backup, then records made after it; each restore source brings back what the backup held and drops the rest. */
	static void backupAndRestore(RpcTest.Client client) throws Exception {
		GazelleContext context = client.login();
		brand(context, "DbAdminBefore");
		String url = run(client, DatabaseOperation.BACKUP, null, null);
		// A backup result is a relative URL ending in .zip.
		assertTrue(url, url.matches("\\./tmp/gazelle/backup.*\\.zip"));
		File zip = temp(context, url);
		File xml = new File(zip.getParentFile(), "dbadmin-backup.xml");
		FileUtil.unzipFile(zip, xml);
		String backup = FileUtils.readFileToString(xml, "UTF-8");
		assertTrue(backup.contains("DbAdminBefore"));

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/backup.zip", exchange -> {
			byte[] body = Files.readAllBytes(zip.toPath());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		http.start();
		try {
			File copy = new File(zip.getParentFile(), "dbadmin-copy.zip");
			String[][] sources = { { "UPLOAD", zip.getName() }, { "FILEPATH", copy.getAbsolutePath() },
					{ "URL", "http://127.0.0.1:" + http.getAddress().getPort() + "/backup.zip" }, { "RAW", backup } };
			for (String[] source : sources) {
				// The zip is copied again before each pass, and a brand the backup does not hold
				// is added.
				FileUtils.copyFile(zip, copy);
				brand(context, "DbAdminAfter");
				run(client, DatabaseOperation.RESTORE, DatabaseOperationParameterType.valueOf(source[0]), source[1]);
				assertTrue(source[0], hql(context, "from TblBrand where name = 'DbAdminAfter'").isEmpty());
				assertEquals(source[0], 1, hql(context, "from TblBrand where name = 'DbAdminBefore'").size());
				// Each pass after a restore uses a new client's login and its context.
				context = new RpcTest.Client().login();
			}
		} finally {
			http.stop(0);
		}

		// not a backup, and a backup of another database version
		String[][] refusals = { { "name,code\nA,B", MESSAGES.getString("invalidData") },
				{ backup.replaceFirst("(?i)(skey=\"dbversion\" svalue=\")1\"", "$15\""), MESSAGES.getString("databaseVersionDoesNotMatchSystem") + "1, " + MESSAGES.getString("file") + "5" } };
		for (String[] refusal : refusals) {
			try {
				run(client, DatabaseOperation.RESTORE, DatabaseOperationParameterType.RAW, refusal[0]);
				// Both refusal texts are longer than 9 characters, so substring cannot fail here.
				fail("restored " + refusal[0].substring(0, 9));
			} catch (GazelleException e) {
				assertEquals(refusal[1], e.getMessage());
			}
		}
		assertEquals(1, hql(context, "from TblBrand where name = 'DbAdminBefore'").size());

		String offline = run(client, DatabaseOperation.BACKUPOFFLINE, null, null);
		FileUtil.unzipFile(temp(context, offline), xml);
		String offlineXml = FileUtils.readFileToString(xml, "UTF-8").toLowerCase();
		assertTrue(offlineXml.contains("dbadminbefore"));
		// The offline backup holds the data rows but no audit table rows.
		assertFalse(offlineXml.contains("<tblaudit "));
		run(client, DatabaseOperation.RESET, null, null);
	}

	@Test
	public void backupAndRestoreOnH2() throws Exception {
		backupAndRestore(new RpcTest.Client());
		new RpcTest.Client().login();
	}

	@Test
	public void backupAndRestoreOnMariaDb() throws Exception {
		String url = System.getProperty("gazelle.test.mysql.url");
		Assume.assumeNotNull(url);
		String user = System.getProperty("gazelle.test.mysql.user"), password = System.getProperty("gazelle.test.mysql.password");
		// The URL names no catalog, so gazelledbadmin can be dropped before DatabaseInit creates
		// it again.
		try (Connection c = DriverManager.getConnection(url + "/?user=" + user + "&password=" + password)) {
			c.createStatement().execute("DROP DATABASE IF EXISTS gazelledbadmin");
		}
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		try {
			client.execute(new DatabaseInit(url, user, password, "gazelledbadmin", false));
			backupAndRestore(client);
		} finally {
			// Restores the default database even if the backup flow fails.
			client.execute(new DatabaseInit(null, null, null, null, true));
		}
		new RpcTest.Client().login();
	}
}
