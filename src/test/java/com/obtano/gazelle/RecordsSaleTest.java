/*
 * Sales are created, updated, deleted, voided and exchanged with records built by RecordsFixture.
 * Each test first shows that the dispatcher refuses the action with the licence message
 * (assertRefused). It then performs the action through Behind and checks stock, running cost, cash
 * activity and payment balances. Rules that the handler never reaches here are checked by calling
 * the sale validators directly inside Behind.transaction. Settings and access rules that a test
 * changes are put back in finally blocks.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.ReserveId;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.filter.StringFilter;
import com.obtano.gazelle.shared.entity.TblAudit;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblSetting;
import com.obtano.gazelle.shared.entity.TblTrigger;
import com.obtano.gazelle.shared.entity.TblGiftCard;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleException;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblVoid;
import com.obtano.gazelle.shared.entity.TblVoucher;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.Date;
import java.util.ResourceBundle;

import static org.junit.Assert.*;

/** Sales rung up, corrected and voided behind the licence check. */
public class RecordsSaleTest {
	/**
	 * The licence refusal text, loaded once from the handler messages bundle; assertRefused
	 * compares against it.
	 */
	static final String REFUSED = ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.ActionHandlerMessages").getString("invalidEntitlementMsg");

	static void assertRefused(RpcTest.Client client, com.obtano.gazelle.shared.action.base.GazelleAction<?> action) throws Exception {
		// Comparing the whole message makes sure the refusal is the licence one, not some other
		// validation error.
		assertEquals(REFUSED, refusal(() -> client.execute(action)));
	}

	static BigDecimal money(String s) {
		// Built from a string so values keep their exact decimals; most assertions compare with
		// compareTo, which ignores scale.
		return new BigDecimal(s);
	}

	static TblSale sale(RecordsFixture f, int saleId) throws Exception {
		// Reads the sale back with its items and payments, which the assertions and later updates
		// need.
		return f.read(Read.Query.SALE_SALEITEM_SALEPAYMENT_CUSTOMER_BRANCH_COUNTRY_ITEM_TERMINAL, Read.Field.SALE_SALEID, saleId);
	}

	/** Receipt number, items, payments, stock, cost, the low-stock event and cash activity of a sale of two items paid two ways. */
	@Test
	public void ringUpSale() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		RecordsFixture f = new RecordsFixture(client);
		// Item a has stock 10 and minimum 8, so selling 2 leaves 8 and reaches the minimum that
		// the audit message reports.
		TblItem a = f.item("10.00", "4.00", 10, 8), b = f.item("5.00", "2.00", 5, 0);
		// A terminal without cash activity counts as a running amount of zero.
		BigDecimal cashBefore = f.lastCash() == null ? BigDecimal.ZERO : f.lastCash().getRunningAmount();
		// The amount is 10.00 × 2 + 5.00 × 1 = 25.00, paid as 15.00 by method 1 and 10.00 by
		// method 2.
		Create<TblSale> create = f.sale(f.customer(1), new TblItem[] { a, b }, new int[] { 2, 1 }, f.method(1), "15.00", f.method(2), "10.00");
		assertRefused(client, create);
		// The receipt number expected below is the next one after this reservation, e.g. reserved
		// 41 gives "S000000042".
		int reserved = client.execute(new ReserveId(ReserveId.IdType.SALEID, c.getTblBranch())).getReservedId();
		// an automation rule that audits the low-stock event of item a (the trigger validator is the licence's feature check)
		TblTrigger audit = new TblTrigger();
		audit.setName("R1 low stock");
		audit.setAction(22);
		// The trigger targets item a by its barcode.
		audit.setObject(a.getBarcode());
		audit.setTriggerAction(1);
		audit.setTriggerActionParameter("");
		audit.setAttributes("{}");
		audit.setActive(true);
		audit = Behind.create(c, new Create<TblTrigger>(audit), false).getData().get(0);

