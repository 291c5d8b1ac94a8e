/*
 * Creates three sales, an item exception and payments through CRUDHelper in one transaction. It
 * then voids the third sale through the program's create path, so that the reversing sale exists,
 * and moves that sale to the void's time. The tests read those rows in five ways: as PDF and HTML
 * through the RPC client (run, then text), as CSV and XLS, by filling chart templates and pulling
 * the JFreeChart out of the printed image, by exporting filled cross-tabs to HTML, and over the
 * API. sales() must run first, since it sets the shared client, context, itemY and rita that the
 * helpers use.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.ReportUtil;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Report;
import com.obtano.gazelle.shared.action.Report.ReportOutput;
import com.obtano.gazelle.shared.action.Report.ReportParameter;
import com.obtano.gazelle.shared.action.Report.ReportType;
import com.obtano.gazelle.shared.entity.*;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import net.sf.jasperreports.charts.util.DrawChartRenderer;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintImage;
import net.sf.jasperreports.engine.JasperExportManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.hibernate.Session;
import org.jfree.chart.JFreeChart;
import org.jfree.data.time.TimeSeriesCollection;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TimeZone;

import static org.junit.Assert.*;

/**
 * The sales, profit and staff reports, charts and cross-tabs on sales made here: three sales in
 * 2031 in branches HQ and WWW by Admin and WWW, of two items (two brands, two classes), paid by Cash and Visa, the
 * third refunded (its reversing sale _R2-3 on the same day). S1 HQ/Admin 10 Mar: X 2 x 10 + Y 1 x 25 = 45 (tax 3), Cash 45; S2 WWW/WWW 11 Mar: X 1 x 10 + S/H 5 =
 * 15, Visa 15; S3 HQ/Admin 2 Apr: Y 4 x 25 = 100, Cash 60 + Visa 40, and its reversal. Costs X 6, Y 15.
 */
public class SaleReportsTest {
	/**
	 * The logged-in RPC client that run() executes every report through.
	 */
	static RpcTest.Client client;
	static GazelleContext context;
	/**
	 * Set in sales(); sale() compares lines against it to price Y at 25, and charts() uses its id.
	 */
	static TblItem itemY;
	static TblCustomer rita;
	/**
	 * Every listed report is run once as CSV in csvAndXls(), to show each has a query the CSV path
	 * can re-run.
	 */
	static final ReportType[] REPORTS = { ReportType.RPT_SALE, ReportType.RPT_DAYSALE, ReportType.RPT_MONTHSALE, ReportType.RPT_DAYSALECLASS,
			ReportType.RPT_DAYSALEBRAND, ReportType.RPT_MONTHSALECLASS, ReportType.RPT_MONTHSALEBRAND, ReportType.RPT_DAYSALEPAYMENTMETHOD,
			ReportType.RPT_MONTHSALEPAYMENTMETHOD, ReportType.RPT_SALEITEM, ReportType.RPT_SALEITEMEXCEPTION, ReportType.RPT_VOIDSALE,
			ReportType.RPT_ITEMSALEBYCUSTOMER, ReportType.RPT_TOPSELLINGITEM, ReportType.RPT_TOPSELLINGBRAND, ReportType.RPT_BOTTOMSELLINGITEM,
			ReportType.RPT_BOTTOMSELLINGBRAND, ReportType.RPT_TOPCUSTOMER, ReportType.RPT_DAYPROFIT, ReportType.RPT_MONTHPROFIT,
			ReportType.RPT_DAYSALETAXSH, ReportType.RPT_MONTHSALETAXSH, ReportType.RPT_STAFFDAYSALE, ReportType.RPT_STAFFMONTHSALE,
			ReportType.RPT_STAFFSALE, ReportType.RPT_STAFFSALEITEM };

	/**
	 * The Date constructor counts years from 1900 and months from 0. So year 131 is 2031, and
	 * day(3, 10, 10) is the 10th of March at 10:00, local time.
	 */
	static Date day(int month, int day, int hour) {
		return new Date(131, month - 1, day, hour, 0, 0);
	}

