/*
 * Checks the printed documents for sales, collections, purchase orders, payments, transfers, stock
 * counts and settlements. records() writes one set of linked rows in a single transaction before
 * any test and keeps their ids in static fields. Each test runs a report through the RPC client
 * and looks in the written HTML for values derived from those rows. report() sends the request,
 * html() reads the file back and requires the company name and footer, and contains() asserts each
 * value. apiDocuments fetches the sale documents over the HTTP API, and receiptWidth measures the
 * receipt PDF against a setting.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.Report;
import com.obtano.gazelle.shared.action.Report.ReportParameter;
import com.obtano.gazelle.shared.entity.*;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.google.gson.JsonObject;
import org.hibernate.Session;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The transaction documents, filled through ReportHandler on the RPC path, on records made behind the licence check. */
public class ReportDocumentTest {
	/**
	 * The logged-in client whose context made the records; every report in this class goes through
	 * it.
	 */
	static RpcTest.Client client;
	static GazelleContext context;
	static Integer saleId, collectionId, purchaseOrderId, paymentId, transferId;

	@BeforeClass
	public static void records() throws Exception {
		client = new RpcTest.Client();
		context = client.login();
		Behind.transaction(context, (session, tag) -> {
			// Branches 1 and 2, terminal 1, supplier 1 and payment methods 1 and 2 are loaded by
			// id, so those rows must already exist. hq is the transfer's source and www its
			// destination.
			TblBranch hq = (TblBranch) session.load(TblBranch.class, 1), www = (TblBranch) session.load(TblBranch.class, 2);
			TblStaff staff = (TblStaff) session.load(TblStaff.class, context.getTblStaff().getStaffId());
			TblSupplier supplier = (TblSupplier) session.load(TblSupplier.class, 1);
			TblItem widget = item(session, "R1 Widget", "R1W001"), gadget = item(session, "R1 Gadget", "R1G002");
			TblSale sale = new TblSale();
			sale.setTblBranch(hq); sale.setTblStaff(staff); sale.setTblTerminal((TblTerminal) session.load(TblTerminal.class, 1));
			sale.setDateTime(new Date()); sale.setReceiptNo("R1-0001"); sale.setTax(BigDecimal.ZERO); sale.setExchangeRate(1);
			sale.setAmount(new BigDecimal("25.50")); sale.setRounding(BigDecimal.ZERO); sale.setCollected(true);
			// The sale amount equals its lines: 2 × 10.00 + 1 × 5.50 = 25.50. The first payment is
			// 20.00 and carries 50.00 in its information, and the receipt is expected to show
			// 50.00 − 20.00 = 30.00.
			saleId = (Integer) session.save(sale);
			saleItem(session, sale, widget, 2, "10.00");
			saleItem(session, sale, gadget, 1, "5.50");
			payment(session, new TblSalePayment(), sale, null, 1, "20.00", "T:::50.00");
			payment(session, new TblSalePayment(), sale, null, 2, "5.50", null);
			TblCollection collection = new TblCollection();
			collection.setTblSale(sale); collection.setTblStaff(staff); collection.setDateTime(new Date());
			collection.setCollectionPaymentAmount(new BigDecimal("7.25")); collection.setNote("R1 collected");
			collectionId = (Integer) session.save(collection);
			// The collection is paid 7.25 against 10.00 in the information, and the receipt is
			// expected to show 10.00 − 7.25 = 2.75.
			payment(session, new TblCollectionPayment(), null, collection, 1, "7.25", "T:::10.00");
			TblPurchaseOrder po = new TblPurchaseOrder();
			po.setTblBranch(hq); po.setTblStaff(staff); po.setTblSupplier(supplier); po.setPoNo("PO-R1-1"); po.setDateTime(new Date());
			purchaseOrderId = (Integer) session.save(po);
			// One order line of 12 at 3.40, so the purchase order shows 12 × 3.40 = 40.80.
			TblOrder order = new TblOrder();
			order.setTblPurchaseOrder(po); order.setTblItem(widget); order.setTblBranch(hq); order.setTblSupplier(supplier); order.setTblStaff(staff);
			order.setOrderDateTime(new Date()); order.setQuantity(12); order.setPendingQuantity(12); order.setOrderItem(true);
			order.setOrderPrice(new BigDecimal("3.40"));
			session.save(order);
			TblPurchase purchase = new TblPurchase();
			purchase.setTblBranch(hq); purchase.setTblStaff(staff); purchase.setTblSupplier(supplier); purchase.setInvoiceNo("INV-R1-1");
			purchase.setDateTime(new Date()); purchase.setAmount(new BigDecimal("120.00")); purchase.setTax(BigDecimal.ZERO); purchase.setExchangeRate(1);
			session.save(purchase);
			TblPayment pay = new TblPayment();
			pay.setTblBranch(hq); pay.setTblStaff(staff); pay.setTblSupplier(supplier); pay.setType("Cheque"); pay.setReference("PV-R1-1");
			pay.setDateTime(new Date()); pay.setDiscount(BigDecimal.ZERO); pay.setAmount(new BigDecimal("120.00"));
			paymentId = (Integer) session.save(pay);
			// The voucher covers purchase INV-R1-1 through one payment item of the full 120.00.
			TblPaymentItem payItem = new TblPaymentItem();
			payItem.setTblPayment(pay); payItem.setTblPurchase(purchase); payItem.setAmount(new BigDecimal("120.00"));
			session.save(payItem);
			// Posted transfer of 5 gadgets at 7.40 each; its amount of 37.00 is 5 × 7.40.
			TblTransfer transfer = new TblTransfer();
			transfer.setTblBranchByBranchId(hq); transfer.setTblBranchByDestinationBranchId(www); transfer.setTblStaff(staff); transfer.setInvoiceNo("TR-R1-1");
			transfer.setDateTime(new Date()); transfer.setTax(BigDecimal.ZERO); transfer.setAmount(new BigDecimal("37.00"));
			transfer.setExchangeRate(1); transfer.setDestExchangeRate(1); transfer.setPosted(true);
			transferId = (Integer) session.save(transfer);
			TblTransferItem transferItem = new TblTransferItem();
			transferItem.setTblTransfer(transfer); transferItem.setTblItem(gadget); transferItem.setQuantity(5); transferItem.setUnitSell(new BigDecimal("7.40"));
			session.save(transferItem);
			TblStockCount count = new TblStockCount();
			count.setTblBranch(hq); count.setDateTime(new Date()); count.setSerial("SC-R1-1"); count.setCompleted(true);
			session.save(count);
			// The count line holds 10 in stock and 8 counted, so the report shows 8 − 10 = −2.
			TblStockCountItem countItem = new TblStockCountItem();
			countItem.setTblStockCount(count); countItem.setTblItem(widget); countItem.setTblStaff(staff); countItem.setDateTime(new Date());
			countItem.setStockQuantity(10); countItem.setCountQuantity(8);
			session.save(countItem);
			// Today's settlement, removed again by closeSettlement through its remarks.
			TblSettlement settlement = new TblSettlement();
			settlement.setTblBranch(hq); settlement.setTblStaff(staff); settlement.setDateTime(new Date()); settlement.setAmount(new BigDecimal("321.45"));
			settlement.setAdjustmentAmount(BigDecimal.ZERO); settlement.setRemarks("R1 day close");
			session.save(settlement);
			return null;
		});
	}

