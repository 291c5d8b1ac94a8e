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

/** J9 deferred collections and J10 end-of-day settlement, behind the licence check. */
public class RecordsCollectionSettlementTest {
	static final ResourceBundle VALIDATOR = ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.CRUDValidatorMessages");

	static void assertFails(String message, RecordsBehind.Write write) throws Exception {
		try {
			write.run();
			fail("expected: " + message);
		} catch (GazelleException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(message));
		}
	}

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
		if (!list.isEmpty()) create.addCreate(new Create<TblCollectionPayment>(list));
		return create;
	}

	@Test
	public void collectInTwoParts() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		RecordsFixture f = new RecordsFixture(client);
		TblItem a = f.item("10.00", "4.00", 10, 0), b = f.item("5.00", "2.00", 5, 0);
		Create<TblSale> deposit = f.sale(f.customer(1), new TblItem[] { a, b }, new int[] { 2, 1 }, f.method(1), "5.00");
		deposit.getEntities().get(0).setCollected(false);
		for (TblSaleItem si : deposit.getEntities().get(0).getTblSaleItems()) si.setPendingCollectionQuantity(si.getQuantity());
		TblSale sale = RecordsSaleTest.sale(f, RecordsBehind.create(c, deposit, false).getData().get(0).getSaleId());
		String idA = null, idB = null;
		for (TblSaleItem si : sale.getTblSaleItems()) {
			if (si.getUnitSell().compareTo(money("10")) == 0) idA = si.getSaleItemId() + ":2"; else idB = si.getSaleItemId() + ":1";
		}
		BigDecimal cash = f.lastCash().getRunningAmount();

		Create<TblCollection> first = collection(c, sale, idA, f.method(1), "10.00", f.method(2), "5.00");
		assertRefused(client, first);
		TblCollection collected = RecordsBehind.create(c, first, true).getData().get(0);
		assertEquals(0, cash.add(money("10.00")).compareTo(f.lastCash().getRunningAmount()));
		sale = RecordsSaleTest.sale(f, sale.getSaleId());
		assertFalse(sale.isCollected());
		assertEquals(0, money("20.00").compareTo(sale.getTotalPaymentAmount()));

		Create<TblCollection> tooMuch = collection(c, sale, idB, f.method(2), "6.00");
		assertFails(VALIDATOR.getString("totalPaidAmountExceedsTotalReceipt"), () -> RecordsBehind.create(c, tooMuch, true));
		TblCollection second = RecordsBehind.create(c, collection(c, sale, idB, f.method(2), "5.00"), true).getData().get(0);
		sale = RecordsSaleTest.sale(f, sale.getSaleId());
		assertTrue(sale.isCollected());
		assertEquals(0, money("25.00").compareTo(sale.getTotalPaymentAmount()));

		TblCollection read = f.read(Read.Query.COLLECTION_BRANCH_COLLECTIONPAYMENT_COUNTRY_CUSTOMER_SALE_STAFF_TERMINAL, Read.Field.COLLECTION_COLLECTIONID, collected.getCollectionId());
		assertEquals(2, read.getTblCollectionPayments().size());
		Update<TblCollection> update = new Update<TblCollection>(read);
		assertRefused(client, update);
		assertFails(VALIDATOR.getString("notAllowedToUpdateCollection"), () -> RecordsBehind.update(c, update, true));

		Delete<TblCollection> delete = new Delete<TblCollection>(f.<TblCollection>read(Read.Query.COLLECTION_BRANCH_COLLECTIONPAYMENT_COUNTRY_CUSTOMER_SALE_STAFF_TERMINAL, Read.Field.COLLECTION_COLLECTIONID, second.getCollectionId()));
		assertRefused(client, delete);
		RecordsBehind.delete(c, delete, true);
		sale = RecordsSaleTest.sale(f, sale.getSaleId());
		assertFalse(sale.isCollected());
		assertEquals(0, money("20.00").compareTo(sale.getTotalPaymentAmount()));
	}
}