		TblSale sale;
		try {
			// The trigger is deleted in finally, so it cannot fire for other sales even when the
			// create fails.
			sale = sale(f, Behind.create(c, create, false).getData().get(0).getSaleId());
		} finally {
			Behind.delete(c, new Delete<TblTrigger>(audit), false);
		}
		// The item name is random, so filtering on the name plus ", " finds only this test's audit
		// row.
		Read<TblAudit> audits = new Read<TblAudit>(Read.Query.AUDIT_, new StringFilter<Read.Field>(Read.Field.AUDIT_MESSAGE, StringFilter.Qualifier.CONTAINS, a.getName() + ", "));
		// Stock after the sale (8) against the minimum (8).
		assertEquals(a.getName() + ", " + c.getTblBranch().getName() + " : 8 <= 8", client.execute(audits).getData().get(0).getMessage());
		assertEquals(String.format("S%09d", reserved + 1), sale.getReceiptNo());
		assertEquals(2, sale.getTblSaleItems().size());
		assertEquals(2, sale.getTblSalePayments().size());
		for (TblSaleItem si : sale.getTblSaleItems()) {
			// The item sold at 10 costs 4.00 and the other 2.00; setScale(2) is needed because
			// equals is scale-sensitive, and it throws if more decimals were stored.
			assertEquals(si.getUnitSell().compareTo(money("10")) == 0 ? money("4.00") : money("2.00"), si.getUnitCost().setScale(2));
		}
		assertEquals(8, f.stock(a));
		assertEquals(4, f.stock(b));
		// 10 − 2 sold leaves a running quantity of 8, and 40.00 − 2 × 4.00 leaves a running cost
		// of 32.00.
		assertEquals("8", f.item(a.getItemId()).getRunningQtySum());
		assertEquals(0, money("32.00").compareTo(new BigDecimal(f.item(a.getItemId()).getRunningUnitCostSum())));
		// Only the 15.00 paid by method 1 is added to the terminal's running cash; the 10.00 of
		// method 2 is not.
		assertEquals(0, cashBefore.add(money("15.00")).compareTo(f.lastCash().getRunningAmount()));
		assertEquals("Sale: " + sale.getReceiptNo(), f.lastCash().getReason());
	}

	/**
	 * Account, Points, Gift Card and Voucher payments draw down their balances, the sale earns points at the settings'
	 * multiplier; a gift card that is not known is refused.
	 */
	@Test
	public void paymentBalances() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		RecordsFixture f = new RecordsFixture(client);
		TblItem a = f.item("10.00", "4.00", 10, 0);
		// Account balance 100.00 and points balance 50.00, drawn down by the sale below.
		TblCustomer customer = f.customer("100.00", "50.00");
		String serial = "GC" + System.nanoTime(), code = "V" + System.nanoTime();
		// Thirty days ahead, so the card and the voucher stay valid through the sale.
		Date later = new Date(System.currentTimeMillis() + 86400000L * 30);
		TblGiftCard card = new TblGiftCard();
		card.setTblBranch(c.getTblBranch());
		card.setSerialNo(serial);
		card.setValue(money("30.00"));
		card.setValid(true);
		card.setIssueDate(new Date());
		card.setExpiryDate(later);
		TblVoucher voucher = new TblVoucher();
		voucher.setTblBranch(c.getTblBranch());
		voucher.setCode(code);
		voucher.setValue(money("5.00"));
		voucher.setValid(true);
		voucher.setStartDate(new Date());
		voucher.setEndDate(later);
		voucher.setUnusedQty(2);
		// the gift card and voucher validators are the licence's feature checks
		card = Behind.create(c, new Create<TblGiftCard>(card), false).getData().get(0);
		voucher = Behind.create(c, new Create<TblVoucher>(voucher), false).getData().get(0);

		// Two units at 10.00 make 20.00, paid as four 5.00 payments by methods 7, 8, 6 and 5.
		Create<TblSale> create = f.sale(customer, new TblItem[] { a }, new int[] { 2 }, f.method(7), "5.00", f.method(8), "5.00", f.method(6), "5.00", f.method(5), "5.00");
		// The payment whose method is named "Gift Card" gets the card's serial; every other
		// payment gets the voucher code.
		create.getEntities().get(0).getTblSalePayments().forEach(p -> p.setReference(p.getTblPaymentMethod().getName().equals("Gift Card") ? serial : code));
		TblSetting multiplier = f.read(Read.Query.SETTING_, Read.Field.SETTING_KEY, "behaviour.salepointsmultiplier");
		String was = multiplier.getSvalue();
		// A multiplier of 0.1 on the 20.00 sale earns 2 points; it is put back in finally so other
		// tests see the stored value.
		multiplier.setSvalue("0.1");
		Behind.update(c, new Update<TblSetting>(multiplier), true);
		try {
			Behind.create(c, create, false);
		} finally {
			multiplier.setSvalue(was);
			Behind.update(c, new Update<TblSetting>(multiplier), true);
		}
		customer = f.customer(customer.getCustomerId());
		assertEquals(0, money("95.00").compareTo(customer.getAccount()));
		assertEquals(0, money("47.00").compareTo(customer.getPoints())); // 50 - 5 paid + 20 x 0.1 earned
		// Gift card 30.00 − 5.00 = 25.00, and the voucher's unused quantity drops from 2 to 1.
		assertEquals(0, money("25.00").compareTo(f.<TblGiftCard>read(Read.Query.GIFTCARD_, Read.Field.GIFTCARD_GIFTCARDID, card.getGiftCardId()).getValue()));
		assertEquals(1, f.<TblVoucher>read(Read.Query.VOUCHER_, Read.Field.VOUCHER_VOUCHERID, voucher.getVoucherId()).getUnusedQty());

		Create<TblSale> unknownCard = f.sale(customer, new TblItem[] { a }, new int[] { 1 }, f.method(6), "10.00");
		unknownCard.getEntities().get(0).getTblSalePayments().iterator().next().setReference("no such card");
		// A payment referencing a card that does not exist is refused with the invalidGiftCard
		// message.
		assertEquals(ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.CRUDMessages").getString("invalidGiftCard"), refusal(() -> Behind.create(c, unknownCard, false)));
		// Stock is still 10 − 2 = 8, so the refused sale moved no stock.
		assertEquals(8, f.stock(a));
	}

	/** A refund void books the reversing sale and puts stock, running cost and cash back; a void sale is not voided again. */
	@Test
	public void voidSale() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		RecordsFixture f = new RecordsFixture(client);
		TblItem a = f.item("10.00", "4.00", 10, 0), b = f.item("5.00", "2.00", 5, 0);
		// Two of a at 10.00 plus one of b at 5.00, paid 25.00 by method 1.
		TblSale sale = sale(f, Behind.create(c, f.sale(f.customer(1), new TblItem[] { a, b }, new int[] { 2, 1 }, f.method(1), "25.00"), false).getData().get(0).getSaleId());
		// Running cash after the sale; the void must take 25.00 off it.
		BigDecimal cash = f.lastCash().getRunningAmount();

		TblVoid refund = new TblVoid();
		refund.setTblSaleBySaleId(sale);
		refund.setTblStaff(c.getTblStaff());
		refund.setDateTime(new Date());
		refund.setType("REFUND");
		refund.setReason("test");
		assertRefused(client, new Create<TblVoid>(refund));
		// The void goes through Behind, because the dispatcher refuses it with the licence
		// message.
		TblVoid done = Behind.create(c, new Create<TblVoid>(refund), true).getData().get(0);

		TblSale reversing = sale(f, done.getTblSaleByVoidSaleId().getSaleId());
		// The reversing sale takes the original receipt number with "_" in front and the negated
		// amount.
		assertEquals("_" + sale.getReceiptNo(), reversing.getReceiptNo());
		assertEquals(0, money("-25.00").compareTo(reversing.getAmount()));
		assertEquals(10, f.stock(a));
		assertEquals(5, f.stock(b));
		// Stock and running sums return to their values before the sale: quantity 10 and cost
		// 40.00 = 10 × 4.00.
		assertEquals("10", f.item(a.getItemId()).getRunningQtySum());
		assertEquals(0, money("40.00").compareTo(new BigDecimal(f.item(a.getItemId()).getRunningUnitCostSum())));
		assertEquals(0, cash.subtract(money("25.00")).compareTo(f.lastCash().getRunningAmount()));

		TblVoid again = new TblVoid();
		// The sale is read back so the second void sees its stored state after the first void.
		again.setTblSaleBySaleId(sale(f, sale.getSaleId()));
		again.setTblStaff(c.getTblStaff());
		again.setDateTime(new Date());
		again.setType("REFUND");
		again.setReason("again");
		assertEquals(ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.CRUDMessages").getString("notAllowedToVoidVoidSale"), refusal(() -> Behind.create(c, new Create<TblVoid>(again), true)));
	}

	/** Update of a sale's quantities moves stock by the difference; Delete takes its items and payments with it and returns the stock. */
	@Test
	public void updateAndDeleteSale() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		RecordsFixture f = new RecordsFixture(client);
		TblItem a = f.item("10.00", "4.00", 10, 0), b = f.item("5.00", "2.00", 5, 0);
		// Quantities 2 and 1 at 10.00 and 5.00 make 25.00, paid by method 2.
		TblSale sale = sale(f, Behind.create(c, f.sale(f.customer(1), new TblItem[] { a, b }, new int[] { 2, 1 }, f.method(2), "25.00"), false).getData().get(0).getSaleId());

		for (TblSaleItem si : sale.getTblSaleItems()) {
			// The 10.00 line goes from 2 to 3 units, so the amount becomes 3 × 10.00 + 5.00 =
			// 35.00.
			if (si.getUnitSell().compareTo(money("10")) == 0) si.setQuantity(3);
		}
		sale.setAmount(money("35.00"));
		Update<TblSale> update = new Update<TblSale>(sale);
		// Items and payments are sent as child updates along with the sale.
		update.addUpdate(new Update<TblSaleItem>(new java.util.ArrayList<TblSaleItem>(sale.getTblSaleItems())));
		update.addUpdate(new Update<com.obtano.gazelle.shared.entity.TblSalePayment>(new java.util.ArrayList<com.obtano.gazelle.shared.entity.TblSalePayment>(sale.getTblSalePayments())));
		assertRefused(client, update);
		Behind.update(c, update, false); // the monthly sale quota stands in SaleValidator.validateUpdate
		// Only the difference of one more unit is taken: a goes from 8 to 7, and b stays at 4.
		assertEquals(7, f.stock(a));
		assertEquals(4, f.stock(b));

		// The sale is read again, so the Delete carries its state after the update.
		Delete<TblSale> delete = new Delete<TblSale>(sale(f, sale.getSaleId()));
		assertRefused(client, delete);
		Behind.delete(c, delete, true);
		// All 3 units of a and the 1 unit of b come back.
		assertEquals(10, f.stock(a));
		assertEquals(5, f.stock(b));
		assertTrue(client.execute(new Read<TblSale>(Read.Query.SALE_, new com.obtano.gazelle.shared.action.filter.IntegerFilter(Read.Field.SALE_SALEID, com.obtano.gazelle.shared.action.filter.IntegerFilter.Qualifier.EQUALS, sale.getSaleId()))).getData().isEmpty());
	}

	/**
	 * Without unrestricted-sale access (an access rule takes it from the staff group; removed afterwards) an item sold
	 * below its minimum selling price (its cost) is refused, and so is a deposit below the minimum deposit setting, which
	 * the sale's action validator checks (called directly: the handler's validation is off for the licence's quota).
	 * With that access the same price passes.
	 */
	@Test
	public void withoutUnrestrictedSale() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		RecordsFixture f = new RecordsFixture(client);
		TblItem a = f.item("10.00", "4.00", 10, 0);
		// Only the local copy changes, so sale() uses 3.00, below the item's 4.00 cost; the first
		// sale passes with the staff group's seeded access.
		a.setBaseSellingPrice(money("3.00"));
		Behind.create(c, f.sale(f.customer(1), new TblItem[] { a }, new int[] { 1 }, f.method(1), "3.00"), false);
		assertEquals(9, f.stock(a));

		ResourceBundle messages = ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.CRUDValidatorMessages");
		// deny() takes access code 8 from the staff group; finally gives it back and restores the
		// deposit setting.
		com.obtano.gazelle.shared.entity.TblAccessControl rule = f.deny(8);
		TblSetting minDeposit = f.read(Read.Query.SETTING_, Read.Field.SETTING_KEY, "behaviour.mindeposit");
		String was = minDeposit.getSvalue();
		try {
			Create<TblSale> below = f.sale(f.customer(1), new TblItem[] { a }, new int[] { 1 }, f.method(1), "3.00");
			// The refusal message starts with the minimumUnitSellingPrice text followed by the
			// item's barcode.
			assertTrue(refusal(() -> Behind.create(c, below, false)).startsWith(messages.getString("minimumUnitSellingPrice") + a.getBarcode()));
			// The refused sale left stock at 9.
			assertEquals(9, f.stock(a));

			minDeposit.setSvalue("50");
			Behind.update(c, new Update<TblSetting>(minDeposit), true);
			a.setBaseSellingPrice(money("10.00"));
			// Two units at 10.00 make 20.00, and 5.00 is paid on a sale left uncollected, below
			// the minimum deposit of 50 set above.
			Create<TblSale> deposit = f.sale(f.customer(1), new TblItem[] { a }, new int[] { 2 }, f.method(1), "5.00");
			deposit.getEntities().get(0).setCollected(false);
			for (TblSaleItem si : deposit.getEntities().get(0).getTblSaleItems()) si.setPendingCollectionQuantity(2);
			assertEquals(messages.getString("minimumDeposit") + "50.0%", refusal(() -> Behind.transaction(c, (s, t) -> {
				new com.obtano.gazelle.server.crud.validator.action.SaleActionValidator().validateCreateAction(deposit, c, s, t, true);
				return null;
			})));
		} finally {
			f.allow(rule);
			minDeposit.setSvalue(was);
			Behind.update(c, new Update<TblSetting>(minDeposit), true);
		}
	}

	/**
	 * The sale's own validators, called directly: the action validator's sums (payments over the amount are refused) and
	 * the entity validator's rules before its licence line (collection before sale time is refused; a good sale gets as far
	 * as the monthly quota, which refuses it without a licence).
	 */
	@Test
	public void saleRules() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		RecordsFixture f = new RecordsFixture(client);
		ResourceBundle messages = ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.CRUDValidatorMessages");
		TblItem a = f.item("10.00", "4.00", 10, 0);
		Create<TblSale> good = f.sale(f.customer(1), new TblItem[] { a }, new int[] { 1 }, f.method(1), "10.00");
		Create<TblSale> overpaid = f.sale(f.customer(1), new TblItem[] { a }, new int[] { 1 }, f.method(1), "12.00");
		Create<TblSale> early = f.sale(f.customer(1), new TblItem[] { a }, new int[] { 1 }, f.method(1), "10.00");
		// Two days before the sale time, which the entity validator refuses.
		early.getEntities().get(0).setCollectTime(new Date(System.currentTimeMillis() - 86400000L * 2));
		com.obtano.gazelle.server.crud.validator.action.SaleActionValidator actionValidator = new com.obtano.gazelle.server.crud.validator.action.SaleActionValidator();
		com.obtano.gazelle.server.crud.validator.SaleValidator validator = new com.obtano.gazelle.server.crud.validator.SaleValidator();
		Behind.transaction(c, (s, t) -> {
			actionValidator.validateCreateAction(good, c, s, t, true);
			// The good sale passes the action validator and gets through the entity validator's
			// rules until the quota refuses it.
			assertTrue(refusal(() -> validator.validateCreate(good.getEntities().get(0), c, s, t)).startsWith(messages.getString("entitlementAllowsToHave")));
			assertEquals(messages.getString("collectDateShouldNotBeSet"), refusal(() -> validator.validateCreate(early.getEntities().get(0), c, s, t)));
			// 12.00 paid on a 10.00 sale.
			assertEquals(messages.getString("paymentAmountMustBeLessThan"), refusal(() -> actionValidator.validateCreateAction(overpaid, c, s, t, true)));
			return null;
		});
	}

	interface Check {
		void run() throws Exception;
	}

	/**
	 * Returns the message of a GazelleException. Any other exception propagates, and no exception
	 * at all fails the test with an AssertionError.
	 */
	static String refusal(Check check) throws Exception {
		try {
			check.run();
		} catch (GazelleException e) {
			return e.getMessage();
		}
		throw new AssertionError("not refused");
	}

	/**
	 * An exchange of one of two items for another: the returned item comes back to stock, the new one goes out. Its value
	 * differs, which its action validator (called directly: the handler's validation is off for the licence's feature
	 * check) refuses without unrestricted-exchange access.
	 */
	@Test
	public void exchange() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		RecordsFixture f = new RecordsFixture(client);
		// Both items sell at 10.00 and cost 4.00; selling 2 of a leaves its stock at 8.
		TblItem a = f.item("10.00", "4.00", 10, 0), b = f.item("10.00", "4.00", 5, 0);
		TblSale sale = sale(f, Behind.create(c, f.sale(f.customer(1), new TblItem[] { a }, new int[] { 2 }, f.method(1), "20.00"), false).getData().get(0).getSaleId());
		TblSaleItem returned = sale.getTblSaleItems().iterator().next();
		// The returned line gets item a read back from the server, in place of the item the sale
		// read returned.
		returned.setTblItem(f.item(a.getItemId()));

		// The cause holds the returned line with quantity 1; the result holds the line given out
		// and is linked from the cause.
		TblSaleException result = new TblSaleException(), cause = new TblSaleException();
		for (TblSaleException e : new TblSaleException[] { result, cause }) {
			e.setTblSale(sale);
			e.setTblStaff(c.getTblStaff());
			e.setDateTime(new Date());
			e.setExceptionType("EXCHANGE");
			e.setReason("size");
			e.setTblSaleItems(new java.util.HashSet<TblSaleItem>());
		}
		cause.setQuantity(1);
		cause.setTblSaleException(result);
		returned.setTblSaleException(cause);
		cause.getTblSaleItems().add(returned);
		TblSaleItem given = new TblSaleItem();
		given.setTblSale(sale);
		given.setTblItem(b);
		given.setItemDescription("");
		given.setQuantity(1);
		// The given item is priced at zero, so the exchanged values differ from the returned
		// 10.00.
		given.setUnitSell(BigDecimal.ZERO);
		given.setUnitTax(BigDecimal.ZERO);
		given.setTblSaleException(result);
		result.getTblSaleItems().add(given);
		// One Create writes the cause, the result and the new line, and updates the returned line.
		Create<TblSaleException> create = new Create<TblSaleException>(cause);
		create.addCreate(new Create<TblSaleException>(result));
		create.addUpdate(new Update<TblSaleItem>(returned));
		create.addCreate(new Create<TblSaleItem>(given));
		assertRefused(client, create);
		// deny(9) is lifted in finally, so later tests keep that access.
		com.obtano.gazelle.shared.entity.TblAccessControl rule = f.deny(9);
		try {
			assertTrue(refusal(() -> Behind.transaction(c, (s, t) -> {
				new com.obtano.gazelle.server.crud.validator.action.SaleExceptionActionValidator().validateCreateAction(create, c, s, t, true);
				return null;
			})).startsWith(ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.CRUDValidatorMessages").getString("originalSaleItemsValueDiffersWith")));
		} finally {
			f.allow(rule);
		}
		// the sale exception validator is the licence's feature check, on the exchange and on its result
		Behind.create(c, create, false, TblSaleException.class);
		// The returned unit brings a from 8 to 9, and the given unit takes b from 5 to 4.
		assertEquals(9, f.stock(a));
		assertEquals(4, f.stock(b));
	}
}