	/**
	 * Everything else in the class reads what this builds, so it must run before any test.
	 */
	@BeforeClass
	public static void sales() throws Exception {
		client = new RpcTest.Client();
		client.login();
		context = client.context();
		// The transaction returns the third sale so that it can be voided once the transaction is
		// over.
		TblSale s3 = Behind.transaction(context, (s, tag) -> {
			TblBranch hq = (TblBranch) s.get(TblBranch.class, 1), www = (TblBranch) s.get(TblBranch.class, 2);
			// Staff 2 and 3 are the ids staffIds() passes to the staff reports.
			TblStaff admin = (TblStaff) s.get(TblStaff.class, 2), wwwStaff = (TblStaff) s.get(TblStaff.class, 3);
			TblPaymentMethod cash = (TblPaymentMethod) s.get(TblPaymentMethod.class, 1), visa = (TblPaymentMethod) s.get(TblPaymentMethod.class, 2);
			TblItem x = item(s, tag, "X", 6), y = item(s, tag, "Y", 15);
			itemY = y;
			rita = new TblCustomer(null, "Rita", "Report", "rita@example.com", "", false, BigDecimal.ZERO, BigDecimal.ZERO, true, new Date(), false, true);
			save(s, tag, rita);
			// The 10th: 2 x 10 + 1 x 25 = 45, with tax 3, paid 45 in cash.
			TblSale s1 = sale(s, tag, hq, admin, rita, day(3, 10, 10), "R2-1", 3, 0, 45, x, 2, y, 1);
			pay(s, tag, s1, cash, 45);
			// The exception of quantity 1 is what the sale-item exception report lists against
			// receipt R2-1.
			TblSaleException exception = new TblSaleException(admin, s1, day(3, 10, 11), "R2 damaged box", "EXCHANGE");
			exception.setQuantity(1);
			save(s, tag, exception);
			// There is no customer and no second item; a null item is skipped in sale(). 1 x 10 +
			// 5 S/H = 15.
			pay(s, tag, sale(s, tag, www, wwwStaff, null, day(3, 11, 11), "R2-2", 0, 5, 15, x, 1, null, 0), visa, 15);
			// 4 x 25 = 100, split into two payments of 60 and 40 so that both methods show.
			TblSale sale3 = sale(s, tag, hq, admin, rita, day(4, 2, 9), "R2-3", 0, 0, 100, y, 4, null, 0);
			pay(s, tag, sale3, cash, 60);
			pay(s, tag, sale3, visa, 40);
			return sale3;
		});
		// voided through the program's void: its pre-processor books the reversing sale _R2-3 (items and payments negated),
		// dated now; that sale is moved to the void's time, so that the reports show it and other tests' days don't
		Behind.create(context, new Create<TblVoid>(new TblVoid(null, context.getTblStaff(), s3, day(4, 2, 12), "R2 returned", "REFUND")), false);
		// Exactly one row must match _R2-3; 0 would mean the void booked no reversing sale.
		assertEquals(1, (int) Behind.transaction(context, (s, tag) -> s.createQuery("update TblSale set dateTime = :d where receiptNo = '_R2-3'")
				.setParameter("d", day(4, 2, 12)).executeUpdate()));
	}

	/**
	 * Every row in sales() is saved through CRUDHelper.safeCreate with both flags false.
	 */
	static void save(Session s, String tag, Serializable entity) throws Exception {
		CRUDHelper.safeCreate(entity, context, s, tag, false, false);
	}

