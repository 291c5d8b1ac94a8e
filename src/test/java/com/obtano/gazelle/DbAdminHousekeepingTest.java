/*
 * Runs the admin housekeeping operations through the RPC test client and checks what they leave on
 * disk, in the log4j levels and in the database. The admin helper wraps an operation and its
 * optional text parameter in an Admin action and returns the dispatcher's result. The first test
 * works in the tenant's temporary, log and report-definition directories. The second test seeds
 * backdated customers, audit rows and staff attendance rows, then checks which of them survive a
 * ten-day clean-up. Each refusal is matched against the text in the handler's resource bundle, so
 * a change to that wording also changes what these tests expect.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.Admin;
import com.obtano.gazelle.shared.action.Admin.AdminOperation;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.entity.TblAudit;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblCustomerGroup;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblStaffAttendance;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import org.apache.commons.io.FileUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

import java.io.File;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.ResourceBundle;

import static com.obtano.gazelle.DbAdminDatabaseTest.hql;
import static com.obtano.gazelle.DbAdminDatabaseTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Admin logs and housekeeping operations through the RPC dispatcher as Admin. */
public class DbAdminHousekeepingTest {
	/**
	 * One day in milliseconds. Because the constant is a long, days * DAY is worked out in long
	 * arithmetic and cannot overflow an int.
	 */
	static final long DAY = 24L * 3600 * 1000;

	/**
	 * Builds one Admin action from the operation and its parameter, which may be null when the
	 * operation takes none, and returns the result the dispatcher sends back.
	 */
	static Serializable admin(RpcTest.Client client, AdminOperation operation, String parameter) throws Exception {
		Admin action = new Admin(operation);
		action.setParameter(parameter);
		return client.execute(action).getResult();
	}

	@Test
	public void logsTempReportsAndDbInfo() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		GazelleContext context = client.login();
		SettingsManager settings = SettingsManager.getInstance(context.getTenant());
		File temp = new File(settings.getTemporaryDirectory());

		// The warning carries accented characters, so reading the tail back as UTF-8 shows that
		// the text keeps its encoding on the way into the log and back out.
		Logger.getLogger(DbAdminHousekeepingTest.class).warn("Customer Zoë Café");
		String url = (String) admin(client, AdminOperation.TAILLOGS, null);
		// The action returns a URL under the temporary directory. Only its last path segment is
		// kept and resolved against that directory to find the file on disk.
		String tail = FileUtils.readFileToString(new File(temp, url.substring(url.lastIndexOf('/') + 1)), "UTF-8");
		assertTrue(url, url.startsWith(settings.getTemporaryDirectoryURL() + "/log"));
		assertTrue(tail.contains("DatabaseConfigurator") || tail.contains("INFO"));
		assertTrue(tail, tail.contains("Customer Zoë Café"));

		// The current root level is saved so that it can be put back straight after the check.
		// Without this, the ERROR level would leak into later logging.
		Level root = Logger.getRootLogger().getLevel();
		admin(client, AdminOperation.CHANGELOGSLEVEL, "ROOT.ERROR");
		assertEquals(Level.ERROR, Logger.getRootLogger().getLevel());
		Logger.getRootLogger().setLevel(root);
		try {
			// An unknown level name must be refused with the handler's invalidParameter message.
			admin(client, AdminOperation.CHANGELOGSLEVEL, "LOUD");
			fail("level LOUD");
		} catch (GazelleException e) {
			assertEquals(ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.ActionHandlerMessages").getString("invalidParameter"), e.getMessage());
		}

		// This stray log file should be removed, while the log file currently in use must survive
		// the purge.
		File old = new File(settings.getLogDirectory(), "dbadmin-old.log");
		FileUtils.writeStringToFile(old, "old");
		admin(client, AdminOperation.DELETELOGS, null);
		assertFalse(old.exists());
		assertTrue(new File(settings.getLogFile()).exists());

		// DELETETEMP must empty the temporary directory without removing the directory itself.
		File stray = new File(temp, "dbadmin-stray.txt");
		FileUtils.writeStringToFile(stray, "stray");
		admin(client, AdminOperation.DELETETEMP, null);
		assertFalse(stray.exists());
		assertTrue(temp.isDirectory());

		// COMPILEREPORTS compiles every report definition there is
		File def = new File(SettingsManager.getReportDefPath());
		// A minimal probe definition makes sure at least one .jrxml file is compiled. The finally
		// block removes both the source and its compiled output so that later runs start from the
		// same set of files.
		File probe = new File(def, "dbadmin_probe.jrxml"), compiled = new File(def, "dbadmin_probe.jasper");
		FileUtils.writeStringToFile(probe, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\""
				+ " name=\"dbadmin_probe\" pageWidth=\"200\" pageHeight=\"200\" columnWidth=\"200\" leftMargin=\"0\" rightMargin=\"0\" topMargin=\"0\" bottomMargin=\"0\"/>\n");
		try {
			admin(client, AdminOperation.COMPILEREPORTS, null);
			// Every .jrxml file in the folder, not only the probe, needs a matching .jasper file
			// next to it.
			for (File jrxml : def.listFiles((dir, name) -> name.endsWith(".jrxml"))) {
				assertTrue(jrxml.getName(), new File(def, jrxml.getName().replace(".jrxml", ".jasper")).exists());
			}
		} finally {
			probe.delete();
			compiled.delete();
		}

		// The database information is checked for the H2 driver and the gazelledb catalog that the
		// test configuration uses.
		String info = (String) admin(client, AdminOperation.DBINFO, null);
		assertTrue(info, info.contains("hibernate.connection.driver_class : org.h2.Driver"));
		assertTrue(info, info.contains("hibernate.default_catalog : gazelledb"));
	}

