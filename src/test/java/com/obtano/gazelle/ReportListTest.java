/*
 * Seeds one transaction of posted purchases, a transfer, stock levels, a stock count, a leave,
 * attendance punches and settlements, then runs report types four ways: through the shared RPC
 * client, over the API, by filling the cross-tab templates directly, and against a stub external
 * report server. Each test checks the rendered text for the sums those records should give.
 * records() must run before any test, because the supplier ids and context it stores are read by
 * the helpers. jasperServer changes the stored jasper.rooturl setting and resets it in its finally
 * block, so a failure there still leaves the setting reset.
 */
package com.obtano.gazelle;

import com.google.gson.JsonObject;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.ReportUtil;
import com.obtano.gazelle.shared.action.Report;
import com.obtano.gazelle.shared.action.Report.ReportOutput;
import com.obtano.gazelle.shared.action.Report.ReportParameter;
import com.obtano.gazelle.shared.action.Report.ReportType;
import com.obtano.gazelle.shared.entity.*;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.system.SessionProperties;
import com.obtano.gazelle.stub.JasperServerStub;
import com.sun.net.httpserver.HttpServer;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.*;

import static org.junit.Assert.*;

/** Purchase, transfer, stock, staff, settlement and accounts reports on records of 10 and 11 March 2020. */
public class ReportListTest {
	/**
	 * The logged-in context from records(); records() and setJasperRoot pass it to
	 * Behind.transaction.
	 */
	static GazelleContext context;
	/**
	 * at() always builds a March date, so DAY1 is the 10th at 09:00 and DAY2 the 11th at 09:00.
	 * These bound every report run through report() unless a caller passes its own end date.
	 */
	static final Date DAY1 = at(2020, 10, 9), DAY2 = at(2020, 11, 9);
	/**
	 * Held as strings because the supplier-id parameter is passed as a list of strings (see
	 * list(supplierA)). They are filled in only after the suppliers are saved in records().
	 */
	static String supplierA, supplierB;

	/**
	 * The month is fixed to March and the minute to 0, in the JVM's default time zone; at(2020,
	 * 13, 0) is midnight on the 13th.
	 */
	static Date at(int year, int day, int hour) {
		return new GregorianCalendar(year, Calendar.MARCH, day, hour, 0).getTime();
	}