	/**
	 * Saves brand, class (under class 1), brand-supplier link (to supplier 1) and item in that
	 * order, each before what refers to it. The base cost passed in (6 or 15) is the unit cost
	 * sale() copies onto each line.
	 */
	static TblItem item(Session s, String tag, String name, int cost) throws Exception {
		TblBrand brand = new TblBrand("R2 Brand " + name, "R2B" + name);
		TblClass tblClass = new TblClass("R2 Class " + name, "R2C" + name);
		tblClass.setTblClass((TblClass) s.get(TblClass.class, 1));
		TblBrandTblSupplier brandSupplier = new TblBrandTblSupplier((TblSupplier) s.get(TblSupplier.class, 1), brand, 0);
		TblItem item = new TblItem(tblClass, brandSupplier, "R2 Item " + name, "R2" + name, "", "", "", 0, BigDecimal.TEN,
				true, new BigDecimal(cost), false, null, 0, 0, false, true, false, true, false);
		for (Serializable entity : new Serializable[] { brand, tblClass, brandSupplier, item }) {
			save(s, tag, entity);
		}
		return item;
	}

	static TblSale sale(Session s, String tag, TblBranch branch, TblStaff staff, TblCustomer customer, Date date, String receiptNo,
			int tax, int shipping, int amount, TblItem item1, int qty1, TblItem item2, int qty2) throws Exception {
		// The one amount fills all three money fields the constructor takes in those positions.
		BigDecimal total = new BigDecimal(amount);
		// The terminal is looked up by the branch's id, so branch 1 uses terminal 1 and branch 2
		// terminal 2.
		TblSale sale = new TblSale((TblTerminal) s.get(TblTerminal.class, branch.getBranchId()), staff, customer, branch, date, date, "", false, receiptNo, new BigDecimal(tax), new BigDecimal(shipping),
				total, total, false, true, total, 1, BigDecimal.ZERO);
		save(s, tag, sale);
		for (Object[] line : new Object[][] { { item1, qty1 }, { item2, qty2 } }) {
			TblItem item = (TblItem) line[0];
			if (item == null) continue;
			// The price is 25 for Y and 10 for any other item; the unit cost is the item's base
			// cost. So on the 10th cost is 2 x 6 + 1 x 15 = 27.
			TblSaleItem saleItem = new TblSaleItem(sale, item, item.getName(), (Integer) line[1], item == itemY ? new BigDecimal(25) : BigDecimal.TEN, 0, BigDecimal.ZERO);
			saleItem.setUnitCost(item.getBaseCostPrice());
			save(s, tag, saleItem);
			// Keeps the in-memory sale's item set in step with the saved lines.
			sale.getTblSaleItems().add(saleItem);
		}
		return sale;
	}

	static void pay(Session s, String tag, TblSale sale, TblPaymentMethod method, int amount) throws Exception {
		save(s, tag, new TblSalePayment(sale, method, new BigDecimal(amount), ""));
	}

	/** Runs the report through the RPC dispatcher over March and April 2031 in HQ and WWW; returns the file it wrote. */
	static File run(ReportType type, ReportOutput output, Object... extra) throws Exception {
		// GAZELLE mode writes the output file on this server. The URL starts with ./ and is made
		// relative to the base server path by dropping those two characters.
		Report report = new Report(type);
		report.setRunMode(Report.RunMode.GAZELLE);
		report.setJasperServerReportOutput(output);
		for (Map.Entry<ReportParameter, Serializable> e : parameters(extra).entrySet()) {
			report.addJasperServerReportParameter(e.getKey(), e.getValue());
		}
		String url = client.execute(report).getUrl();
		assertTrue(url, url.startsWith("./tmp/gazelle/"));
		return new File(SettingsManager.getBaseServerPath(), url.substring(2));
	}

