/*
 * Exercises collections of deposit sales and end-of-day settlements: each write is first sent
 * through the RPC client, where it must be refused, then performed through Behind. collection
 * builds a TblCollection and its payments as one Create with a nested payment create.
 * collectInTwoParts uses it to follow the sale totals, the collected flag, the cash running amount
 * and the customer account through two collections and a delete. settleTheDay opens the logged-in
 * terminal when needed, builds one actual collection per terminal and payment method from the
 * day's payments, and writes the terminal's header fields back at the end.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.action.filter.DateFilter;
import com.obtano.gazelle.shared.action.filter.ObjectFilter;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCollection;
import com.obtano.gazelle.shared.entity.TblCollectionPayment;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblSalePayment;
import com.obtano.gazelle.shared.entity.TblSettlement;
import com.obtano.gazelle.shared.entity.TblSettlementActualCollection;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import static com.obtano.gazelle.RecordsSaleTest.assertRefused;
import static com.obtano.gazelle.RecordsSaleTest.money;
import static org.junit.Assert.*;

/** Deferred collections and end-of-day settlement, behind the licence check. */
public class RecordsCollectionSettlementTest {
	/**
	 * Validator texts read straight from the bundle; assertFails compares them as prefixes.
	 */
	static final ResourceBundle VALIDATOR = ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.CRUDValidatorMessages");

	/**
	 * Runs the write through RecordsSaleTest.refusal, and the refusal text must start with
	 * message; the text itself is the assertion's failure message.
	 */
	static void assertFails(String message, RecordsSaleTest.Check write) throws Exception {
		String refusal = RecordsSaleTest.refusal(write);
		assertTrue(refusal, refusal.startsWith(message));
	}

	/**
	 * payments alternates method and amount string, e.g. (method 1, "10.00", method 2, "5.00")
	 * gives two payments and a collection payment amount of 15.00; an odd count throws on the
	 * missing last amount.
	 */
	static Create<TblCollection> collection(GazelleContext c, TblSale sale, String saleItemIds, Object... payments) {
		TblCollection collection = new TblCollection();
		collection.setTblSale(sale);
		collection.setTblTerminal(c.getTblTerminal());
		collection.setTblStaff(c.getTblStaff());
		collection.setDateTime(new Date());
		collection.setCsvCollectedSaleItemIds(saleItemIds);
		ArrayList<TblCollectionPayment> list = new ArrayList<TblCollectionPayment>();
		BigDecimal paid = BigDecimal.ZERO;
		for (int i = 0; i < payments.length; i += 2) {
			TblCollectionPayment p = new TblCollectionPayment();
			p.setTblCollection(collection);
			p.setTblPaymentMethod((TblPaymentMethod) payments[i]);
			p.setAmount(money((String) payments[i + 1]));
			p.setReference("");
			list.add(p);
			paid = paid.add(p.getAmount());
		}
		collection.setCollectionPaymentAmount(paid);
		collection.setTblCollectionPayments(new HashSet<TblCollectionPayment>(list));
		Create<TblCollection> create = new Create<TblCollection>(collection);
		// With no payments, no nested create is added and no payment rows are written.
		if (!list.isEmpty()) create.addCreate(new Create<TblCollectionPayment>(list));
		return create;
	}

	/**
	 * A sale on deposit collected in two parts (cash and card, then account): totals, collected flag, cash activity and the
	 * account balance follow; paying more than the receipt and updating a collection are refused; deleting the second
	 * collection undoes it.
	 */
	@Test
	public void collectInTwoParts() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		RecordsFixture f = new RecordsFixture(client);
		TblItem a = f.item("10.00", "4.00", 10, 0), b = f.item("5.00", "2.00", 5, 0);
		TblCustomer customer = f.customer("50.00", "0");
		// Two of a at 10.00 and one of b at 5.00 make a 25.00 receipt, with 5.00 paid up front by
		// method 1.
		Create<TblSale> deposit = f.sale(customer, new TblItem[] { a, b }, new int[] { 2, 1 }, f.method(1), "5.00");
		// Marked uncollected, with each line's full quantity pending, so the sale waits for the
		// collections below.
		deposit.getEntities().get(0).setCollected(false);
		for (TblSaleItem si : deposit.getEntities().get(0).getTblSaleItems()) si.setPendingCollectionQuantity(si.getQuantity());
		TblSale sale = RecordsSaleTest.sale(f, Behind.create(c, deposit, false).getData().get(0).getSaleId());
		String idA = null, idB = null;
		for (TblSaleItem si : sale.getTblSaleItems()) {
			// Collections name sale items as id:quantity; the 10.00 line is collected two at once
			// and the other line one.
			if (si.getUnitSell().compareTo(money("10")) == 0) idA = si.getSaleItemId() + ":2"; else idB = si.getSaleItemId() + ":1";
		}
		// The cash running amount before any collection, used as the baseline below.
		BigDecimal cash = f.lastCash().getRunningAmount();

