/*
 * Drives the Database action's CSV import and update kinds through the RPC client as Admin and
 * reads the results back with HQL in separate transactions. Rows are built by helpers in the
 * importer's column order, each behind a header line. Writes allowed under the current entitlement
 * are checked field by field. Writes it forbids must fail with the expected localized message and
 * leave no rows behind. Shared records are created once per class, and the schema is reset at the
 * end.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.FileUtil;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Database.DatabaseOperation;
import com.obtano.gazelle.shared.action.Database.DatabaseOperationParameterType;
import com.obtano.gazelle.shared.entity.TblBrand;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.entity.TblSupplier;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.ResourceBundle;

import static com.obtano.gazelle.DbAdminDatabaseTest.hql;
import static com.obtano.gazelle.DbAdminDatabaseTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Database IMPORTCSV_ and UPDATECSV_ kinds from each source; what the licence's quotas refuse stays refused. */
public class DbAdminCsvTest {
	/**
	 * Import errors such as a bad line or an unknown brand use this bundle's texts.
	 */
	static final ResourceBundle DATABASE = ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.DatabaseMessages");
	/**
	 * Quota refusals are built from this bundle's texts.
	 */
	static final ResourceBundle VALIDATOR = ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.CRUDValidatorMessages");
	/**
	 * Set once in records() and shared by every test in the class.
	 */
	static RpcTest.Client client;
	static GazelleContext context;
	static File temp;

	@BeforeClass
	public static void records() throws Exception {
		client = new RpcTest.Client();
		context = client.login();
		// Uploads and file paths resolve against this folder, so test files are written here.
		temp = new File(SettingsManager.getInstance(context.getTenant()).getTemporaryDirectory());
		// Checking for the brand first keeps a second run on the same database from creating
		// duplicates.
		if (hql(context, "from TblBrand where name = 'CsvBrand'").isEmpty()) {
			// Behind creates with validators off, so these records exist even though the quota
			// refuses brand and supplier imports.
			Behind.create(context, new Create<TblBrand>(new TblBrand("CsvBrand", "")), false);
			Behind.create(context, new Create<TblSupplier>(new TblSupplier(context.getHqTblBranch().getTblCountry(), "CsvSupplier", 0.0, 0.0, 0.0, 0.0)), false);
		}
	}

	/** Customer imports drop the unique e-mail index (DISABLE_UNIQUE_CUSTOMER): the seeded schema comes back for the other tests. */
	@AfterClass
	public static void reset() throws Exception {
		run(client, DatabaseOperation.RESET, null, null);
	}

	/** An inactive customer row: email, membership no, salutation, first and last name, country, password, subscribe, group, points, ... account, active, taxable, www. */
	static String customer(String email, String first) {
		// Builds 27 comma-separated fields; active is the second to last, false, so the rows do
		// not count against a customer quota.
		return email + ",M-" + first + ",Mr," + first + ",Csv,United States,secret,true,General,12.5,IC1,5551234,5554321,Male,03 Feb 1990 00:00,Baker,10,Main Street,#01,Tower,12345,Springfield,State,7.25,false,true,false";
	}

	/** An item row: barcode, name, description, markup, price, brand, supplier, class, cost, qty sum, cost sum, service, supplier service, mass, volume, www, image, taxable, active, profit[, variations]. */
	static String item(String barcode, String name, boolean active, String variations) {
		// A plain item has 20 fields; a non-empty variations string starts with a comma and
		// appends the extra columns.
		return barcode + "," + name + ",Desc " + name + ",10,9.90,CsvBrand,CsvSupplier,All,4.50,0,0,false,false,1.5,2.5,false,,true," + active + ",true" + variations;
	}

	static void csv(DatabaseOperation operation, String... rows) throws Exception {
		// The first line is taken as a header; only the rows after it are imported.
		run(client, operation, DatabaseOperationParameterType.RAW, "header\n" + String.join("\n", rows));
	}

	static void refused(DatabaseOperation operation, String expected, String... rows) throws Exception {
		try {
			// fail throws an AssertionError, not a GazelleException, so an import that succeeds
			// escapes the catch and fails the test.
			csv(operation, rows);
			fail(operation + " imported");
		} catch (GazelleException e) {
			assertTrue(operation + ": " + e.getMessage(), e.getMessage().contains(expected));
		}
	}