	/**
	 * Saves an active item with class 1, brand-supplier 1 and both base prices at 1; sale lines
	 * set their own unit sell price.
	 */
	static TblItem item(Session session, String name, String barcode) {
		TblItem item = new TblItem();
		item.setName(name); item.setBarcode(barcode); item.setActive(true);
		item.setTblClass((TblClass) session.load(TblClass.class, 1));
		item.setTblBrandTblSupplier((TblBrandTblSupplier) session.load(TblBrandTblSupplier.class, 1));
		item.setBaseSellingPrice(BigDecimal.ONE); item.setBaseCostPrice(BigDecimal.ONE);
		session.save(item);
		return item;
	}

	/**
	 * The line is saved and also added to the sale's own collection, so the in-memory sale lists
	 * its lines within the same transaction.
	 */
	static void saleItem(Session session, TblSale sale, TblItem item, int quantity, String unitSell) {
		TblSaleItem saleItem = new TblSaleItem();
		saleItem.setTblSale(sale); saleItem.setTblItem(item); saleItem.setItemDescription(""); saleItem.setQuantity(quantity);
		saleItem.setUnitSell(new BigDecimal(unitSell)); saleItem.setUnitCost(BigDecimal.ONE); saleItem.setUnitTax(BigDecimal.ZERO);
		session.save(saleItem);
		sale.getTblSaleItems().add(saleItem);
	}

	/**
	 * Fills whichever of a sale payment or a collection payment is passed in, with its method
	 * loaded by id. The unused owner argument may be null.
	 */
	static void payment(Session session, Object payment, TblSale sale, TblCollection collection, int method, String amount, String information) {
		TblPaymentMethod paymentMethod = (TblPaymentMethod) session.load(TblPaymentMethod.class, method);
		if (payment instanceof TblSalePayment p) {
			p.setTblSale(sale); p.setTblPaymentMethod(paymentMethod); p.setAmount(new BigDecimal(amount)); p.setInformation(information);
		} else if (payment instanceof TblCollectionPayment p) {
			p.setTblCollection(collection); p.setTblPaymentMethod(paymentMethod); p.setAmount(new BigDecimal(amount)); p.setInformation(information);
		}
		session.save(payment);
	}