		Create<TblCollection> first = collection(c, sale, idA, f.method(1), "10.00", f.method(2), "5.00");
		assertRefused(client, first);
		TblCollection collected = Behind.create(c, first, true).getData().get(0);
		// Only the 10.00 paid by method 1 moves the cash running amount; the 5.00 by method 2 does
		// not.
		assertEquals(0, cash.add(money("10.00")).compareTo(f.lastCash().getRunningAmount()));
		sale = RecordsSaleTest.sale(f, sale.getSaleId());
		// Still uncollected, because item b is pending.
		assertFalse(sale.isCollected());
		// 5.00 deposit plus 15.00 collected makes 20.00.
		assertEquals(0, money("20.00").compareTo(sale.getTotalPaymentAmount()));

		Create<TblCollection> tooMuch = collection(c, sale, idB, f.method(2), "6.00");
		// 6.00 more would bring payments to 26.00 against the 25.00 receipt.
		assertFails(VALIDATOR.getString("totalPaidAmountExceedsTotalReceipt"), () -> Behind.create(c, tooMuch, true));
		TblCollection second = Behind.create(c, collection(c, sale, idB, f.method(7), "5.00"), true).getData().get(0);
		sale = RecordsSaleTest.sale(f, sale.getSaleId());
		assertTrue(sale.isCollected());
		// The 5.00 paid by method 7 takes the customer's account from 50.00 to 45.00.
		assertEquals(0, money("45.00").compareTo(f.customer(customer.getCustomerId()).getAccount()));
		assertEquals(0, money("25.00").compareTo(sale.getTotalPaymentAmount()));

		TblCollection read = f.read(Read.Query.COLLECTION_BRANCH_COLLECTIONPAYMENT_COUNTRY_CUSTOMER_SALE_STAFF_TERMINAL, Read.Field.COLLECTION_COLLECTIONID, collected.getCollectionId());
		assertEquals(2, read.getTblCollectionPayments().size());
		Update<TblCollection> update = new Update<TblCollection>(read);
		assertRefused(client, update);
		// Through Behind the update still fails, with the validator's own message.
		assertFails(VALIDATOR.getString("notAllowedToUpdateCollection"), () -> Behind.update(c, update, true));

