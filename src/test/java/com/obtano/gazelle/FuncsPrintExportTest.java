package com.obtano.gazelle;

import au.com.bytecode.opencsv.CSVReader;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.obtano.gazelle.server.actionhandler.PrintHandler;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.Authenticate;
import com.obtano.gazelle.shared.action.Export;
import com.obtano.gazelle.shared.action.Print;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.ReadGazelleContext;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.action.filter.StringFilter;
import com.obtano.gazelle.shared.entity.*;
import com.obtano.gazelle.shared.response.PrintResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.system.GazelleEntitlement;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;
import org.xBaseJ.DBF;

import javax.imageio.ImageIO;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.*;

import static org.junit.Assert.*;

/** Barcode labels, vouchers and gift cards, and export to csv, xls and dbf, through the RPC dispatcher. */
public class FuncsPrintExportTest {
	static RpcTest.Client client;
	static GazelleContext context;
	static FuncsRecords records;

	@BeforeClass
	public static void setUp() throws Exception {
		client = new RpcTest.Client();
		client.login();
		context = client.context();
		records = new FuncsRecords(context);
	}

	static Print print(Print.PrintType type, Print.ParameterType parameterType, java.io.Serializable parameter, Integer secondary) {
		Print print = new Print(type, parameterType, parameter);
		print.setTblBranch(context.getTblBranch());
		print.setSecondaryParameter(secondary);
		return print;
	}

	/** The label page behind the barcode entitlement check: PrintHandler's own page and images. */
	static PrintResponse labels(List<TblItem> items, int mode) throws Exception {
		return new PrintHandler() {
			PrintResponse page() throws Exception {
				return getBarcodeForItems(items, context.getTblBranch(), context, mode);
			}
		}.page();
	}

	static File temporary(String url) {
		return new File(SettingsManager.getInstance(TestServer.TENANT).getTemporaryDirectory(), url.substring(url.lastIndexOf('/') + 1));
	}