	/**
	 * Runs once before all tests; every test reads the rows created here and none removes them.
	 */
	@BeforeClass
	public static void records() throws Exception {
		// Stored on ReportDocumentTest's shared static, which staffAcrossMidnight and jasperServer
		// read back to reach this same logged-in session.
		ReportDocumentTest.client = new RpcTest.Client();
		context = ReportDocumentTest.client.login();
		// All records go in one transaction; the lambda returns null only because it must return a
		// value.
		Behind.transaction(context, (session, tag) -> {
			// Branch 1 is the branch every report here is filtered to; branch 2 is used only as
			// the transfer's destination.
			TblBranch hq = (TblBranch) session.load(TblBranch.class, 1), www = (TblBranch) session.load(TblBranch.class, 2);
			TblStaff staff = (TblStaff) session.load(TblStaff.class, context.getTblStaff().getStaffId());
			TblItem bolt = ReportDocumentTest.item(session, "R1L Bolt", "R1L001"), nut = ReportDocumentTest.item(session, "R1L Nut", "R1L002");
			// This last-in time is what the recent-in-item report is expected to print as
			// 11/03/2020.
			nut.setDateTimeLastIn(DAY2);
			TblSupplier a = supplier(session, "R1L Supplier A"), b = supplier(session, "R1L Supplier B");
			// The ids exist only after save(), so they are read here rather than before.
			supplierA = "" + a.getSupplierId();
			supplierB = "" + b.getSupplierId();
			// Amounts 100 + 50 + 80 = 230.00, tax 6 + 3 + 4.80 = 13.80 and unpaid 100 + 0 + 30 =
			// 130.00 are the totals purchases() and the accounts cross-tabs look for. Bolt lines
			// give 10 x 4.00 = 40 and 5 x 5.00 = 25, so 15 units, 65.00 and an average of 4.33.
			purchase(session, hq, a, "INV-R1L-1", DAY1, "100.00", "6.00", "100.00", bolt, 10, "4.00");
			purchase(session, hq, a, "INV-R1L-2", DAY2, "50.00", "3.00", "0.00", bolt, 5, "5.00");
			purchase(session, hq, b, "INV-R1L-3", DAY2, "80.00", "4.80", "30.00", nut, 20, "4.00");
			// Seven nuts at 4.00 give the 28.00 amount; tax 1.50 and S/H 2.00 are the figures the
			// transfer tax reports expect on DAY1.
			TblTransfer transfer = new TblTransfer();
			transfer.setTblBranchByBranchId(hq); transfer.setTblBranchByDestinationBranchId(www); transfer.setTblStaff(staff); transfer.setInvoiceNo("TR-R1L-1");
			transfer.setDateTime(DAY1); transfer.setTax(new BigDecimal("1.50")); transfer.setAmount(new BigDecimal("28.00")); transfer.setShippingHandling(new BigDecimal("2.00"));
			transfer.setExchangeRate(1); transfer.setDestExchangeRate(1); transfer.setPosted(true);
			session.save(transfer);
			TblTransferItem transferItem = new TblTransferItem();
			transferItem.setTblTransfer(transfer); transferItem.setTblItem(nut); transferItem.setQuantity(7); transferItem.setUnitSell(new BigDecimal("4.00"));
			session.save(transferItem);
			// Bolt is at 40 against a minimum of 5 and nut at 2 against 6, so only the nut should
			// appear in the low-quantity report.
			stock(session, hq, bolt, 40, 5);
			stock(session, hq, nut, 2, 6);
			// A completed count where 9 units are on record and 6 are counted; the API stock-count
			// report is expected to show the difference, 6 - 9 = -3.
			TblStockCount count = new TblStockCount();
			count.setTblBranch(hq); count.setDateTime(DAY1); count.setSerial("SC-R1L-1"); count.setCompleted(true);
			session.save(count);
			TblStockCountItem countItem = new TblStockCountItem();
			countItem.setTblStockCount(count); countItem.setTblItem(nut); countItem.setTblStaff(staff); countItem.setDateTime(DAY1);
			countItem.setStockQuantity(9); countItem.setCountQuantity(6);
			session.save(countItem);
			// The leave runs from DAY1 to midnight of the 13th for 2.5 days; staff() expects those
			// dates as 10/03/2020 and 13/03/2020.
			TblStaffLeave leave = new TblStaffLeave();
			leave.setTblStaffByStaffId(staff); leave.setTblBranch(hq); leave.setStaffLeaveType("ANNUAL"); leave.setFirstDateOfLeave(DAY1);
			leave.setReturnDate(at(2020, 13, 0)); leave.setNoOfDays(2.5); leave.setStatus("APPROVE"); leave.setReason("R1L holiday");
			session.save(leave);
			// Attendance runs from LOGIN at 08:00 to LOGOUT at 16:00 plus 30 x 60000 ms (30
			// minutes), which gives 8.50 hours. The LOGIN at 18:00 has no LOGOUT, so it is an open
			// shift.
			attendance(session, hq, staff, "LOGIN", at(2020, 11, 8));
			attendance(session, hq, staff, "LOGOUT", new Date(at(2020, 11, 16).getTime() + 30 * 60000));
			attendance(session, hq, staff, "LOGIN", at(2020, 11, 18));
			// On the 11th the report is expected to add 95.25 + 4.75 = 100.00, the second being at
			// 20:00. The month total is 410.10 + 100.00 = 510.10.
			settlement(session, hq, staff, DAY1, "410.10");
			settlement(session, hq, staff, DAY2, "95.25");
			settlement(session, hq, staff, at(2020, 11, 20), "4.75");
			return null;
		});
	}

	/**
	 * Each supplier is tied to country 1 and saved at once, so its id can be read on return.
	 */
	static TblSupplier supplier(Session session, String name) {
		TblSupplier supplier = new TblSupplier();
		supplier.setName(name); supplier.setTblCountry((TblCountry) session.load(TblCountry.class, 1));
		session.save(supplier);
		return supplier;
	}

