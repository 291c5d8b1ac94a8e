/*
 * Runs every Read.Query against a database that holds linked rows, and checks paging, sorting, the
 * ledger and password handling on reads. readAll makes two sales, one of them pending collection
 * and then collected, then runs each query through the dispatcher. It collects failures as text
 * instead of stopping at the first one. ledger builds the read for one query.
 * everyQueryRunsOnMariaDb switches the tenant to a MySQL-driver database with DatabaseInit, runs
 * readAll there plus a stock-value check, and switches back to H2 in finally.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.DatabaseInit;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.action.Function.FunctionType;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.criteria.SortCriteria;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.action.filter.DateFilter;
import com.obtano.gazelle.shared.action.filter.IntegerFilter;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.action.filter.StringFilter;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.entity.n.NTblLedger;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import org.junit.Assume;
import org.junit.Test;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Searching and browsing through the dispatcher, and every Read.Query on H2 and on MariaDB. */
public class RecordsReadTest {
	/**
	 * Name of the catalog that the MariaDB test drops and then has DatabaseInit create from
	 * scratch on each run.
	 */
	static final String CATALOG = "gazellerecords1";

	/** Two sales (one of them with a collection) so that the joins have rows, then every query with paging on. */
	static List<String> readAll(RpcTest.Client client) throws Exception {
		GazelleContext c = client.context();
		RecordsFixture f = new RecordsFixture(client);
		// Two items with stock 10 and 5, so both sales below can draw on item a.
		TblItem a = f.item("10.00", "4.00", 10, 0), b = f.item("5.00", "2.00", 5, 0);
		// A sale of 10.00 + 5.00 = 15.00, paid in full by two methods, 10.00 and 5.00.
		Behind.create(c, f.sale(f.customer(1), new TblItem[] { a, b }, new int[] { 1, 1 }, f.method(1), "10.00", f.method(2), "5.00"), false);
		// Only built here: the Create is changed before it is sent.
		Create<TblSale> pending = f.sale(f.customer(1), new TblItem[] { a }, new int[] { 1 }, f.method(1), "4.00");
		// Not collected, with its single unit of a pending collection, so the 4.00 paid is a
		// deposit on a 10.00 sale.
		pending.getEntities().get(0).setCollected(false);
		for (TblSaleItem si : pending.getEntities().get(0).getTblSaleItems()) si.setPendingCollectionQuantity(1);
		// Read back with its items, because the collection needs the stored sale item id.
		TblSale sale = RecordsSaleTest.sale(f, Behind.create(c, pending, false).getData().get(0).getSaleId());
		// Collects the pending unit of the sale item; the 6.00 paid covers the rest of the 10.00
		// after the 4.00 deposit.
		Behind.create(c, RecordsCollectionSettlementTest.collection(c, sale, sale.getTblSaleItems().iterator().next().getSaleItemId() + ":1", f.method(1), "6.00"), true);

		List<String> failures = new ArrayList<String>();
		// Takes the enum's values at run time, so every query the enum lists is exercised.
		for (Read.Query query : Read.Query.values()) {
			try {
				// A null day makes ledger use today. The result is discarded: only a thrown
				// exception counts as a failure.
				client.execute(ledger(query, c, null));
			} catch (Exception e) {
				// Query name and exception text are kept, so the assertion message lists every
				// failing query at once.
				failures.add(query + ": " + e);
			}
		}
		return failures;
	}

	/** A native ledger query takes date and branch filters; the others are paged. */
	static Read<Serializable> ledger(Read.Query query, GazelleContext c, Date day) {
		// Starts from an empty AND filter; only native queries get filters added.
		Read<Serializable> read = new Read<Serializable>(query, new CompoundFilter(CompoundFilter.Qualifier.AND));
		// Native ledger queries are recognised by the "_N_" prefix of their enum name.
		if (query.name().startsWith("_N_")) {
			read.addFilter(new DateFilter<Read.Field>(Read.Field.DATETIME, DateFilter.Qualifier.DATE_EQUALSORBEFORE, day == null ? new Date() : day));
			read.addFilter(new IntegerFilter<Read.Field>(Read.Field.BRANCH_BRANCHID, IntegerFilter.Qualifier.EQUALS, c.getTblBranch().getBranchId()));
		} else {
			// Other queries are capped at 20 rows, so a large table does not slow the run.
			read.setMaxResults(20);
		}
		return read;
	}

	/**
	 * A list sorted newest first, paged one at a time with its total counted on the first page; a sale's payments in the
	 * ledger; staff passwords as the read post-processor leaves them.
	 */
	@Test
	public void browseSales() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		RecordsFixture f = new RecordsFixture(client);
		TblItem a = f.item("10.00", "4.00", 10, 0);
		TblSale first = Behind.create(c, f.sale(f.customer(1), new TblItem[] { a }, new int[] { 1 }, f.method(1), "10.00"), false).getData().get(0);
		TblSale second = Behind.create(c, f.sale(f.customer(1), new TblItem[] { a }, new int[] { 2 }, f.method(1), "20.00"), false).getData().get(0);

		Read<TblSale> page = new Read<TblSale>(Read.Query.SALE_CUSTOMER_BRANCH_COUNTRY_TERMINAL,
				new IntegerFilter<Read.Field>(Read.Field.SALE_SALEID, IntegerFilter.Qualifier.GREATER_OR_EQUAL, first.getSaleId()));
		// Newest first with one row per page: page one holds the second sale, and the total counts
		// both sales, giving 2.
		page.setSortCriteria(new SortCriteria(Read.Field.SALE_SALEID, SortCriteria.Direction.DESCENDING));
		page.setMaxResults(1);
		ReadResponse<TblSale> one = client.execute(page);
		assertEquals(2, one.getTotalRow());
		assertEquals(second.getSaleId(), one.getData().get(0).getSaleId());
		// Offset 1 gives the second page, which holds the older, first sale.
		page.setFirstResult(1);
		assertEquals(first.getSaleId(), client.execute(page).getData().get(0).getSaleId());