	static String decode(String url) throws Exception {
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BufferedImageLuminanceSource(ImageIO.read(temporary(url)))))).getText();
	}

	/** From the top the barcode entitlement refuses; behind it, labels for items and for a sale's lines, both layouts, at the branch's price. */
	@Test
	public void barcodeLabels() throws Exception {
		TblItem first = records.item("Label Ladle", "2.00", "7.50");
		TblItem second = records.item("Label Lid", "1.00", "3.25");
		TblSale sale = records.sale(second, 2, "3.25", null, "Cash", "R" + System.nanoTime());
		String message = client.refusal(print(Print.PrintType.BARCODE, Print.ParameterType.ARRAYOFTBLITEM, new ArrayList<TblItem>(List.of(first, second)), Print.BARCODEMODE_FEED));
		assertTrue(message, message.startsWith("Your licence does not include barcode printing."));
		assertTrue(client.refusal(print(Print.PrintType.BARCODE, Print.ParameterType.ARRAYOFTBLSALE, new ArrayList<TblSale>(List.of(sale)), 1)).startsWith("Your licence"));

		for (int mode = 0; mode <= 1; mode++) {
			PrintResponse response = labels(List.of(first, second), mode);
			String page = Files.readString(temporary(response.getUrl()).toPath());
			assertTrue(page.contains(first.getBarcode() + "<br />Label Ladle") && page.contains("7.50") && page.contains("3.25"));
			assertEquals(2, response.getResult().size());
			assertEquals(first.getBarcode(), decode(response.getResult().get(first.getBarcode())));
		}
		// a sale's lines: one label per unit sold, one image per barcode
		ArrayList<TblItem> sold = new ArrayList<TblItem>();
		Behind.transaction(context, (session, tag) -> {
			for (TblSaleItem line : ((TblSale) session.load(TblSale.class, sale.getSaleId())).getTblSaleItems())
				for (int i = 0; i < Math.abs(line.getQuantity()); i++) sold.add(records.reload(line.getTblItem()));
			return null;
		});
		PrintResponse soldLabels = labels(sold, 1);
		assertEquals(2, Files.readString(temporary(soldLabels.getUrl()).toPath()).split("class='single'").length - 1);
		assertEquals(1, soldLabels.getResult().size());

		PrintResponse none = labels(new ArrayList<TblItem>(), 0);
		assertFalse(Files.readString(temporary(none.getUrl()).toPath()).contains("class='single'"));
	}

	/** The image for each barcode type of the setting reads back as the item's barcode (DataMatrix is drawn by barcode4j). */
	@Test
	public void barcodeEachType() throws Exception {
		TblItem item = records.item("Typed Tray", "2.00", "5.00");
		try {
			for (String type : List.of("CODE128", "CODE39", "QR", "DATAMATRIX", "UNKNOWN")) {
				records.setting("behaviour.barcodetype", type);
				String url = labels(List.of(item), 1).getResult().get(item.getBarcode());
				if (type.equals("DATAMATRIX")) {
					assertTrue(ImageIO.read(temporary(url)).getWidth() > 0);
				} else {
					assertEquals(type, item.getBarcode(), decode(url));
				}
			}
		} finally {
			records.setting("behaviour.barcodetype", "CODE128");
		}
	}

	/** A page of vouchers with their code and value, one per copy; a gift card page. */
	@Test
	public void voucherAndGiftCardPrint() throws Exception {
		String code = "PV" + System.nanoTime();
		TblVoucher voucher = records.voucher(code, "15.00", 3);
		client.context().getSessionProperties().setClientHostPageBaseURL("http://localhost:" + TestServer.port + "/");
		String page = FuncsRecords.fetch(client.execute(print(Print.PrintType.VOUCHER, Print.ParameterType.TBLVOUCHER, voucher, 3)).getUrl());
		assertEquals(3, page.split(code).length - 1);
		assertEquals(3, page.split("15.00").length - 1);
		java.net.http.HttpResponse<byte[]> image = java.net.http.HttpClient.newHttpClient().send(java.net.http.HttpRequest.newBuilder(
				java.net.URI.create(page.replaceAll("(?s).*?<img src=\"([^\"]+)\".*", "$1"))).build(), java.net.http.HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(200, image.statusCode());
		assertEquals("image/png", image.headers().firstValue("Content-Type").orElse(""));
		assertTrue(client.refusal(print(Print.PrintType.VOUCHER, Print.ParameterType.TBLVOUCHER, voucher, null)).length() > 0);

		TblGiftCard card = records.giftCard("PG" + System.nanoTime(), "20.00");
		assertEquals("", FuncsRecords.fetch(client.execute(print(Print.PrintType.GIFTCARD, Print.ParameterType.TBLGIFTCARD, card, null)).getUrl()));
	}

	static Export export(String lastName, Export.ExportOutput output, boolean zip) {
		CompoundFilter filter = new CompoundFilter(CompoundFilter.Qualifier.AND);
		filter.addFilter(new StringFilter<Read.Field>(Read.Field.CUSTOMER_LASTNAME, StringFilter.Qualifier.EQUALS, lastName));
		Export export = new Export(new Read<TblCustomer>(Read.Query.CUSTOMER_, filter), 0, zip, 0, 0);
		export.setAttributes(new ArrayList<Object>(List.of(Read.Field.CUSTOMER_FIRSTNAME, Read.Field.CUSTOMER_LASTNAME, Read.Field.CUSTOMER_ACCOUNT)));
		export.setExportOutput(output);
		return export;
	}

	/** The file's rows: header, then one row a record. */
	static List<List<String>> rows(Export.ExportOutput output, byte[] bytes) throws Exception {
		List<List<String>> rows = new ArrayList<List<String>>();
		switch (output) {
			case csv:
				for (String[] line : new CSVReader(new InputStreamReader(new ByteArrayInputStream(bytes))).readAll()) rows.add(List.of(line));
				break;
			case xls:
				HSSFSheet sheet = new HSSFWorkbook(new ByteArrayInputStream(bytes)).getSheetAt(0);
				for (int r = 0; r <= sheet.getLastRowNum(); r++) {
					List<String> row = new ArrayList<String>();
					sheet.getRow(r).forEach(cell -> row.add(cell.getCellType() == 0 ? String.format("%.2f", cell.getNumericCellValue()) : cell.getStringCellValue()));
					rows.add(row);
				}
				break;
			case dbf:
				File file = File.createTempFile("export", ".dbf");
				Files.write(file.toPath(), bytes);
				DBF dbf = new DBF(file.getPath());
				List<String> header = new ArrayList<String>();
				for (int f = 1; f <= dbf.getFieldCount(); f++) header.add(dbf.getField(f).getName());
				rows.add(header);
				for (int r = 0; r < dbf.getRecordCount(); r++) {
					dbf.read();
					List<String> row = new ArrayList<String>();
					for (int f = 1; f <= dbf.getFieldCount(); f++) row.add(dbf.getField(f).get().trim());
					rows.add(row);
				}
				dbf.close();
				break;
		}
		return rows;
	}

	/** Customers exported from HQ to csv; from a non-HQ branch the export is refused. */
	@Test
	public void exportFromHq() throws Exception {
		String lastName = "Export" + System.nanoTime();
		records.customer("Dee", "1.50", "0", lastName);
		records.customer("Eve", "2.00", "0", lastName);
		String url = client.execute(export(lastName, Export.ExportOutput.csv, false)).getUrl();
		assertEquals(List.of(List.of("{FirstName}", "{LastName}", "{Account}"), List.of("Dee", lastName, "1.50"), List.of("Eve", lastName, "2.00")),
				rows(Export.ExportOutput.csv, FuncsRecords.download(url, false)));
		assertEquals("There are no entries to export.", client.refusal(export("NoSuchName", Export.ExportOutput.csv, false)));
		// a range from start to end holds only its own rows
		records.customer("Fox", "2.50", "0", lastName);
		Export range = export(lastName, Export.ExportOutput.csv, false);
		range.setStart(1);
		range.setEnd(2);
		assertEquals(List.of(List.of("{FirstName}", "{LastName}", "{Account}"), List.of("Eve", lastName, "2.00")),
				rows(Export.ExportOutput.csv, FuncsRecords.download(client.execute(range).getUrl(), false)));

		RpcTest.Client branch = new RpcTest.Client();
		ReadGazelleContext start = new ReadGazelleContext();
		start.setStart(true);
		start.setClientDate(new Date());
		branch.execute(start);
		TblBranch www = Behind.transaction(context, (session, tag) -> {
			TblBranch loaded = (TblBranch) session.createQuery("from TblBranch where code = 'WWW'").uniqueResult();
			org.hibernate.Hibernate.initialize(loaded.getTblTerminals());
			org.hibernate.Hibernate.initialize(loaded.getTblCountry());
			return loaded;
		});
		branch.execute(new Authenticate("Admin", ServerUtil.hashPassword("admin"), www, www.getTblTerminals().iterator().next(), new HashMap<String, String>()));
		assertEquals("This function is only available at HQ.", branch.refusal(export(lastName, Export.ExportOutput.csv, false)));
	}

	/** Each format, zipped and not, reads back as the records' fields under the mapped column names (dbf names cut to 8, upper case). */
	@Test
	public void exportEachFormat() throws Exception {
		String lastName = "Format" + System.nanoTime();
		records.customer("Fay", "3.25", "0", lastName);
		records.customer("Gus", "4.75", "0", lastName);
		for (Export.ExportOutput output : Export.ExportOutput.values()) {
			for (boolean zip : new boolean[] { false, true }) {
				String url = client.execute(export(lastName, output, zip)).getUrl();
				assertTrue(url, url.endsWith(zip ? ".zip" : "." + output));
				List<List<String>> rows = rows(output, FuncsRecords.download(url, zip));
				List<String> header = output == Export.ExportOutput.dbf ? List.of("FIRSTNAM", "LASTNAME", "ACCOUNT") : List.of("{FirstName}", "{LastName}", "{Account}");
				assertEquals(output + " " + zip, List.of(header, List.of("Fay", lastName, "3.25"), List.of("Gus", lastName, "4.75")), rows);
			}
		}
	}

	/** Export's licence check refuses only a "Gazelle Lite" entitlement; none installed (no name) is not Lite. */
	@Test
	public void liteEntitlementOnly() {
		GazelleEntitlement entitlement = new GazelleEntitlement();
		assertFalse(entitlement.isLite());
		entitlement.setName("gazelle lite");
		assertTrue(entitlement.isLite());
	}
}