	/**
	 * Saves one posted purchase with exchange rate 1 and a fixed S/H of 1.00, then its single line
	 * of quantity x unitCost. So three purchases add 3.00 of S/H, and the two on DAY2 add 2.00.
	 */
	static void purchase(Session session, TblBranch branch, TblSupplier supplier, String invoiceNo, Date date, String amount, String tax, String unpaid,
			TblItem item, int quantity, String unitCost) {
		TblPurchase purchase = new TblPurchase();
		purchase.setTblBranch(branch); purchase.setTblSupplier(supplier); purchase.setInvoiceNo(invoiceNo); purchase.setDateTime(date); purchase.setPosted(true);
		purchase.setAmount(new BigDecimal(amount)); purchase.setTax(new BigDecimal(tax)); purchase.setUnpaidAmount(new BigDecimal(unpaid));
		purchase.setShippingHandling(new BigDecimal("1.00")); purchase.setExchangeRate(1);
		session.save(purchase);
		TblPurchaseItem purchaseItem = new TblPurchaseItem();
		purchaseItem.setTblPurchase(purchase); purchaseItem.setTblItem(item); purchaseItem.setQuantity(quantity); purchaseItem.setUnitCost(new BigDecimal(unitCost));
		session.save(purchaseItem);
	}

	/**
	 * One stock row per item and branch; the selling price is fixed at 1 because no report here
	 * checks it.
	 */
	static void stock(Session session, TblBranch branch, TblItem item, int quantity, int minimum) {
		TblStock stock = new TblStock();
		stock.setTblBranch(branch); stock.setTblItem(item); stock.setQuantity(quantity); stock.setMinimumQty(minimum); stock.setSellingPrice(BigDecimal.ONE);
		session.save(stock);
	}

	/**
	 * The type is the raw string (LOGIN or LOGOUT) that the attendance report pairs up.
	 */
	static void attendance(Session session, TblBranch branch, TblStaff staff, String type, Date date) {
		TblStaffAttendance attendance = new TblStaffAttendance();
		attendance.setTblBranch(branch); attendance.setTblStaff(staff); attendance.setType(type); attendance.setDateTime(date);
		session.save(attendance);
	}

	/**
	 * The adjustment is zero, so the settlement reports sum only the amounts given.
	 */
	static void settlement(Session session, TblBranch branch, TblStaff staff, Date date, String amount) {
		TblSettlement settlement = new TblSettlement();
		settlement.setTblBranch(branch); settlement.setTblStaff(staff); settlement.setDateTime(date); settlement.setAmount(new BigDecimal(amount));
		settlement.setAdjustmentAmount(BigDecimal.ZERO);
		session.save(settlement);
	}

	/**
	 * Returns a new ArrayList rather than the fixed-size view Arrays.asList gives.
	 */
	static ArrayList<String> list(String... values) {
		return new ArrayList<String>(Arrays.asList(values));
	}

	/** The report of the two days through the RPC dispatcher: the text of its output file. */
	static String report(ReportType type, ReportOutput output, Object... parameters) throws Exception {
		// Parameters go as alternating key and value: branch 1 and DAY1 to DAY2 first, then the
		// caller's pairs. staffAcrossMidnight passes a second end date here and expects it to take
		// effect.
		List<Object> all = new ArrayList<Object>(Arrays.asList(ReportParameter.INPUT_TBLBRANCH_BRANCHIDS, list("1"),
				ReportParameter.INPUT_REPORT_STARTDATETIME, DAY1, ReportParameter.INPUT_REPORT_ENDDATETIME, DAY2));
		all.addAll(Arrays.asList(parameters));
		// ISO-8859-1 maps each byte to one char, so purchases() can compare the binary xls header
		// char by char.
		return new String(Files.readAllBytes(ReportDocumentTest.report(type, output, all.toArray())), "ISO-8859-1");
	}

	/**
	 * Renders as HTML and requires each value to appear in it.
	 */
	static void html(ReportType type, Object[] parameters, String... values) throws Exception {
		ReportDocumentTest.contains(report(type, ReportOutput.html, parameters), values);
	}

	/**
	 * Used when a report needs nothing beyond the branch and the date range.
	 */
	static final Object[] NONE = {};

