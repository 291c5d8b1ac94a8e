/*
 * Calls the Function actions of the RPC dispatcher for point-of-sale look-ups, value checks, price
 * and cost calculations, stock and sale-cost repair, item removal and the stock-flow report. Each
 * test creates its own records through the FuncsRecords helper on the shared logged-in context.
 * Totals that other tests may also change are compared as a difference between a reading taken
 * before and one taken after. The call helper passes positional arguments to the dispatcher, and
 * refusal turns an expected failure into its message so that it can be compared. Amounts are
 * compared by numeric value rather than by their text.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.server.actionhandler.DeleteHandler;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.action.Function.FunctionType;
import com.obtano.gazelle.shared.entity.*;
import com.obtano.gazelle.shared.system.GazelleContext;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.*;

/** The POS look-ups, stock and cost repair, item removal and the stock-flow report, through the RPC dispatcher. */
public class FuncsFunctionTest {
	/**
	 * The client, context and record helper are shared by all the tests and set once in setUp().
	 */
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

	/**
	 * Packs the arguments into a list for the Function action. The result is cast to whatever type
	 * the caller assigns it to, so a wrong target type only fails at that assignment.
	 */
	static <T extends Serializable> T call(FunctionType type, Object... arguments) throws Exception {
		return client.execute(new Function<T>(type, new ArrayList<Object>(Arrays.asList(arguments)))).getResult();
	}

	/**
	 * Returns the message of whatever exception the call throws. A call that succeeds fails the
	 * test with an AssertionError instead.
	 */
	static String refusal(FunctionType type, Object... arguments) {
		try {
			call(type, arguments);
		} catch (Exception e) {
			return e.getMessage();
		}
		throw new AssertionError(type + " was not refused");
	}

	/**
	 * compareTo ignores scale, so "50" matches a result of 50.00. Both sides go through toString,
	 * which allows results that are not already BigDecimal.
	 */
	static void assertAmount(String expected, Object actual) {
		assertEquals(0, new BigDecimal(expected).compareTo(new BigDecimal(actual.toString())));
	}

	/**
	 * Gives the change in a running total. For example, a before value of 120 and an after value
	 * of 170 give 50.
	 */
	static BigDecimal delta(BigDecimal after, BigDecimal before) {
		return after.subtract(before);
	}

	/** The day's sale and cash, a customer's total, offline receipts, the last cash activity, settlements and the branch tax. */
	@Test
	public void posLookUps() throws Exception {
		Date today = new Date();
		BigDecimal daySale = call(FunctionType.DAYSALE, context.getTblBranch(), today);
		BigDecimal dayCash = call(FunctionType.DAYPAYMENT, context.getTblTerminal(), today);
		int offline = (Integer) call(FunctionType.OFFLINESALE);

		TblItem item = records.item("Look-up Lamp", "4.00", "10.00");
		TblCustomer customer = records.customer("Bea", "0", "0");
		// Two sales of 3 × 10.00 paid in cash and 2 × 10.00 paid by card give a day sale of 50.
		// Only the 30 paid in cash shows up in the day's payments.
		records.sale(item, 3, "10.00", customer, "Cash", "R" + System.nanoTime());
		records.sale(item, 2, "10.00", customer, "Visa", "X" + System.nanoTime());

		assertAmount("50", delta(call(FunctionType.DAYSALE, context.getTblBranch(), today), daySale));
		assertAmount("30", delta(call(FunctionType.DAYPAYMENT, context.getTblTerminal(), today), dayCash));
		// Of the two new sales, only one is expected to add to the offline-sale count.
		assertEquals(offline + 1, (int) (Integer) call(FunctionType.OFFLINESALE));
		assertAmount("50", call(FunctionType.CUSTOMERTOTALSALE, customer.getCustomerId()));

		// The second cash activity, with an end amount of 110.00, is the latest, so
		// LASTCASHACTIVITY must return 110.
		records.cashActivity("12.00", "112.00");
		records.cashActivity("-2.00", "110.00");
		assertAmount("110", call(FunctionType.LASTCASHACTIVITY, context.getTblTerminal(), context.getTblBranch()));

		TblSettlement settlement = records.settlement("75.00");
		// A null date asks for the latest settlement of the branch. A given date must return the
		// settlement made at that time.
		TblSettlement latest = call(FunctionType.SETTLEMENTFORDATE, null, context.getTblBranch());
		assertEquals(settlement.getDateTime().getTime(), latest.getDateTime().getTime());
		assertAmount("75", latest.getTblSettlementActualCollections().iterator().next().getEndAmount());
		TblSettlement onDate = call(FunctionType.SETTLEMENTFORDATE, settlement.getDateTime(), context.getTblBranch());
		assertEquals(settlement.getSettlementId(), onDate.getSettlementId());
		new RpcTest.Client().login(); // the settling staff's password is untouched
		// today's settlement goes again, so that sales and voids of other tests today are not refused
		Behind.delete(context, new Delete<TblSettlement>(onDate), true);

		// The tax comes back as a Double, which is compared exactly against the branch's own tax
		// percent.
		assertEquals(context.getTblBranch().getTaxPercent(), (Double) call(FunctionType.CALCULATETAX, today, context.getTblBranch()), 0);
		// Leaving out the date must be refused with some message.
		assertTrue(refusal(FunctionType.DAYSALE, context.getTblBranch()).length() > 0);
	}

