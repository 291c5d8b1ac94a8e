/*
 * Covers purchasing behind the licence check: posting purchases into HQ stock and running cost
 * sums, purchases tied to supplier orders, supplier payments against a purchase's unpaid amount, a
 * purchase line with no item, and a purchase that re-costs the sale item its order came from. The
 * purchase helper builds a purchase at HQ with one purchase line as its child action; tests may
 * change that line before the create, and other test classes reuse the helper. Results are read
 * back with HQL, and decimal results are compared with compareTo so that scale does not matter.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblOrder;
import com.obtano.gazelle.shared.entity.TblPayment;
import com.obtano.gazelle.shared.entity.TblPaymentItem;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblPurchaseOrder;
import com.obtano.gazelle.shared.entity.TblPurchaseItem;
import com.obtano.gazelle.shared.entity.TblSupplier;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;

/** Purchasing. */
public class RecordsTwoPurchaseTest {

	/**
	 * Returns the action unsent; amount is unit cost times quantity, e.g. "2.00" and 10 give
	 * 20.00, and it is passed as two of the purchase's amounts.
	 */
	static Create<TblPurchase> purchase(GazelleContext c, TblSupplier supplier, String invoice, TblItem item, int quantity, String unitCost) {
		BigDecimal amount = new BigDecimal(unitCost).multiply(new BigDecimal(quantity));
		TblPurchase purchase = new TblPurchase(c.getTblStaff(), supplier, c.getHqTblBranch(), invoice, new Date(), amount, BigDecimal.ZERO, true,
				amount, BigDecimal.ZERO, BigDecimal.ZERO, 1);
		Create<TblPurchase> create = new Create<TblPurchase>(purchase);
		// The line is a child create of the purchase, so both are written together.
		create.addCreate(new Create<TblPurchaseItem>(new TblPurchaseItem(purchase, item, new BigDecimal(unitCost), quantity, BigDecimal.ZERO)));
		return create;
	}

	@Test
	public void postedPurchaseMovesStockAndCost() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		TblSupplier supplier = RecordsTwo.load(c, TblSupplier.class, 4);
		TblItem item = RecordsTwo.item(c, "R2-PURCHASE-1");
		RecordsTwo.refused(client, purchase(c, supplier, "R2-INV-0", item, 1, "1"));