	/**
	 * Defaults are branches 1 and 2, noon on the 1st of March to noon on the 30th of April, and
	 * the company name and footer the tests look for.
	 */
	static HashMap<ReportParameter, Serializable> parameters(Object... extra) {
		HashMap<ReportParameter, Serializable> parameters = new HashMap<ReportParameter, Serializable>();
		parameters.put(ReportParameter.INPUT_TBLBRANCH_BRANCHIDS, new ArrayList<String>(Arrays.asList("1", "2")));
		parameters.put(ReportParameter.INPUT_REPORT_STARTDATETIME, day(3, 1, 12));
		parameters.put(ReportParameter.INPUT_REPORT_ENDDATETIME, day(4, 30, 12));
		parameters.put(ReportParameter.INPUT_TBLBRANCH_COMPANYNAME, "R2 Shop");
		parameters.put(ReportParameter.INPUT_TBLBRANCH_FOOTER, "R2 footer");
		// Extra pairs are key then value, put after the defaults, so a repeated key replaces its
		// default. An odd count throws on extra[i + 1].
		for (int i = 0; i < extra.length; i += 2) {
			parameters.put((ReportParameter) extra[i], (Serializable) extra[i + 1]);
		}
		return parameters;
	}

	/** The report as pdf (checked to be one) and as html, whose text is returned with tags and spacing collapsed. */
	static String text(ReportType type, Object... extra) throws Exception {
		// Each call runs the report twice. The first four bytes must be %PDF, read as ISO-8859-1
		// so that each byte is one char.
		assertEquals("%PDF", new String(Files.readAllBytes(run(type, ReportOutput.pdf, extra).toPath()), 0, 4, "ISO-8859-1"));
		return html(new String(Files.readAllBytes(run(type, ReportOutput.html, extra).toPath()), "UTF-8"));
	}

	static String html(String html) {
		// Tags and &nbsp; become spaces, and runs of whitespace collapse to one, so the cells of a
		// row read as one line of words.
		return html.replaceAll("<[^>]+>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ");
	}

	static void assertHas(String text, String... expected) {
		for (String e : expected) {
			assertTrue(e + " not in: " + text, text.contains(e));
		}
	}

	/**
	 * Rita's id is known only after sales() has saved her.
	 */
	static ArrayList<String> customerIds() throws Exception {
		return new ArrayList<String>(Arrays.asList("" + rita.getCustomerId()));
	}

	static ArrayList<String> staffIds() {
		return new ArrayList<String>(Arrays.asList("2", "3"));
	}

	@Test
	public void salesByPeriod() throws Exception {
		// Total tax is S1's 3.00; amount is 45 + 15 + 100 - 100 = 60.00. The reversing sale shows
		// -100.00.
		assertHas(text(ReportType.RPT_SALE), "R2 Shop", "R2-2 WWW WWW 0.00 15.00", "_R2-3 HQ Admin Rita 0.00 -100.00", "Total 3.00 60.00", "R2 footer");
		// The 2nd of April counts the sale and its reversal, 2 sales netting 0.00, so 4 sales give
		// 60.00.
		assertHas(text(ReportType.RPT_DAYSALE), "2031-03-10 1 45.00", "2031-03-11 1 15.00", "2031-04-02 2 0.00", "Total 4 60.00");
		assertHas(text(ReportType.RPT_MONTHSALE), "2031-03 2 60.00", "2031-04 2 0.00");
	}

	@Test
	public void salesByClassBrandAndPaymentMethod() throws Exception {
		// On the 10th X sells 2 x 10 = 20.00 and Y 1 x 25 = 25.00; on the 11th X sells 1 x 10. S/H
		// is not part of these totals.
		assertHas(text(ReportType.RPT_DAYSALECLASS), "2031-03-10 R2 Class X 2 20.00", "2031-03-10 R2 Class Y 1 25.00", "2031-03-11 R2 Class X 1 10.00");
		// In April Y sells 4 then -4, so 0 units and 0.00. The total is 3 units of X plus 1 of Y,
		// 4 units worth 55.00.
		assertHas(text(ReportType.RPT_DAYSALEBRAND), "2031-04-02 R2 Brand Y 0 0.00", "Total 4 55.00");
		assertHas(text(ReportType.RPT_MONTHSALECLASS), "2031-03 R2 Class X 3 30.00");
		assertHas(text(ReportType.RPT_MONTHSALEBRAND), "2031-03 R2 Brand Y 1 25.00", "2031-04 R2 Brand Y 0 0.00");
		// The April payments (60 + 40) and their negations count 2 per method and net 0.00.
		assertHas(text(ReportType.RPT_DAYSALEPAYMENTMETHOD), "2031-04-02 Cash 2 0.00", "2031-04-02 Visa 2 0.00");
		// March has Cash 45 and Visa 15; April adds 4 payments netting 0, so 6 payments total
		// 60.00.
		assertHas(text(ReportType.RPT_MONTHSALEPAYMENTMETHOD), "2031-03 Cash 1 45.00", "2031-03 Visa 1 15.00", "Total 6 60.00");
	}