	/** CHECKVALUE: each kind for one target and as the HQ total, and the code's checks on the target. */
	@Test
	public void checkValueEachKind() throws Exception {
		// These totals, taken with no target, are the baselines for the differences checked below.
		BigDecimal cards = call(FunctionType.CHECKVALUE, "GIFTCARD", null);
		BigDecimal vouchers = call(FunctionType.CHECKVALUE, "VOUCHER", null);
		BigDecimal accounts = call(FunctionType.CHECKVALUE, "CUSTOMERACCOUNT", null);
		BigDecimal points = call(FunctionType.CHECKVALUE, "CUSTOMERPOINTS", null);
		BigDecimal stock = call(FunctionType.CHECKVALUE, "STOCK", context.getTblBranch());

		String serial = "GC" + System.nanoTime();
		records.giftCard(serial, "25.00");
		// Two records under the same serial number add up to 25.00 + 5.00 = 30 for that card.
		records.giftCard(serial, "5.00");
		String code = "V" + System.nanoTime();
		// A single voucher code is worth 10. The total over all vouchers grows by 30, matching
		// 10.00 × 3 from this call.
		records.voucher(code, "10.00", 3);
		TblCustomer customer = records.customer("Cal", "12.50", "30");
		TblItem item = records.item("Valued Vase", "4.00", "9.00");
		// Ten units bought at 4.00 each raise the branch stock value by 10 × 4.00 = 40.
		records.purchase(item, 10, "4.00", 1);

		assertAmount("30", call(FunctionType.CHECKVALUE, "GIFTCARD", serial));
		assertAmount("30", delta(call(FunctionType.CHECKVALUE, "GIFTCARD", null), cards));
		assertAmount("10", call(FunctionType.CHECKVALUE, "VOUCHER", code));
		assertAmount("30", delta(call(FunctionType.CHECKVALUE, "VOUCHER", null), vouchers));
		assertAmount("12.50", call(FunctionType.CHECKVALUE, "CUSTOMERACCOUNT", customer));
		assertAmount("12.50", delta(call(FunctionType.CHECKVALUE, "CUSTOMERACCOUNT", null), accounts));
		assertAmount("30", call(FunctionType.CHECKVALUE, "CUSTOMERPOINTS", customer));
		assertAmount("30", delta(call(FunctionType.CHECKVALUE, "CUSTOMERPOINTS", null), points));
		assertAmount("40", delta(call(FunctionType.CHECKVALUE, "STOCK", context.getTblBranch()), stock));

		try { // an untracked kind gives no value for a target; each kind follows its own setting
			// The finally block turns tracking back on, so later checks and tests still see
			// customer account values.
			records.setting("behaviour.trackcustomeraccountvalue", "false");
			assertNull(call(FunctionType.CHECKVALUE, "CUSTOMERACCOUNT", customer));
			assertAmount("30", call(FunctionType.CHECKVALUE, "CUSTOMERPOINTS", customer));
		} finally {
			records.setting("behaviour.trackcustomeraccountvalue", "true");
		}
		// An unknown gift card gives 0, while an unknown voucher is refused.
		assertAmount("0", call(FunctionType.CHECKVALUE, "GIFTCARD", "NO-SUCH-CARD"));
		assertEquals("The serial number must be text.", refusal(FunctionType.CHECKVALUE, "GIFTCARD", 42));
		assertEquals("Invalid voucher.", refusal(FunctionType.CHECKVALUE, "VOUCHER", "NO-SUCH-VOUCHER"));
		assertEquals("The parameter must be a customer.", refusal(FunctionType.CHECKVALUE, "CUSTOMERPOINTS", "Cal"));
		assertEquals("Invalid type.", refusal(FunctionType.CHECKVALUE, "COUPON", null));
	}

	/** MINIMUMSELLINGPRICE: cost plus the item's, brand-supplier's and branch's markups, with the item's tax taken out when asked. */
	@Test
	public void minimumSellingPriceWithAndWithoutTax() throws Exception {
		// With a cost of 10.00, a 12.50 minimum price is expected with tax. With the 10 percent
		// tax code taken out, 12.50 / 1.10 ≈ 11.36.
		TblItem item = records.item("Marked Mug", "10.00", "20.00", 25, records.taxCode("Ten", 10));
		assertAmount("12.50", call(FunctionType.MINIMUMSELLINGPRICE, item, context.getTblBranch(), true));
		assertAmount("11.36", call(FunctionType.MINIMUMSELLINGPRICE, item, context.getTblBranch(), false));
	}