		Delete<TblCollection> delete = new Delete<TblCollection>(f.<TblCollection>read(Read.Query.COLLECTION_BRANCH_COLLECTIONPAYMENT_COUNTRY_CUSTOMER_SALE_STAFF_TERMINAL, Read.Field.COLLECTION_COLLECTIONID, second.getCollectionId()));
		assertRefused(client, delete);
		Behind.delete(c, delete, true);
		sale = RecordsSaleTest.sale(f, sale.getSaleId());
		// Deleting the second collection takes the sale back to uncollected, 20.00 paid and the
		// account back to 50.00.
		assertFalse(sale.isCollected());
		assertEquals(0, money("20.00").compareTo(sale.getTotalPaymentAmount()));
		assertEquals(0, money("50.00").compareTo(f.customer(customer.getCustomerId()).getAccount()));
	}

	/**
	 * A settlement of today for the branch, one actual collection per terminal and payment method as the day's sale and
	 * collection payments add up: it ties the cash end amount to the opened till, refuses a second settlement for that
	 * terminal and an update, and its delete reopens the till. The till is put back as it was afterwards.
	 */
	@Test
	public void settleTheDay() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		RecordsFixture f = new RecordsFixture(client);
		// The till as it stands before the test; its header fields are written back from this copy
		// in finally.
		TblTerminal till = f.read(Read.Query.TERMINAL_BRANCH, Read.Field.TERMINAL_TERMINALID, c.getTblTerminal().getTerminalId());
		Date today = new Date();
		com.obtano.gazelle.shared.action.System open = new com.obtano.gazelle.shared.action.System(com.obtano.gazelle.shared.action.System.SystemOperation.OPENTERMINAL);
		open.setParameter(new ArrayList<Object>(List.of(till, today, BigDecimal.ZERO, BigDecimal.ZERO)));
		// Opens the till only when it was never opened or already has an end amount; an open
		// session is reused as it is.
		if (till.getHeaderDateTime() == null || till.getHeaderEndAmount() != null) client.execute(open);
		try {
			TblItem a = f.item("10.00", "4.00", 10, 0);
			// A 20.00 sale paid 12.00 by method 1 and 8.00 by method 3 gives this terminal rows
			// for both methods today.
			Behind.create(c, f.sale(f.customer(1), new TblItem[] { a }, new int[] { 2 }, f.method(1), "12.00", f.method(3), "8.00"), false);

			TblBranch branch = f.read(Read.Query.BRANCH_COUNTRY_TERMINAL, Read.Field.BRANCH_BRANCHID, c.getTblBranch().getBranchId());
			TblSettlement settlement = new TblSettlement();
			settlement.setTblBranch(branch);
			settlement.setTblStaff(c.getTblStaff());
			settlement.setDateTime(today);
			settlement.setRemarks("");
			settlement.setAdjustmentAmount(BigDecimal.ZERO);
			settlement.setExceptionAmount(BigDecimal.ZERO);
			// what each terminal took today by each method, as the client adds it up for the form
			Map<List<Integer>, BigDecimal> taken = new LinkedHashMap<List<Integer>, BigDecimal>();
			// Payment-method entities by id, so each actual collection below can be given the
			// method object for its key.
			Map<Integer, TblPaymentMethod> methods = new java.util.HashMap<Integer, TblPaymentMethod>();
			CompoundFilter day = new CompoundFilter(CompoundFilter.Qualifier.AND);
			day.addFilter(new DateFilter<Read.Field>(Read.Field.SALE_DATETIME, DateFilter.Qualifier.DATE_EQUALS, today));
			day.addFilter(new ObjectFilter<Read.Field>(Read.Field.SALE_BRANCH, ObjectFilter.Qualifier.EQUALS, branch));
			for (TblSalePayment p : client.execute(new Read<TblSalePayment>(Read.Query.SALEPAYMENT_PAYMENTMETHOD_SALE_BRANCH_TERMINAL, day)).getData()) {
				// Keys are [terminal id, method id]; merge sums the amounts, e.g. two 12.00
				// method-1 payments on one terminal give 24.00.
				taken.merge(List.of(p.getTblSale().getTblTerminal().getTerminalId(), p.getTblPaymentMethod().getPaymentMethodId()), p.getAmount(), BigDecimal::add);
				methods.put(p.getTblPaymentMethod().getPaymentMethodId(), p.getTblPaymentMethod());
			}
			CompoundFilter collectionDay = new CompoundFilter(CompoundFilter.Qualifier.AND);
			collectionDay.addFilter(new DateFilter<Read.Field>(Read.Field.COLLECTION_DATETIME, DateFilter.Qualifier.DATE_EQUALS, today));
			collectionDay.addFilter(new ObjectFilter<Read.Field>(Read.Field.SALE_BRANCH, ObjectFilter.Qualifier.EQUALS, branch));
			for (TblCollectionPayment p : client.execute(new Read<TblCollectionPayment>(Read.Query.COLLECTIONPAYMENT_COLLECTION_PAYMENTMETHOD_SALE_BRANCH_TERMINAL, collectionDay)).getData()) {
				// Collection payments made today add into the same keys as the sale payments.
				taken.merge(List.of(p.getTblCollection().getTblTerminal().getTerminalId(), p.getTblPaymentMethod().getPaymentMethodId()), p.getAmount(), BigDecimal::add);
				methods.put(p.getTblPaymentMethod().getPaymentMethodId(), p.getTblPaymentMethod());
			}
			for (TblTerminal t : branch.getTblTerminals()) {
				// Each active terminal gets at least a zero method-1 row, even with no takings.
				if (t.isActive()) taken.putIfAbsent(List.of(t.getTerminalId(), 1), BigDecimal.ZERO);
			}
			// Makes sure a method-1 entity exists for those zero rows.
			methods.putIfAbsent(1, f.method(1));
			ArrayList<TblSettlementActualCollection> actual = new ArrayList<TblSettlementActualCollection>();
			BigDecimal amount = BigDecimal.ZERO;
			for (Map.Entry<List<Integer>, BigDecimal> e : taken.entrySet()) {
				TblSettlementActualCollection sac = new TblSettlementActualCollection();
				sac.setTblSettlement(settlement);
				sac.setTblTerminal(f.read(Read.Query.TERMINAL_BRANCH, Read.Field.TERMINAL_TERMINALID, e.getKey().get(0)));
				sac.setTblPaymentMethod(methods.get(e.getKey().get(1)));
				sac.setStartAmount(BigDecimal.ZERO);
				sac.setEndAmount(e.getValue());
				sac.setAdjustmentAmount(BigDecimal.ZERO);
				sac.setPettyCash(BigDecimal.ZERO);
				sac.setExceptionAmount(BigDecimal.ZERO);
				actual.add(sac);
				amount = amount.add(e.getValue());
			}
			// At least the till's method-1 and method-3 rows.
			assertTrue(actual.size() >= 2);
			settlement.setAmount(amount);
			settlement.setTblSettlementActualCollections(new HashSet<TblSettlementActualCollection>(actual));
			Create<TblSettlement> create = new Create<TblSettlement>(settlement);
			create.addCreate(new Create<TblSettlementActualCollection>(actual));
			assertRefused(client, create);
			TblSettlement settled = Behind.create(c, create, true).getData().get(0);
			// The till's method-1 total is expected to become its header end amount once the
			// settlement is created.
			BigDecimal cash = taken.get(List.of(till.getTerminalId(), 1));
			assertEquals(0, cash.compareTo(f.<TblTerminal>read(Read.Query.TERMINAL_BRANCH, Read.Field.TERMINAL_TERMINALID, till.getTerminalId()).getHeaderEndAmount()));

			// a second settlement of the day for a terminal that has one
			TblSettlement again = new TblSettlement();
			again.setTblBranch(branch);
			again.setTblStaff(c.getTblStaff());
			again.setDateTime(today);
			again.setAmount(amount);
			again.setAdjustmentAmount(BigDecimal.ZERO);
			again.setExceptionAmount(BigDecimal.ZERO);
			ArrayList<TblSettlementActualCollection> againActual = new ArrayList<TblSettlementActualCollection>();
			for (TblSettlementActualCollection sac : actual) {
				TblSettlementActualCollection copy = new TblSettlementActualCollection();
				copy.setTblSettlement(again);
				copy.setTblTerminal(f.read(Read.Query.TERMINAL_BRANCH, Read.Field.TERMINAL_TERMINALID, sac.getTblTerminal().getTerminalId()));
				copy.setTblPaymentMethod(sac.getTblPaymentMethod());
				copy.setStartAmount(BigDecimal.ZERO);
				copy.setEndAmount(sac.getEndAmount());
				copy.setAdjustmentAmount(BigDecimal.ZERO);
				copy.setPettyCash(BigDecimal.ZERO);
				copy.setExceptionAmount(BigDecimal.ZERO);
				againActual.add(copy);
			}
			again.setTblSettlementActualCollections(new HashSet<TblSettlementActualCollection>(againActual));
			Create<TblSettlement> second = new Create<TblSettlement>(again);
			second.addCreate(new Create<TblSettlementActualCollection>(againActual));
			// The first settlement set the terminal's end amount, so a second settlement of the
			// same terminals is refused as terminalNotOpen.
			assertFails(ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.CRUDMessages").getString("terminalNotOpen"), () -> Behind.create(c, second, true));

			TblSettlement read = f.read(Read.Query.SETTLEMENT_BRANCH_COUNTRY_PAYMENTMETHOD_SETTLEMENTACTUALCOLLECTION_STAFF_TERMINAL, Read.Field.SETTLEMENT_SETTLEMENTID, settled.getSettlementId());
			// Every actual collection was stored with the settlement.
			assertEquals(actual.size(), read.getTblSettlementActualCollections().size());
			Update<TblSettlement> update = new Update<TblSettlement>(read);
			assertRefused(client, update);
			assertFails(VALIDATOR.getString("updatingSettlementNotAllowed"), () -> Behind.update(c, update, true));
			Delete<TblSettlement> delete = new Delete<TblSettlement>(read);
			assertRefused(client, delete);
			Behind.delete(c, delete, true);
			// Deleting the settlement clears the end amount, which reopens the till.
			assertNull(f.<TblTerminal>read(Read.Query.TERMINAL_BRANCH, Read.Field.TERMINAL_TERMINALID, till.getTerminalId()).getHeaderEndAmount());
		} finally {
			// Writes back the header date and end amount read at the start, whatever the test did
			// to the till.
			Behind.transaction(c, (s, t) -> {
				TblTerminal t1 = (TblTerminal) s.get(TblTerminal.class, till.getTerminalId());
				t1.setHeaderDateTime(till.getHeaderDateTime());
				t1.setHeaderEndAmount(till.getHeaderEndAmount());
				return null;
			});
		}
	}
}