	@Test
	public void purchases() throws Exception {
		// Restricts the supplier reports to supplier A, whose purchases total 100 + 50 = 150.00.
		Object[] suppliers = { ReportParameter.INPUT_TBLSUPPLIER_SUPPLIERIDS, list(supplierA) };
		html(ReportType.RPT_PURCHASE, NONE, "INV-R1L-1", "R1L Supplier B", "230.00", "13.80", "130.00");
		html(ReportType.RPT_SUPPLIERPURCHASE, suppliers, "INV-R1L-2", "150.00");
		// Supplier B must be filtered out, not just outnumbered.
		assertFalse(report(ReportType.RPT_SUPPLIERPURCHASE, ReportOutput.html, suppliers).contains("R1L Supplier B"));
		// On the 11th: 50 + 80 = 130.00; on the 10th: 100.00.
		html(ReportType.RPT_DAYPURCHASE, NONE, "2020-03-10", "2020-03-11", "130.00", "100.00");
		html(ReportType.RPT_MONTHPURCHASE, NONE, "2020-03", "230.00");
		html(ReportType.RPT_SUPPLIERDAYPURCHASE, suppliers, "2020-03-11", "50.00");
		html(ReportType.RPT_SUPPLIERMONTHPURCHASE, suppliers, "2020-03", "150.00");
		// 80.00 is the nut line (20 x 4.00) and 25.00 the second bolt line (5 x 5.00).
		html(ReportType.RPT_PURCHASEITEM, NONE, "R1L Bolt", "80.00", "25.00");
		// The >15< match bounds the cell text, so 15 inside a longer number cannot match. 65.00 /
		// 15 units gives an average cost of 4.33.
		html(ReportType.RPT_ITEMPURCHASEANALYSIS, NONE, "R1L Bolt", ">15<", "65.00", "4.33");
		ReportDocumentTest.contains(report(ReportType.RPT_PURCHASE, ReportOutput.csv), "\"INV-R1L-3\"", "\"R1L Supplier B\"", "\"80.00\"");
		// A .xls file is an OLE2 compound document, whose header starts with the bytes D0 CF 11
		// E0.
		assertTrue(report(ReportType.RPT_PURCHASE, ReportOutput.xls).startsWith("\u00d0\u00cf\u0011\u00e0"));
	}

	@Test
	public void purchaseTax() throws Exception {
		// On the 11th, tax is 3.00 + 4.80 = 7.80 and S/H is 2 x 1.00. Over the month: 13.80 and
		// 3.00.
		html(ReportType.RPT_DAYPURCHASETAXSH, NONE, "2020-03-11", "7.80", "2.00");
		html(ReportType.RPT_MONTHPURCHASETAXSH, NONE, "2020-03", "13.80", "3.00");
	}

	@Test
	public void transfers() throws Exception {
		html(ReportType.RPT_TRANSFER, NONE, "TR-R1L-1", "R1L Nut", ">7<", "28.00");
		// Destination branch 2 is the transfer's own destination, so it is kept; with 3 below it
		// must vanish.
		html(ReportType.RPT_TRANSFERFILTERED, new Object[] { ReportParameter.INPUT_TBLTRANSFER_DESTINATIONTBLBRANCH_BRANCHID, "2" }, "TR-R1L-1", ">7<");
		assertFalse(report(ReportType.RPT_TRANSFERFILTERED, ReportOutput.html, ReportParameter.INPUT_TBLTRANSFER_DESTINATIONTBLBRANCH_BRANCHID, "3")
				.contains("TR-R1L-1"));
		html(ReportType.RPT_DAYTRANSFERTAXSH, NONE, "2020-03-10", "28.00", "1.50", "2.00");
		html(ReportType.RPT_MONTHTRANSFERTAXSH, NONE, "2020-03", "28.00", "1.50");
	}

	@Test
	public void stock() throws Exception {
		// The rendered page is kept so it can be checked both ways: nut present, bolt absent.
		String low = report(ReportType.RPT_LOWQUANTITYITEM, ReportOutput.html);
		ReportDocumentTest.contains(low, "R1L Nut", ">2<", ">6<");
		assertFalse(low.contains("R1L Bolt"));
		// The date is printed day first, from the nut's last-in time set in records().
		html(ReportType.RPT_RECENTINITEM, NONE, "R1L Nut", "11/03/2020");
	}

	@Test
	public void staff() throws Exception {
		html(ReportType.RPT_STAFFLEAVE, NONE, "ANNUAL", "10/03/2020", "13/03/2020", "2.5", "R1L holiday");
		// 8.50 is the closed 08:00 to 16:30 shift; the open 18:00 LOGIN adds no hours.
		html(ReportType.RPT_STAFFATTENDANCE, NONE, "LOGIN", "LOGOUT", "2020-03-11", "8.50");
	}