	/** Stock quantities and sale unit costs set wrong are put back from the purchases, sales, transfers and orders. */
	@Test
	public void recalculateStockAndSaleUnitCost() throws Exception {
		TblItem item = records.item("Counted Cup", "4.00", "10.00");
		records.purchase(item, 10, "4.00", 1);
		TblSale sale = records.sale(item, 3, "10.00", null, "Cash", "R" + System.nanoTime());
		// Stock goes 10 purchased − 3 sold − 2 transferred = 5. It is then set to 42 on purpose.
		records.transfer(item, 2, 2);
		records.setStock(item, 42);

		// The first call, which has to put 42 back to 5, returns false. A second call, with
		// nothing left to correct, returns true.
		assertFalse(call(FunctionType.RECALCULATESTOCKQUANTITY, new ArrayList<TblItem>(Arrays.asList(item))));
		assertEquals(5, records.stock(item));
		assertTrue(call(FunctionType.RECALCULATESTOCKQUANTITY, new ArrayList<TblItem>(Arrays.asList(item))));

		TblSaleItem saleItem = records.orderFor(sale, "3.00", "6.00");
		saleItem = records.setUnitCost(saleItem, "99.00");
		// The same sale item is listed twice, so a duplicate in the list must not make the call
		// fail. The wrong 99.00 cost must be replaced with 5.00.
		assertTrue(call(FunctionType.RECALCULATESALEUNITCOST, new ArrayList<TblSaleItem>(Arrays.asList(saleItem, saleItem))));
		assertAmount("5.00", records.get(TblSaleItem.class, saleItem.getSaleItemId()).getUnitCost());
	}

	/** DELETEITEM refuses an item with sales; an item without goes on to the delete, which the licence check refuses from the top. */
	@Test
	public void deleteItem() throws Exception {
		TblItem sold = records.item("Sold Saucer", "1.00", "2.00");
		records.sale(sold, 1, "2.00", null, "Cash", "R" + System.nanoTime());
		// An item that already has a sale is refused before any delete is tried.
		assertEquals("This item cannot be deleted.", refusal(FunctionType.DELETEITEM, sold));

		TblItem unsold = records.item("Spare Spoon", "1.00", "2.00");
		assertEquals("Your licence is not valid. Changes are not allowed.", refusal(FunctionType.DELETEITEM, unsold));
		// After the licence refusal, the unsold item must still be there.
		assertNotNull(records.get(TblItem.class, unsold.getItemId()));

		// behind the licence check: the delete that DELETEITEM sends (the item with its stock rows)
		Behind.transaction(context, (session, tag) -> {
			// The stock rows are deleted before the item because each of them refers to it. Both
			// deletes run in one transaction.
			new DeleteHandler<TblStock>().execute(new Delete<TblStock>(new ArrayList<TblStock>(unsold.getTblStocks())), context, session, tag);
			return new DeleteHandler<TblItem>().execute(new Delete<TblItem>(unsold), context, session, tag);
		});
		assertNull(records.get(TblItem.class, unsold.getItemId()));

		TblItem other = records.item("Merged Mat", "1.00", "2.00");
		// A merge must report success and leave the sold item in place.
		assertTrue(call(FunctionType.MERGEITEM, sold, other));
		assertNotNull(records.get(TblItem.class, sold.getItemId()));
	}

	/** The stock-flow page, served by the program, lists the purchases, sales and transfers with running quantities. */
	@Test
	public void stockFlowReport() throws Exception {
		TblItem item = records.item("Flow Flask", "4.00", "10.00");
		records.purchase(item, 10, "4.00", 1);
		TblSale sale = records.sale(item, 3, "10.00", null, "Cash", "R" + System.nanoTime());
		TblTransfer transfer = records.transfer(item, 2, 2);

		// The call returns a reference to a page, which fetch reads as text. The running quantity
		// goes from 10 to 7 after the sale and to 5 after the transfer.
		String flow = FuncsRecords.fetch(call(FunctionType.STOCKFLOWREPORT, item, context.getTblBranch()));
		assertTrue(flow, flow.contains(sale.getReceiptNo() + "</td><td>-3</td><td>7</td>"));
		assertTrue(flow, flow.contains(transfer.getInvoiceNo() + " - WWW</td><td>-2</td><td>5</td>"));
		assertTrue(flow, flow.contains("Flow Flask"));

		// The extra true argument asks for the profit-and-loss form. The expected 40.00 matches 10
		// units bought at 4.00.
		String profitLoss = FuncsRecords.fetch(call(FunctionType.STOCKFLOWREPORT, item, context.getTblBranch(), true));
		assertTrue(profitLoss, profitLoss.contains("40.00"));
		// Leaving out the branch argument must be refused.
		assertTrue(refusal(FunctionType.STOCKFLOWREPORT, item).length() > 0);
	}
}