	@Test
	public void cleanUpsKeepTheDaysGiven() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		GazelleContext context = client.login();
		TblBranch hq = context.getTblBranches().get(0);
		TblStaff staff = row(context, "from TblStaff where userName = 'Admin'");
		TblCustomerGroup general = (TblCustomerGroup) hql(context, "from TblCustomerGroup where name = 'General'").get(0);
		// Each row holds a first name, an age in days and the remarks. Of the two 20-day-old
		// customers, only the one without an online confirmation is expected to be removed. The
		// 2-day-old customer falls inside the ten days kept.
		String[][] customers = { { "old-reg", "20", "Online registration" }, { "old-conf", "20", "Online registration, online confirmation" }, { "new-reg", "2", "Online registration" } };
		for (String[] c : customers) {
			TblCustomer customer = new TblCustomer(general, c[0], "Clean", c[0] + "@clean.dbadmin", "", false, BigDecimal.ZERO, BigDecimal.ZERO, false, new Date(), true, true);
			customer.setRemarks(c[2]);
			// Creating the customer stamps it with the current time, so the next step backdates
			// each row with an HQL update.
			Behind.create(context, new Create<TblCustomer>(customer), true);
		}
		Behind.transaction(context, (session, tag) -> {
			for (String[] c : customers) {
				// For example, the "old-reg" row gets a creation time of now minus 20 × 86,400,000
				// ms.
				session.createQuery("update TblCustomer set dateTimeCreated = :d where firstName = :n").setParameter("d", new Date(System.currentTimeMillis() - Integer.parseInt(c[1]) * DAY))
						.setParameter("n", c[0]).executeUpdate();
			}
			// One audit row and one attendance row are written at 20 days and at 2 days old. Their
			// "dbadmin-" tags let the checks find them among the other rows.
			for (int days : new int[] { 20, 2 }) {
				TblAudit audit = new TblAudit();
				audit.setDateTime(new Date(System.currentTimeMillis() - days * DAY));
				audit.setSubject("dbadmin-" + days);
				audit.setEvent("test");
				audit.setSubEvent("");
				audit.setStatus("");
				audit.setMessage("");
				session.save(audit);
				session.save(new TblStaffAttendance(hq.getTblTerminals().iterator().next(), staff, hq, new Date(System.currentTimeMillis() - days * DAY), "dbadmin-" + days));
			}
			return null;
		});

		// Keeping 10 days should drop the 20-day rows and leave the 2-day rows, as the three
		// assertions below expect.
		admin(client, AdminOperation.CLEANAUDIT, "10");
		admin(client, AdminOperation.CLEANSTAFFATTENDANCE, "10");
		admin(client, AdminOperation.CLEANCUSTOMER, "10");
		assertEquals("[dbadmin-2]", hql(context, "select subject from TblAudit where subject like 'dbadmin-%'").toString());
		assertEquals("[dbadmin-2]", hql(context, "select type from TblStaffAttendance where type like 'dbadmin-%'").toString());
		assertEquals("[new-reg, old-conf]", hql(context, "select firstName from TblCustomer where email like '%@clean.dbadmin' order by firstName").toString());

		try {
			// A negative number of days to keep must be refused with the noOfDaysToKeepMust
			// message.
			admin(client, AdminOperation.CLEANAUDIT, "-1");
			fail("kept -1 days");
		} catch (GazelleException e) {
			assertEquals(ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.ActionHandlerMessages").getString("noOfDaysToKeepMust"), e.getMessage());
		}
	}
}