	@Test
	public void items() throws Exception {
		// The reversing sale's line is negated: -4 units and -100.00, which leaves 55.00 and 4
		// units over all lines.
		assertHas(text(ReportType.RPT_SALEITEM), "R2-1 R2 Item X 2 10.00 20.00", "R2-3 R2 Item Y 4 25.00 100.00", "_R2-3 R2 Item Y -4 25.00 -100.00", "Total 4 55.00");
		assertHas(text(ReportType.RPT_SALEITEMEXCEPTION), "R2-1 EXCHANGE R2 damaged box Admin 1");
		assertHas(text(ReportType.RPT_VOIDSALE), "R2-3 REFUND R2 returned Admin 100.00");
		// Only Rita's sales: S1's lines, with S3 and its reversal cancelling out.
		assertHas(text(ReportType.RPT_ITEMSALEBYCUSTOMER, ReportParameter.INPUT_TBLCUSTOMER_CUSTOMERIDS, customerIds()),
				"Rita Report R2 Item X 2 20.00", "Rita Report R2 Item Y 1 25.00");
	}

	@Test
	public void topAndBottom() throws Exception {
		// X sells 3 units for 30.00 and Y nets 1 unit for 25.00, so X ranks above Y at the top and
		// below it at the bottom.
		assertHas(text(ReportType.RPT_TOPSELLINGITEM), "Amount R2 Item X 3 30.00 R2 Item Y 1 25.00");
		assertHas(text(ReportType.RPT_BOTTOMSELLINGITEM), "Amount R2 Item Y 1 25.00 R2 Item X 3 30.00");
		assertHas(text(ReportType.RPT_TOPSELLINGBRAND), "Amount R2 Brand X 3 30.00 R2 Brand Y 1 25.00");
		assertHas(text(ReportType.RPT_BOTTOMSELLINGBRAND), "Amount R2 Brand Y 1 25.00 R2 Brand X 3 30.00");
		// Rita nets 3 units and 45.00, with S3 cancelled by its reversal.
		assertHas(text(ReportType.RPT_TOPCUSTOMER), "Rita Report 3 45.00");
	}

	@Test
	public void profit() throws Exception {
		// 10 Mar: 45 sold - (2 x 6 + 1 x 15) cost; March: 55 - 33
		assertHas(text(ReportType.RPT_DAYPROFIT), "2031-03-10 45.00 27.00 18.00", "2031-04-02 0.00 0.00 0.00");
		assertHas(text(ReportType.RPT_MONTHPROFIT), "2031-03 55.00 33.00 22.00", "Total 55.00 33.00 22.00");
	}

	@Test
	public void taxAndShipping() throws Exception {
		// On the 11th: amount 15, no tax, S/H 5. For March: 60 in all, S1's tax 3, S2's S/H 5.
		assertHas(text(ReportType.RPT_DAYSALETAXSH), "2031-03-11 15.00 0.00 5.00");
		assertHas(text(ReportType.RPT_MONTHSALETAXSH), "2031-03 60.00 3.00 5.00");
	}