	/** The shift of 08:00 to 16:30 crosses midnight ten hours ahead: it counts once, on the day of its LOGOUT; the open shift adds nothing. */
	@Test
	public void staffAcrossMidnight() throws Exception {
		// This is the server's own session context, which later tests in this class share, so the
		// old offset is restored in finally.
		SessionProperties properties = ReportDocumentTest.client.context().getSessionProperties();
		int offset = properties.getClientTimeZoneOffSet();
		// The client offset is set 600 below the server's, which the test's own note reads as ten
		// hours, so the 16:30 LOGOUT lands on the next day.
		properties.setClientTimeZoneOffSet(properties.getServerTimeZoneOffSet() - 600);
		try {
			// The end date is moved to the 12th at 09:00 so that the day the shifted LOGOUT falls
			// on is inside the range.
			String html = report(ReportType.RPT_STAFFATTENDANCE, ReportOutput.html, ReportParameter.INPUT_REPORT_ENDDATETIME, at(2020, 12, 9));
			ReportDocumentTest.contains(html, "2020-03-11", "0.00", "2020-03-12", "8.50");
			// No cell may start with a minus, so the open LOGIN must not yield negative hours. The
			// page is the failure message.
			assertFalse(html, html.contains(">-"));
		} finally {
			properties.setClientTimeZoneOffSet(offset);
		}
	}

	@Test
	public void settlements() throws Exception {
		// On the 10th there is one settlement of 410.10; on the 11th two, at 09:00 and 20:00, are
		// expected to sum to 100.00.
		html(ReportType.RPT_DAYSETTLEMENT, NONE, "2020-03-10", "410.10", "2020-03-11", "100.00");
		html(ReportType.RPT_MONTHSETTLEMENT, NONE, "2020-03", "510.10");
	}

	/** The cross-tabs are refused from the top without the advanced-report entitlement; behind it they fill with ReportHandler's parameters. */
	@Test
	public void accounts() throws Exception {
		// Through the dispatcher the cross-tab must throw before any output is written; reaching
		// fail() means it ran.
		try {
			report(ReportType.CT_ACCOUNTS, ReportOutput.html);
			fail();
		} catch (GazelleException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Your licence does not include this report.<br />To upgrade, please visit"));
		}
		// Supplier A's 100 + 50 = 150.00, B's 80.00, and 230.00 in all.
		ReportDocumentTest.contains(crossTab("ct_Accounts.jrxml"), "R1L Supplier A", "150.00", "80.00", "230.00");
		// The unpaid cross-tab uses unpaid amounts: A 100 + 0, B 30, total 130.00. So A's full
		// 150.00 must not appear.
		String unpaid = crossTab("ct_AccountsUnpaid.jrxml");
		ReportDocumentTest.contains(unpaid, "R1L Supplier A", "100.00", "30.00", "130.00");
		assertFalse(unpaid.contains("150.00"));
	}

