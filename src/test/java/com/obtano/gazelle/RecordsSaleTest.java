package com.obtano.gazelle;

import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblGiftCard;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblSale;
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

/** J7, J8: sales rung up, corrected and voided behind the licence check. */
public class RecordsSaleTest {
	static final String REFUSED = ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.ActionHandlerMessages").getString("invalidEntitlementMsg");

	static void assertRefused(RpcTest.Client client, com.obtano.gazelle.shared.action.base.GazelleAction<?> action) throws Exception {
		try {
			client.execute(action);
			fail("written without a licence");
		} catch (GazelleException e) {
			assertEquals(REFUSED, e.getMessage());
		}
	}

	static BigDecimal money(String s) {
		return new BigDecimal(s);
	}

	static TblSale sale(RecordsFixture f, int saleId) throws Exception {
		return f.read(Read.Query.SALE_SALEITEM_SALEPAYMENT_CUSTOMER_BRANCH_COUNTRY_ITEM_TERMINAL, Read.Field.SALE_SALEID, saleId);
	}

	@Test
	public void ringUpSale() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		RecordsFixture f = new RecordsFixture(client);
		TblItem a = f.item("10.00", "4.00", 10, 8), b = f.item("5.00", "2.00", 5, 0);
		BigDecimal cashBefore = f.lastCash() == null ? BigDecimal.ZERO : f.lastCash().getRunningAmount();
		Create<TblSale> create = f.sale(f.customer(1), new TblItem[] { a, b }, new int[] { 2, 1 }, f.method(1), "15.00", f.method(2), "10.00");
		assertRefused(client, create);

		TblSale sale = sale(f, RecordsBehind.create(c, create, false).getData().get(0).getSaleId());
		assertTrue(sale.getReceiptNo().matches("S\\d{9}"));
		assertEquals(2, sale.getTblSaleItems().size());
		assertEquals(2, sale.getTblSalePayments().size());
		for (TblSaleItem si : sale.getTblSaleItems()) {
			assertEquals(si.getUnitSell().compareTo(money("10")) == 0 ? money("4.00") : money("2.00"), si.getUnitCost().setScale(2));
		}
		assertEquals(8, f.stock(a));
		assertEquals(4, f.stock(b));
		assertEquals("8", f.item(a.getItemId()).getRunningQtySum());
		assertEquals(0, money("32.00").compareTo(new BigDecimal(f.item(a.getItemId()).getRunningUnitCostSum())));
		assertEquals(0, cashBefore.add(money("15.00")).compareTo(f.lastCash().getRunningAmount()));
		assertEquals("Sale: " + sale.getReceiptNo(), f.lastCash().getReason());
	}
}