	@Test
	public void staff() throws Exception {
		// Staff 3 (WWW) made the only sale on the 11th, for 15.00.
		assertHas(text(ReportType.RPT_STAFFDAYSALE, ReportParameter.INPUT_TBLSTAFF_STAFFIDS, staffIds()), "2031-03-11 WWW 1 15.00");
		assertHas(text(ReportType.RPT_STAFFMONTHSALE, ReportParameter.INPUT_TBLSTAFF_STAFFIDS, staffIds()), "2031-04 Admin 2 0.00");
		// Admin's sales in range are R2-1 and the reversed pair, which cancel, so only 45.00
		// remains.
		assertHas(text(ReportType.RPT_STAFFSALE, ReportParameter.INPUT_TBLSTAFF_STAFFIDS, new ArrayList<String>(Arrays.asList("2"))),
				"Admin 2031-03-10 10:00 R2-1 HQ 45.00", "Total 45.00");
		assertHas(text(ReportType.RPT_STAFFSALEITEM, ReportParameter.INPUT_TBLSTAFF_STAFFIDS, staffIds()), "Admin R2 Item Y 1 25.00", "WWW R2 Item X 1 10.00");
	}

	/** The CSV and XLS outputs re-run each report's query as HQL: one line per row, no header. */
	@Test
	public void csvAndXls() throws Exception {
		// Three days have sales, so three lines; with no header, the 11th's line is count 1 and
		// amount 15.00.
		String csv = new String(Files.readAllBytes(run(ReportType.RPT_DAYSALE, ReportOutput.csv).toPath()));
		assertEquals(3, csv.split("\n").length);
		assertTrue(csv, csv.contains("\"1\",\"15.00\""));
		try (FileInputStream in = new FileInputStream(run(ReportType.RPT_MONTHSALEBRAND, ReportOutput.xls))) {
			// getRow and getCell are zero-based: the third row, second column.
			assertEquals("R2 Brand Y", new HSSFWorkbook(in).getSheetAt(0).getRow(2).getCell(1).getStringCellValue());
		}
		// every report here has a query that the HQL re-run takes
		for (ReportType type : REPORTS) {
			// Both id lists are passed to every type, so reports that need staff or customers get
			// them; others are expected to run all the same.
			assertTrue(type.name(), run(type, ReportOutput.csv, ReportParameter.INPUT_TBLSTAFF_STAFFIDS, staffIds(),
					ReportParameter.INPUT_TBLCUSTOMER_CUSTOMERIDS, customerIds()).length() > 0);
		}
	}

	static final ReportType[] CHARTS = { ReportType.CHR_DAYSALE, ReportType.CHR_MONTHSALE, ReportType.CHR_ITEMDAYSALE,
			ReportType.CHR_ITEMDAYSALEQTY, ReportType.CHR_ITEMMONTHSALE, ReportType.CHR_ITEMMONTHSALEQTY };