		// sorted on a field of the sale's items, a page holds as many sales as it asks for, each at its smallest quantity
		TblItem b = f.item("5.00", "2.00", 10, 0);
		TblSale third = Behind.create(c, f.sale(f.customer(1), new TblItem[] { a, b }, new int[] { 1, 2 }, f.method(1), "20.00"), false).getData().get(0);
		TblSale fourth = Behind.create(c, f.sale(f.customer(1), new TblItem[] { a }, new int[] { 3 }, f.method(1), "30.00"), false).getData().get(0);
		// The filter starts at the third sale, so the first two stay out. The third sale's
		// smallest quantity is 1 and the fourth's is 3, so the third comes first.
		Read<TblSale> byQuantity = new Read<TblSale>(Read.Query.SALE_SALEITEM_SALEPAYMENT,
				new IntegerFilter<Read.Field>(Read.Field.SALE_SALEID, IntegerFilter.Qualifier.GREATER_OR_EQUAL, third.getSaleId()));
		byQuantity.setSortCriteria(new SortCriteria(Read.Field.SALEITEM_QUANTITY, SortCriteria.Direction.ASCENDING));
		byQuantity.setMaxResults(2);
		List<TblSale> both = client.execute(byQuantity).getData();
		assertEquals(2, both.size());
		assertEquals(third.getSaleId(), both.get(0).getSaleId());
		assertEquals(fourth.getSaleId(), both.get(1).getSaleId());

		// The payments ledger up to today at the session's branch.
		Read<Serializable> payments = ledger(Read.Query._N_PAYMENTINOUT, c, new Date());
		List<String> references = new ArrayList<String>();
		for (Serializable row : client.execute(payments).getData()) references.add(((NTblLedger) row).getReference());
		// The ledger rows carry the sale's receipt number as their reference.
		assertTrue(references.contains(second.getReceiptNo()));

		// the post-processor clears staff passwords except in the __PASSWORD query, and only in what it returns
		Read<TblStaff> staff = new Read<TblStaff>(Read.Query.STAFF_, new StringFilter<Read.Field>(Read.Field.STAFF_USERNAME, StringFilter.Qualifier.EQUALS, "Admin"));
		// The seeded "Admin" staff row has its password cleared by the ordinary staff query.
		assertNull(client.execute(staff).getData().get(0).getPassword());
		staff.setQuery(Read.Query.STAFF_BRANCH_STAFFGROUP__PASSWORD);
		// The password query returns the stored hash of "admin" unchanged.
		assertEquals(ServerUtil.hashPassword("admin"), client.execute(staff).getData().get(0).getPassword());
	}

	@Test
	public void everyQueryRunsOnH2() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		List<String> failures = readAll(client);
		// The joined failures form the assertion message, so an H2 failure names each query that
		// threw.
		assertEquals(String.join("\n", failures), 0, failures.size());
	}

	@Test
	public void everyQueryRunsOnMariaDb() throws Exception {
		String url = System.getProperty("gazelle.test.mysql.url");
		// Without the system property the test is skipped, not failed.
		Assume.assumeNotNull(url);
		String user = System.getProperty("gazelle.test.mysql.user"), password = System.getProperty("gazelle.test.mysql.password");
		// Connects to the server without a database and drops the catalog, so DatabaseInit starts
		// from nothing.
		try (Connection c = DriverManager.getConnection(url + "/?user=" + user + "&password=" + password)) {
			c.createStatement().execute("DROP DATABASE IF EXISTS " + CATALOG);
		}
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		try {
			// After DatabaseInit the tenant's configuration must name the MySQL driver; the client
			// then logs in again and readAll runs against the new database.
			client.execute(new DatabaseInit(url, user, password, CATALOG, false));
			assertEquals("com.mysql.jdbc.Driver", HibernateContext.getConfiguration(TestServer.TENANT).getProperty("hibernate.connection.driver_class"));
			client.login();
			List<String> failures = readAll(client);
			assertEquals(String.join("\n", failures), 0, failures.size());

			// the stock value keeps the cents of the running cost: 3 bought at 4.50 are worth 13.50
			Function<BigDecimal> stock = new Function<BigDecimal>(FunctionType.CHECKVALUE, new ArrayList<Object>(Arrays.asList("STOCK", client.context().getTblBranch())));
			BigDecimal before = client.execute(stock).getResult();
			FuncsRecords records = new FuncsRecords(client.context());
			records.purchase(records.item("Maria Mug", "4.50", "9.00"), 3, "4.50", 1);
			// The difference must be 3 × 4.50 = 13.50; compareTo ignores scale, so 13.5 and 13.50
			// both pass.
			assertEquals(0, new BigDecimal("13.50").compareTo(client.execute(stock).getResult().subtract(before)));
		} finally {
			// Runs even when an assertion fails and switches the tenant back; the check after the
			// finally block confirms the H2 driver is in use again.
			client.execute(new DatabaseInit(null, null, null, null, true));
		}
		assertEquals("org.h2.Driver", HibernateContext.getConfiguration(TestServer.TENANT).getProperty("hibernate.connection.driver_class"));
	}
}