	@Test
	public void importsFromEachSource() throws Exception {
		String body = "header\n" + customer("a@upload.csvtest", "Ann") + "\n" + customer("b@upload.csvtest", "Bob") + "\n";
		File plain = new File(temp, "csvtest-customers.csv"), zip = new File(temp, "csvtest-customers.zip");
		// Port 0 lets the system choose a free port; the handler serves any file in the temporary
		// folder named by the request path.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", exchange -> {
			byte[] bytes = Files.readAllBytes(new File(temp, exchange.getRequestURI().getPath().substring(1)).toPath());
			exchange.sendResponseHeaders(200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		http.start();
		String server = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
		try {
			// Seven passes: upload, file path and URL, each with the plain file and its zip, then
			// the text sent raw.
			String[][] sources = { { "UPLOAD", plain.getName() }, { "UPLOAD", zip.getName() }, { "FILEPATH", plain.getAbsolutePath() },
					{ "FILEPATH", zip.getAbsolutePath() }, { "URL", server + plain.getName() }, { "URL", server + zip.getName() }, { "RAW", null } };
			for (int i = 0; i < sources.length; i++) {
				String tag = "@s" + i + ".csvtest";
				String text = body.replace("@upload.csvtest", tag);
				FileUtils.writeStringToFile(plain, text, "UTF-8");
				// The file is rewritten and rezipped each pass, so every source carries that
				// pass's domain.
				FileUtil.zipFile(plain, zip);
				// For RAW the parameter is the CSV text itself; for the others it is a name, path
				// or URL.
				run(client, DatabaseOperation.IMPORTCSV_CUSTOMER, DatabaseOperationParameterType.valueOf(sources[i][0]), sources[i][1] == null ? text : sources[i][1]);
				assertEquals(sources[i][0] + " " + sources[i][1], 2, hql(context, "from TblCustomer where email like '%" + tag + "'").size());
			}
		} finally {
			http.stop(0);
		}
		try {
			run(client, DatabaseOperation.IMPORTCSV_CUSTOMER, DatabaseOperationParameterType.UPLOAD, "missing.csv");
			fail("imported a missing file");
		} catch (GazelleException e) {
			// Only the prefix is compared, so the message may go on to name the file.
			assertTrue(e.getMessage(), e.getMessage().startsWith(ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.ActionHandlerMessages").getString("fileDoesNotExist")));
		}
		// a file path, like an upload, names a file in the temporary folder
		File outside = new File("target/csvtest-outside.csv");
		FileUtils.writeStringToFile(outside, "header\n" + customer("o@outside.csvtest", "Olga"), "UTF-8");
		try {
			run(client, DatabaseOperation.IMPORTCSV_CUSTOMER, DatabaseOperationParameterType.FILEPATH, outside.getAbsolutePath());
			fail("imported a file outside the temporary folder");
		} catch (GazelleException e) {
			// The file exists and is readable, but the path lies outside the temporary folder, so
			// the parameter is refused as a whole.
			assertEquals(ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.ActionHandlerMessages").getString("invalidParameter"), e.getMessage());
		}
		assertTrue(hql(context, "from TblCustomer where email = 'o@outside.csvtest'").isEmpty());
	}

	@Test
	public void customerColumnsAndUpdateById() throws Exception {
		csv(DatabaseOperation.IMPORTCSV_CUSTOMER, customer("carl@map.csvtest", "Carl"), customer("dora@map.csvtest", "Dora"));
		TblCustomer carl = (TblCustomer) hql(context, "from TblCustomer where email = 'carl@map.csvtest'").get(0);
		assertEquals("M-Carl", carl.getMembershipNo());
		assertEquals("Mr", carl.getSalutation());
		assertEquals("Csv", carl.getLastName());
		// "Male" in the gender column is stored as "M".
		assertEquals("M", carl.getGender());
		// The column's "03 Feb 1990 00:00" keeps its date when read back.
		assertEquals("03 Feb 1990", new SimpleDateFormat("dd MMM yyyy").format(carl.getDateOfBirth()));
		assertEquals("5551234", carl.getHandPhone());
		assertEquals("Springfield", carl.getCity());
		assertEquals(0, new BigDecimal("12.5").compareTo(carl.getPoints()));
		assertEquals(0, new BigDecimal("7.25").compareTo(carl.getAccount()));
		assertFalse(carl.isActive());
		assertTrue(carl.isSubscribe());
		// The plain "secret" is not stored; the stored password is a 64-character value.
		assertEquals(64, carl.getPassword().length());

		// An update row starts with the id. replace swaps only the points column, "12.5" to "30".
		// The unknown id 999999 creates nothing.
		csv(DatabaseOperation.UPDATECSV_CUSTOMER, carl.getCustomerId() + "," + customer("carl@map.csvtest", "Carlos").replace("12.5", "30"), "999999," + customer("x@map.csvtest", "Nobody"));
		carl = (TblCustomer) hql(context, "from TblCustomer where email = 'carl@map.csvtest'").get(0);
		assertEquals("Carlos", carl.getFirstName());
		assertEquals(0, new BigDecimal("30").compareTo(carl.getPoints()));
		assertTrue(hql(context, "from TblCustomer where email = 'x@map.csvtest'").isEmpty());

		// a row short of columns stops the whole import with the line
		String shortRow = "eve@map.csvtest,M-Eve,Ms,Eve,Csv";
		// The refusal message carries the failing line after a line break. The valid first row is
		// not kept, so the whole import is all or nothing.
		refused(DatabaseOperation.IMPORTCSV_CUSTOMER, DATABASE.getString("importErrorLine") + "<br />" + shortRow, customer("fay@map.csvtest", "Fay"), shortRow);
		assertTrue(hql(context, "from TblCustomer where email = 'fay@map.csvtest'").isEmpty());
	}

	@Test
	public void itemColumnsVariationsAndUpdateById() throws Exception {
		// CSV-P has variations on Colour. CSV-R and CSV-B name CSV-P as parent with one value
		// each. All four are inactive so no item quota applies.
		csv(DatabaseOperation.IMPORTCSV_ITEM, item("CSV-1", "Plain", false, ""),
				item("CSV-P", "Shirt", false, ",true,Colour:Red;Colour:Blue,,"),
				item("CSV-R", "", false, ",false,,CSV-P,Colour:Red"), item("CSV-B", "", false, ",false,,CSV-P,Colour:Blue"));
		TblItem plain = (TblItem) hql(context, "from TblItem where barcode = 'CSV-1'").get(0);
		assertEquals("Desc Plain", plain.getDescription());
		assertEquals(0, new BigDecimal("9.90").compareTo(plain.getBaseSellingPrice()));
		assertEquals(0, new BigDecimal("4.50").compareTo(plain.getBaseCostPrice()));
		assertEquals(1.5, plain.getMass(), 0);
		assertFalse(plain.isActive());
		assertTrue(plain.isTrackProfit());
		// The brand and supplier columns resolve to an existing pair, and "All" to the class,
		// found by name.
		List<?> pair = hql(context, "select i.tblBrandTblSupplier.tblBrand.name, i.tblBrandTblSupplier.tblSupplier.name, i.tblClass.name from TblItem i where i.barcode = 'CSV-1'");
		assertEquals("[CsvBrand, CsvSupplier, All]", java.util.Arrays.toString((Object[]) pair.get(0)));
		assertEquals(1, hql(context, "from TblItem where barcode = 'CSV-P' and hasVariations = true").size());
		// A variation imported with an empty name takes the parent's name with the value in
		// brackets.
		assertEquals("Shirt (Red)", ((TblItem) hql(context, "from TblItem where barcode = 'CSV-R'").get(0)).getName());
		assertEquals(2, hql(context, "from TblItem where tblItem.barcode = 'CSV-P'").size());

		csv(DatabaseOperation.UPDATECSV_ITEM, plain.getItemId() + "," + item("CSV-1", "Plain Two", false, "").replace("9.90", "12.00"));
		plain = (TblItem) hql(context, "from TblItem where barcode = 'CSV-1'").get(0);
		assertEquals("Plain Two", plain.getName());
		assertEquals(0, new BigDecimal("12.00").compareTo(plain.getBaseSellingPrice()));

		// an active item counts against the licence's item quota
		refused(DatabaseOperation.IMPORTCSV_ITEM, VALIDATOR.getString("entitlementAllowsToHave") + "0", item("CSV-A", "Active", true, ""));
		assertTrue(hql(context, "from TblItem where barcode = 'CSV-A'").isEmpty());
	}

	@Test
	public void brandSupplierPairsByName() throws Exception {
		// A pair row names a brand and a supplier that already exist; "Generic" and "HQ" come from
		// the seed.
		csv(DatabaseOperation.IMPORTCSV_BRANDSUPPLIER, "CsvBrand,HQ", "Generic,CsvSupplier");
		assertEquals(1, hql(context, "from TblBrandTblSupplier where tblBrand.name = 'CsvBrand' and tblSupplier.name = 'HQ'").size());
		assertEquals(1, hql(context, "from TblBrandTblSupplier where tblBrand.name = 'Generic' and tblSupplier.name = 'CsvSupplier'").size());
		// An unknown brand name is refused with that name appended to the message.
		refused(DatabaseOperation.IMPORTCSV_BRANDSUPPLIER, DATABASE.getString("invalidBrand") + "NoSuchBrand", "NoSuchBrand,HQ");
	}

	@Test
	public void quotaAndLicenceRefusals() throws Exception {
		// Quota messages read "allows to have 0 " followed by the localized entity name.
		String quota = VALIDATOR.getString("entitlementAllowsToHave") + "0 ";
		String licence = ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.ActionHandlerMessages").getString("invalidEntitlementMsg");
		refused(DatabaseOperation.IMPORTCSV_CLASS, quota + VALIDATOR.getString("classes"), "CsvClass,All");
		refused(DatabaseOperation.IMPORTCSV_BRAND, quota + VALIDATOR.getString("brands"), "CsvBrand2");
		refused(DatabaseOperation.IMPORTCSV_SUPPLIER, quota + VALIDATOR.getString("suppliers"), "CsvSupplier2,Road 1,555,United States,N/A");
		// The update row below reuses the existing supplier's id and is still refused by the
		// supplier quota.
		int supplier = ((TblSupplier) hql(context, "from TblSupplier where name = 'CsvSupplier'").get(0)).getSupplierId();
		refused(DatabaseOperation.UPDATECSV_SUPPLIER, quota + VALIDATOR.getString("suppliers"), supplier + ",CsvSupplier3,Road 2,556,United States,N/A");
		refused(DatabaseOperation.IMPORTCSV_CUSTOMER_SIMPLE, quota + VALIDATOR.getString("customers"), "Gil,Csv,gil@simple.csvtest,0,0,555");
		// The simple item and stock kinds fail on the entitlement check itself, not on a quota.
		refused(DatabaseOperation.IMPORTCSV_ITEM_SIMPLE, licence, "CSV-S1,Simple,All,Generic,HQ,2.00,1.00,5");
		refused(DatabaseOperation.IMPORTCSV_ITEM_VAR_SIMPLE, licence, "CSV-S2,Simple,All,Generic,HQ,2.00,1.00,5,Size:L");
		csv(DatabaseOperation.IMPORTCSV_ITEM, item("CSV-ST", "Stocked", false, ""));
		refused(DatabaseOperation.IMPORTCSV_STOCK, licence, "CSV-ST,HQ,5,9.90,1");
		TblItem stocked = (TblItem) hql(context, "from TblItem where barcode = 'CSV-ST'").get(0);
		// A stock row with quantity 0 is created without validators, so there is a row for
		// UPDATECSV_STOCK to target.
		Behind.create(context, new Create<TblStock>(new TblStock(context.getHqTblBranch(), stocked, 0, BigDecimal.ONE, 0)), false);
		refused(DatabaseOperation.UPDATECSV_STOCK, licence, stocked.getItemId() + ",x,CSV-ST,HQ,5,9.90,1");
		assertTrue(hql(context, "from TblClass where name = 'CsvClass'").isEmpty());
		// After both stock refusals the quantity is still the 0 set above.
		assertEquals("[0]", hql(context, "select quantity from TblStock where tblItem.barcode = 'CSV-ST'").toString());
	}
}