	/**
	 * Fills the template directly on a Hibernate session of its own, closed in finally. The range
	 * runs from midnight on the 10th to midnight on the 12th, so it covers every purchase. Returns
	 * the HTML export as one string.
	 */
	static String crossTab(String jrxml) throws Exception {
		Session session = com.obtano.gazelle.server.database.hibernate.HibernateContext.getSessionFactory(TestServer.TENANT).openSession();
		try {
			Map<String, Object> parameters = new HashMap<String, Object>();
			parameters.put("HIBERNATE_SESSION", session);
			parameters.put(JRParameter.REPORT_TIME_ZONE, TimeZone.getDefault());
			parameters.put(JRParameter.REPORT_LOCALE, Locale.ENGLISH);
			parameters.put("SUBREPORT_DIR", SettingsManager.getReportDefPath() + "/");
			parameters.put("SHOW_LOGO", "false");
			parameters.put("TIMEOFFSET", "0");
			// Caps the number of records the fill reads at 3500.
			parameters.put(JRParameter.REPORT_MAX_COUNT, 3500);
			parameters.put("input_TblBranch_branchIds", list("1"));
			parameters.put("input_REPORT_startDateTime", new Timestamp(at(2020, 10, 0).getTime()));
			parameters.put("input_REPORT_endDateTime", new Timestamp(at(2020, 12, 0).getTime()));
			JRHtmlExporter exporter = new JRHtmlExporter();
			StringBuffer html = new StringBuffer();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT,
					JasperFillManager.fillReport(ReportUtil.compileJRXML(new File(SettingsManager.getReportDefPath(), jrxml), true), parameters));
			exporter.setParameter(JRExporterParameter.OUTPUT_STRING_BUFFER, html);
			exporter.exportReport();
			return html.toString();
		} finally {
			session.close();
		}
	}

	/** The staff and stock count reports over the API. */
	@Test
	public void apiReports() throws Exception {
		// The API client signs in as Admin before any report call.
		TestServer.Api api = new TestServer.Api();
		api.call("action", "authenticate", "username", "Admin", "password", "admin");
		// API dates are day, month and year written as digits run together, here the 10th to the
		// 11th. Output is HTML.
		String[] range = { "startdate", "10032020", "enddate", "11032020", "output", "html" };
		ReportDocumentTest.contains(api(api, "staffattendance", range), "8.50");
		ReportDocumentTest.contains(api(api, "staffleave", range), "R1L holiday");
		// SC-R1L-1 is the count from records(); -3 is counted 6 minus stock 9.
		ReportDocumentTest.contains(api(api, "stockcount", range), "SC-R1L-1", ">-3<");
	}

	/**
	 * Builds action=report&type=... and appends the range's name and value pairs after it.
	 */
	static String api(TestServer.Api api, String type, String[] range) throws Exception {
		List<String> params = new ArrayList<String>(Arrays.asList("action", "report", "type", type));
		params.addAll(Arrays.asList(range));
		return ReportDocumentTest.get(api, params.toArray(new String[0]));
	}

	/** On the external report server the handler pings it and returns the report URL; without it the error comes back. */
	@Test
	public void jasperServer() throws Exception {
		// Port 0 lets the system choose a free port, read back from the server's address to build
		// the root.
		HttpServer server = JasperServerStub.start(0, new File(SettingsManager.getReportDefPath()));
		String root = "http://localhost:" + server.getAddress().getPort() + "/jasperserver";
		// Points the stored setting at the stub before any report is run in JASPERSERVER mode.
		setJasperRoot(root);
		try {
			// Each of the four types should give a URL to the stub's view flow. The stub's page
			// must echo the sale id 12 that jasperServer(type) adds as a parameter.
			for (ReportType type : new ReportType[] { ReportType.RPT_SALERECEIPT, ReportType.RPT_COLLECTIONRECEIPT, ReportType.RPT_SALENOUNITCOST, ReportType.RPT_SETTLEMENT }) {
				String url = jasperServer(type);
				assertTrue(url, url.startsWith(root + "/flow.html?_flowId=viewReportFlow&reportUnit=/Gazelle/GReports/rpt_"));
				// The < and > in the URL are percent-encoded before it is requested.
				java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url.replace("<", "%3C").replace(">", "%3E")).openConnection();
				assertEquals(200, page.getResponseCode());
				assertTrue(new String(page.getInputStream().readAllBytes()).contains("input_TblSale_saleId = 12"));
			}
			// With the stub stopped, the handler's ping fails, and the error names the root URL.
			server.stop(0);
			try {
				jasperServer(ReportType.RPT_SETTLEMENT);
				fail();
			} catch (GazelleException e) {
				assertEquals("The report server is not reachable : " + root, e.getMessage());
			}
			try {
				// OLAP_SALE is refused on the licence even though the JasperServer root is set.
				ReportDocumentTest.report(ReportType.OLAP_SALE, ReportOutput.html);
				fail();
			} catch (GazelleException e) {
				assertTrue(e.getMessage().startsWith("Your licence does not include this report."));
			}
		} finally {
			// Runs even on failure; stopping the already stopped stub again is part of the same
			// cleanup.
			server.stop(0);
			// Puts the setting back to an empty string so later tests do not run with the stub's
			// root.
			setJasperRoot("");
		}
	}

	/**
	 * A JASPERSERVER-mode report asking for PDF with sale id 12; the response carries a URL rather
	 * than a file.
	 */
	static String jasperServer(ReportType type) throws Exception {
		Report report = new Report(type);
		report.setRunMode(Report.RunMode.JASPERSERVER);
		report.setJasperServerReportOutput(ReportOutput.pdf);
		report.addJasperServerReportParameter(ReportParameter.INPUT_TBLSALE_SALEID, 12);
		return ReportDocumentTest.client.execute(report).getUrl();
	}

	/**
	 * The HQL update is committed in its own transaction before refresh(), so the tenant's
	 * SettingsManager reloads with the new row.
	 */
	static void setJasperRoot(String url) throws Exception {
		Behind.transaction(context, (session, tag) -> session.createQuery("update TblSetting set svalue = :v where skey = 'jasper.rooturl'")
				.setParameter("v", url).executeUpdate());
		SettingsManager.getInstance(TestServer.TENANT).refresh();
	}
}