	/** Charts and cross-tabs are refused from the top without the advanced-report entitlement. */
	static void assertRefused(ReportType type) throws Exception {
		// The expected prefix comes from the same message bundle key the program's refusal uses.
		String refused = ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.ActionHandlerMessages").getString("entitlementDoesNotEntitleToDisplay");
		try {
			run(type, ReportOutput.pdf);
			fail(type + " ran without the entitlement");
		} catch (GazelleException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(refused + "<br />"));
		}
	}

	/** Behind the check: ReportUtil's compile, then JasperReports' fill with the parameters ReportHandler passes. */
	static JasperPrint fill(String jrxml, String itemId) throws Exception {
		// Compiles the template, then fills it on a Hibernate session of its own, closed after the
		// fill. The range runs from midnight on the 1st of March to midnight on the 1st of May. A
		// null itemId suits the charts that take no item.
		JasperReport report = ReportUtil.compileJRXML(new File(SettingsManager.getReportDefPath(), jrxml), true);
		Session session = HibernateContext.getSessionFactory(TestServer.TENANT).openSession();
		try {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("HIBERNATE_SESSION", session);
			map.put("REPORT_TIME_ZONE", TimeZone.getDefault());
			map.put("REPORT_LOCALE", new Locale("en"));
			map.put("RUNMODE", Report.RunMode.GAZELLE);
			map.put("SUBREPORT_DIR", SettingsManager.getReportDefPath() + "/");
			map.put("REPORT_MAX_COUNT", 3500);
			map.put("TIMEOFFSET", "0");
			map.put("SHOW_LOGO", "false");
			map.put("input_TblBranch_branchIds", new ArrayList<String>(Arrays.asList("1", "2")));
			map.put("input_REPORT_startDateTime", new Timestamp(day(3, 1, 0).getTime()));
			map.put("input_REPORT_endDateTime", new Timestamp(day(5, 1, 0).getTime()));
			map.put("input_TblItem_itemId", itemId);
			return JasperFillManager.fillReport(report, map);
		} finally {
			session.close();
		}
	}

	/** Exports the filled chart report to PDF, then returns the chart that its customizer worked on. */
	static JFreeChart chartOf(JasperPrint print) throws Exception {
		// The PDF export is what draws the chart, so it runs before the chart is read back.
		File pdf = File.createTempFile("chr_r2", ".pdf");
		pdf.deleteOnExit();
		JasperExportManager.exportReportToPdfFile(print, pdf.getPath());
		assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));
		// Only the last page is searched, and the first image on it is taken as the chart. The
		// chart field is private in DrawChartRenderer, so it is read by reflection; a renderer of
		// another class would fail the field read.
		for (JRPrintElement element : print.getPages().get(print.getPages().size() - 1).getElements()) {
			if (element instanceof JRPrintImage) {
				java.lang.reflect.Field chart = DrawChartRenderer.class.getDeclaredField("chart");
				chart.setAccessible(true);
				return (JFreeChart) chart.get(((JRPrintImage) element).getRenderer());
			}
		}
		throw new AssertionError("no chart");
	}

	@Test
	public void charts() throws Exception {
		for (ReportType type : CHARTS) {
			assertRefused(type);
		}
		// the day customizer pads the days without sales (1 Mar to 30 Apr: 61 days), the month one the months (March, April)
		TimeSeriesCollection days = (TimeSeriesCollection) chartOf(fill("chr_DaySale.jrxml", null)).getXYPlot().getDataset();
		assertEquals(61, days.getSeries(0).getItemCount());
		// The value on the 11th is S2's 15.00.
		assertEquals(15.0, days.getSeries(0).getValue(new org.jfree.data.time.Day(day(3, 11, 0))).doubleValue(), 0.001);
		TimeSeriesCollection months = (TimeSeriesCollection) chartOf(fill("chr_MonthSale.jrxml", null)).getXYPlot().getDataset();
		// March sums 45 + 15 = 60.00.
		assertEquals(60.0, months.getSeries(0).getValue(new org.jfree.data.time.Month(day(3, 1, 0))).doubleValue(), 0.001);
		String y = "" + itemY.getItemId();
		// For item Y on the 10th: 25.00 in amount and 1 unit in quantity, from S1's single Y line.
		assertEquals(25.0, ((TimeSeriesCollection) chartOf(fill("chr_ItemDaySale.jrxml", y)).getXYPlot().getDataset())
				.getSeries(0).getValue(new org.jfree.data.time.Day(day(3, 10, 0))).doubleValue(), 0.001);
		assertEquals(1.0, ((TimeSeriesCollection) chartOf(fill("chr_ItemDaySaleQty.jrxml", y)).getXYPlot().getDataset())
				.getSeries(0).getValue(new org.jfree.data.time.Day(day(3, 10, 0))).doubleValue(), 0.001);
		assertEquals(25.0, ((TimeSeriesCollection) chartOf(fill("chr_ItemMonthSale.jrxml", y)).getXYPlot().getDataset())
				.getSeries(0).getValue(new org.jfree.data.time.Month(day(3, 1, 0))).doubleValue(), 0.001);
		assertEquals(1.0, ((TimeSeriesCollection) chartOf(fill("chr_ItemMonthSaleQty.jrxml", y)).getXYPlot().getDataset())
				.getSeries(0).getValue(new org.jfree.data.time.Month(day(3, 1, 0))).doubleValue(), 0.001);
	}

	static String exportHtml(JasperPrint print) throws Exception {
		// The exporter writes to a temp file, which is then read back and collapsed like the
		// report pages.
		File file = File.createTempFile("ct_r2", ".html");
		file.deleteOnExit();
		JRHtmlExporter exporter = new JRHtmlExporter();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
		exporter.setParameter(JRExporterParameter.OUTPUT_FILE_NAME, file.getPath());
		exporter.exportReport();
		return html(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}

	@Test
	public void crossTabs() throws Exception {
		// Through the dispatcher both cross-tabs are refused before any filling happens.
		assertRefused(ReportType.CT_DAYSALE);
		assertRefused(ReportType.CT_MONTHSALE);
		// branches down, periods across
		assertHas(exportHtml(fill("ct_DaySale.jrxml", null)), "2031-03-10 2031-03-11 2031-04-02 Total HQ 45.00 0.00 0.00 45.00 WWW 0.00 15.00 0.00 15.00 Total 45.00 15.00 0.00 60.00");
		assertHas(exportHtml(fill("ct_MonthSale.jrxml", null)), "2031-03 2031-04 Total HQ 45.00 0.00 45.00 WWW 15.00 0.00 15.00 Total 60.00 0.00 60.00");
	}

	static String get(String url) throws Exception {
		// url.substring(2) drops the leading ./, and the rest is fetched from the test server's
		// port. The URL is the failure message if the status is not 200.
		java.net.http.HttpResponse<String> response = java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(
				java.net.URI.create("http://localhost:" + TestServer.port + "/" + url.substring(2))).build(), java.net.http.HttpResponse.BodyHandlers.ofString());
		assertEquals(url, 200, response.statusCode());
		return response.body();
	}

	/** The date-range types over the API return a URL that serves the report of the session's branch (HQ). */
	@Test
	public void apiReports() throws Exception {
		TestServer.Api api = new TestServer.Api();
		api.call("action", "authenticate", "username", "Admin", "password", "admin");
		// With no output parameter each type is expected to serve a PDF.
		for (String type : new String[] { "sale", "saleday", "saledaybrand", "saledayclass", "salemonth", "salemonthbrand", "salemonthclass", "saleitem", "saleitemexception" }) {
			com.google.gson.JsonObject result = api.call("action", "report", "type", type, "startdate", "01032031", "enddate", "30042031");
			assertEquals(result.toString(), 0, result.get("status").getAsInt());
			assertTrue(type, get(result.get("payload").getAsString()).startsWith("%PDF"));
		}
		// Asks for the same range again, as HTML.
		String day = html(get(api.call("action", "report", "type", "saleday", "startdate", "01032031", "enddate", "30042031", "output", "html").get("payload").getAsString()));
		// Only HQ rows appear: 45.00 on the 10th and the cancelling pair on the 2nd of April, 3
		// sales in all. WWW's sale on the 11th is absent.
		assertHas(day, "2031-03-10 1 45.00 2031-04-02 2 0.00 Total 3 45.00");
		// an end date before the start date gives the report with no rows
		assertHas(html(get(api.call("action", "report", "type", "saleday", "startdate", "30042031", "enddate", "01032031", "output", "html").get("payload").getAsString())),
				"Day Sales Amount Total");
		String refused = ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.ActionHandlerMessages").getString("entitlementDoesNotEntitleToDisplay");
		// Chart and cross-tab types over the API return status 1 with the refusal message instead
		// of a URL.
		for (String type : new String[] { "salechartday", "salechartmonth", "salecrosstabday", "salecrosstabmonth" }) {
			com.google.gson.JsonObject result = api.call("action", "report", "type", type, "startdate", "01032031", "enddate", "30042031");
			assertEquals(result.toString(), 1, result.get("status").getAsInt());
			assertTrue(result.toString(), result.get("message").getAsString().startsWith(refused));
		}
	}
}