	/** Runs the report through the RPC dispatcher and returns the file it wrote. */
	static Path report(Report.ReportType type, Report.ReportOutput output, Object... parameters) throws Exception {
		Report report = new Report(type);
		report.setRunMode(Report.RunMode.GAZELLE);
		report.setJasperServerReportOutput(output);
		// Auto-print is asked for only with PDF output.
		report.setPdfAutoPrint(output == Report.ReportOutput.pdf);
		// Company name and footer are set on every report; html() fails when either is absent.
		report.addJasperServerReportParameter(ReportParameter.INPUT_TBLBRANCH_COMPANYNAME, "R1 Trading");
		report.addJasperServerReportParameter(ReportParameter.INPUT_TBLBRANCH_FOOTER, "R1 thanks you");
		// The extra parameters are read as pairs of a ReportParameter and its value. An odd count
		// throws on the missing value, and a wrong type fails the cast.
		for (int i = 0; i < parameters.length; i += 2) {
			report.addJasperServerReportParameter((ReportParameter) parameters[i], (Serializable) parameters[i + 1]);
		}
		// The returned URL is resolved under target/run/war to reach the file on disk.
		String url = client.execute(report).getUrl();
		return Path.of("target/run/war", url);
	}

	static String html(Report.ReportType type, Object... parameters) throws Exception {
		String text = Files.readString(report(type, Report.ReportOutput.html, parameters));
		assertTrue(text, text.contains("R1 Trading") && text.contains("R1 thanks you"));
		return text;
	}

	/**
	 * A missing value fails with that value and the whole text in the message.
	 */
	static void contains(String text, String... values) {
		for (String value : values) {
			assertTrue(value + " in " + text, text.contains(value));
		}
	}

	@Test
	public void saleDocuments() throws Exception {
		// Besides the amounts traced in records(), 30.00 is the change on the 50.00 tendered.
		contains(html(Report.ReportType.RPT_SALERECEIPT, ReportParameter.INPUT_TBLSALE_SALEID, saleId),
				"R1-0001", "R1 Widget", "20.00", "5.50", "25.50", "Cash", "Visa", "50.00", "30.00");
		contains(html(Report.ReportType.RPT_SALERECEIPTCOMPLETE, ReportParameter.INPUT_TBLSALE_SALEID, saleId), "R1 Gadget", "10.00", "25.50");
		contains(html(Report.ReportType.RPT_SALENOUNITCOST, ReportParameter.INPUT_TBLSALE_SALEID, saleId), "R1 Widget", "25.50");
		// The delivery order must show 3 as a whole cell: 2 widgets plus 1 gadget. The angle
		// brackets keep it from matching inside another number.
		contains(html(Report.ReportType.RPT_SALEDELIVERYORDER, ReportParameter.INPUT_TBLSALE_SALEID, saleId), "R1 Gadget", ">3<");
	}

	@Test
	public void collectionReceipt() throws Exception {
		// 2.75 is the 10.00 in the payment information less the 7.25 paid.
		contains(html(Report.ReportType.RPT_COLLECTIONRECEIPT, ReportParameter.INPUT_TBLCOLLECTION_COLLECTIONID, collectionId),
				"R1-0001", "7.25", "10.00", "2.75", "R1 collected");
	}

	@Test
	public void purchaseOrderAndPaymentVoucher() throws Exception {
		// 40.80 is the 12 ordered at 3.40.
		contains(html(Report.ReportType.RPT_PURCHASEORDER, ReportParameter.INPUT_TBLPURCHASEORDER_PURCHASEORDERID, purchaseOrderId),
				"PO-R1-1", "R1 Widget", "12", "3.40", "40.80");
		contains(html(Report.ReportType.RPT_PAYMENTVOUCHER, ReportParameter.INPUT_TBLPAYMENT_PAYMENTID, paymentId), "PV-R1-1", "INV-R1-1", "120.00");
	}

	@Test
	public void transferDocuments() throws Exception {
		// 37.00 is the 5 gadgets at 7.40; the delivery order below checks the 5 as a whole cell.
		contains(html(Report.ReportType.RPT_TRANSFERINVOICE, ReportParameter.INPUT_TBLTRANSFER_TRANSFERID, transferId), "TR-R1-1", "R1 Gadget", "7.40", "37.00");
		contains(html(Report.ReportType.RPT_TRANSFERDELIVERYORDER, ReportParameter.INPUT_TBLTRANSFER_TRANSFERID, transferId), "TR-R1-1", "R1 Gadget", ">5<");
	}