		// Two purchases of 10 units each, at 2.00 and then at 4.00, so HQ stock reaches 20.
		Behind.create(c, purchase(c, supplier, "R2-INV-1", item, 10, "2.00"), false);
		Behind.create(c, purchase(c, supplier, "R2-INV-2", item, 10, "4.00"), false);
		TblItem stored = RecordsTwo.load(c, TblItem.class, item.getItemId());
		assertEquals(20, RecordsTwo.stock(c, item, c.getHqTblBranch().getBranchId()));
		assertEquals("20", stored.getRunningQtySum());
		// The running cost sum is 10 × 2.00 + 10 × 4.00 = 60.
		assertEquals(0, new BigDecimal("60").compareTo(new BigDecimal(stored.getRunningUnitCostSum())));
	}

	@Test
	public void orderPurchaseOrderAndSupplierPayment() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		TblSupplier supplier = RecordsTwo.load(c, TblSupplier.class, 4);
		TblItem item = RecordsTwo.item(c, "R2-ORDER-1");
		TblOrder order = new TblOrder(c.getTblStaff(), supplier, c.getHqTblBranch(), item, new Date(), "R2-ORDER", 5, 5, true, false);
		RecordsTwo.refused(client, new Create<TblOrder>(order));
		order = Behind.create(c, new Create<TblOrder>(order), true).getData().get(0);
		TblPurchaseOrder po = new TblPurchaseOrder(c.getTblStaff(), supplier, c.getHqTblBranch(), "-AUTO-", new Date(), false);
		po = Behind.create(c, new Create<TblPurchaseOrder>(po), false).getData().get(0);
		assertNotEquals("-AUTO-", po.getPoNo());

		Create<TblPurchase> create = purchase(c, supplier, "R2-INV-3", item, 3, "5.00");
		((TblPurchaseItem) ((Create<?>) create.getAdditionalActions().get(0)).getEntities().get(0)).setTblOrder(order);
		TblPurchase purchase = Behind.create(c, create, false).getData().get(0);
		// The order for 5 was met by 3 purchased units, leaving 2 pending.
		assertEquals(2, RecordsTwo.one(c, "select pendingQuantity from TblOrder where orderId = ?", order.getOrderId()));
		assertEquals(3, RecordsTwo.stock(c, item, c.getHqTblBranch().getBranchId()));

		// a supplier payment settles part of the purchase's unpaid amount; paying more than is unpaid is refused
		assertEquals(0, new BigDecimal("10").compareTo(pay(c, supplier, purchase, "5")));
		String overpaid = RecordsTwo.message("CRUDMessages", "paidAmountMoreThanPurchaseAmount");
		try {
			pay(c, supplier, purchase, "11");
			fail("overpaid");
		} catch (GazelleException e) {
			assertEquals(overpaid, e.getMessage());
		}
		// The refused payment of 11 left the unpaid amount at 10.
		assertEquals(0, new BigDecimal("10").compareTo((BigDecimal) RecordsTwo.one(c, "select unpaidAmount from TblPurchase where purchaseId = ?", purchase.getPurchaseId())));
	}

	/**
	 * Posts a cash payment to the supplier with one payment line for the purchase, then reads the
	 * purchase's unpaid amount afresh from the database.
	 */
	static BigDecimal pay(GazelleContext c, TblSupplier supplier, TblPurchase purchase, String amount) throws Exception {
		TblPayment payment = new TblPayment(c.getTblStaff(), supplier, c.getHqTblBranch(), "Cash", "R2", new Date(), BigDecimal.ZERO, new BigDecimal(amount));
		payment.setLocalAmount(new BigDecimal(amount));
		Create<TblPayment> create = new Create<TblPayment>(payment);
		create.addCreate(new Create<TblPaymentItem>(new TblPaymentItem(purchase, payment, new BigDecimal(amount))));
		Behind.create(c, create, false);
		return (BigDecimal) RecordsTwo.one(c, "select unpaidAmount from TblPurchase where purchaseId = ?", purchase.getPurchaseId());
	}

	@Test
	public void purchaseItemWithNoItemIsRefused() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		TblSupplier supplier = RecordsTwo.load(c, TblSupplier.class, 4);
		// Only the refusal matters here, with validation off; its message is not checked.
		RecordsTwo.refusal(c, purchase(c, supplier, "R2-INV-4", null, 1, "1"), false);
		// No purchase with that invoice remains, so the refused create wrote nothing.
		assertEquals(0L, RecordsTwo.one(c, "select count(*) from TblPurchase where invoiceNo = 'R2-INV-4'"));
	}

	@Test
	public void purchaseForASaleItemsOrderReCostsTheSaleItem() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		TblSupplier supplier = RecordsTwo.load(c, TblSupplier.class, 4);
		TblItem item = RecordsTwo.item(c, "R2-RECOST-1");
		TblItem tracked = RecordsTwo.load(c, TblItem.class, item.getItemId());
		// Profit tracking is switched on and saved before the sale is made.
		tracked.setTrackProfit(true);
		Behind.update(c, new com.obtano.gazelle.shared.action.Update<TblItem>(tracked), false);
		// A sale to seeded customer 1 at HQ from the client's own terminal and staff.
		TblSale sale = new TblSale(c.getTblTerminal(), c.getTblStaff(), RecordsTwo.load(c, TblCustomer.class, 1), c.getHqTblBranch(), new Date(), new Date(), "",
				false, "R2-S-1", BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.TEN, BigDecimal.ZERO, false, false, BigDecimal.ZERO, 1, BigDecimal.ZERO);
		Create<TblSale> createSale = new Create<TblSale>(sale);
		TblSaleItem saleItem = new TblSaleItem(sale, item, "R2 recost", 1, BigDecimal.TEN, 1, BigDecimal.ZERO);
		createSale.addCreate(new Create<TblSaleItem>(saleItem));
		Behind.create(c, createSale, false);
		// An order for one unit, raised for the sale line sold at 10.
		TblOrder order = new TblOrder(c.getTblStaff(), supplier, c.getHqTblBranch(), item, new Date(), "R2-ORDER-S", 1, 1, true, false);
		order.setTblSaleItem(saleItem);
		order = Behind.create(c, new Create<TblOrder>(order), true).getData().get(0);

		Create<TblPurchase> create = purchase(c, supplier, "R2-INV-5", item, 1, "7.00");
		((TblPurchaseItem) ((Create<?>) create.getAdditionalActions().get(0)).getEntities().get(0)).setTblOrder(order);
		Behind.create(c, create, false);
		// Purchasing that unit at 7.00 for the order sets the sale line's unit cost to 7.
		assertEquals(0, new BigDecimal("7").compareTo((BigDecimal) RecordsTwo.one(c, "select unitCost from TblSaleItem where saleItemId = ?", saleItem.getSaleItemId())));
	}
}