	/** The sale documents over the API come back as a URL that serves them; a sale id that isn't a number gives the parse error. */
	@Test
	public void apiDocuments() throws Exception {
		// Authenticates as the admin user over the API, then fetches each sale document twice. By
		// default the body must start with %PDF; with output html it must contain the gadget's
		// name.
		TestServer.Api api = new TestServer.Api();
		api.call("action", "authenticate", "username", "Admin", "password", "admin");
		for (String type : new String[] { "salereceipt", "salereceiptcomplete", "saledeliveryorder" }) {
			assertTrue(get(api, "action", "report", "type", type, "saleid", "" + saleId).startsWith("%PDF"));
			contains(get(api, "action", "report", "type", type, "saleid", "" + saleId, "output", "html"), "R1 Gadget");
		}
		// status 1 marks the failure where get() requires 0; the message is the one Java's integer
		// parsing gives for that text.
		JsonObject notAnId = api.call("action", "report", "type", "salereceipt", "saleid", "R1-0001");
		assertEquals(1, notAnId.get("status").getAsInt());
		assertEquals("For input string: \"R1-0001\"", notAnId.get("message").getAsString());
	}

	/**
	 * The payload's "./" is turned into "/" so it becomes a path from the server root on the test
	 * server's port.
	 */
	static String get(TestServer.Api api, String... params) throws Exception {
		JsonObject result = api.call(params);
		assertEquals(result.toString(), 0, result.get("status").getAsInt());
		String url = result.get("payload").getAsString().replace("./", "/");
		// ISO-8859-1 maps each byte to one char, so a PDF body can still be checked for its %PDF
		// start.
		return api.http.send(java.net.http.HttpRequest.newBuilder(java.net.URI.create("http://localhost:" + TestServer.port + url)).build(),
				java.net.http.HttpResponse.BodyHandlers.ofString(java.nio.charset.StandardCharsets.ISO_8859_1)).body();
	}

	static Object[] today() {
		// Branch ids go as a list of strings, here only "1", and the start and end are both taken
		// at the moment of the call.
		ArrayList<String> branchIds = new ArrayList<String>();
		branchIds.add("1");
		return new Object[] { ReportParameter.INPUT_TBLBRANCH_BRANCHIDS, branchIds, ReportParameter.INPUT_REPORT_STARTDATETIME, new Date(),
				ReportParameter.INPUT_REPORT_ENDDATETIME, new Date() };
	}

	@Test
	public void stockCount() throws Exception {
		// ">10<", ">8<" and ">-2<" are the stock, counted and difference cells of the count line.
		contains(html(Report.ReportType.RPT_STOCKCOUNT, today()), "SC-R1-1", "R1 Widget", ">10<", ">8<", ">-2<");
	}

	@Test
	public void settlement() throws Exception {
		contains(html(Report.ReportType.RPT_SETTLEMENT, today()), "321.45", "R1 day close");
	}

	/** Today's settlement goes again, so that sales and voids of other tests today are not refused. */
	@org.junit.AfterClass
	public static void closeSettlement() throws Exception {
		// Only the settlement with this test's remarks is deleted; other settlements of the day
		// stay.
		Behind.transaction(context, (session, tag) -> session.createQuery("delete from TblSettlement where remarks = 'R1 day close'").executeUpdate());
	}

	/** The receipt PDF is as wide as the setting report.receiptwidth says (mm to points), 77 mm when it is empty. */
	@Test
	public void receiptWidth() throws Exception {
		// With the setting empty the page is 77 mm: 77 × 72 / 25.4 ≈ 218.3 points, expected as
		// 219. 58 mm gives ≈ 164.4, expected as 165. The finally block resets the setting so later
		// receipts get the default width.
		assertEquals(219, pdfWidth(), 0);
		setReceiptWidth("58");
		try {
			assertEquals(165, pdfWidth(), 0);
		} finally {
			setReceiptWidth("");
		}
	}

	static float pdfWidth() throws Exception {
		Path pdf = report(Report.ReportType.RPT_SALERECEIPT, Report.ReportOutput.pdf, ReportParameter.INPUT_TBLSALE_SALEID, saleId);
		// The page width is read from the first page of the PDF the sale receipt wrote.
		return new com.lowagie.text.pdf.PdfReader(pdf.toString()).getPageSize(1).getWidth();
	}

	static void setReceiptWidth(String mm) throws Exception {
		// The setting is written straight through HQL, then SettingsManager is refreshed so it
		// holds the new value before the next report runs.
		Behind.transaction(context, (session, tag) -> session.createQuery("update TblSetting set svalue = :v where skey = 'report.receiptwidth'")
				.setParameter("v", mm).executeUpdate());
		SettingsManager.getInstance(TestServer.TENANT).refresh();
	}
}
