/*
 * Writes a discount, a two-for-one promotion, a gift card and two vouchers behind the licence
 * check, after the discount is first refused on the outer path. Gift cards are checked for a
 * generated serial, a refused negative value and a refused delete while value remains; vouchers
 * are checked for generated codes.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.entity.TblDiscount;
import com.obtano.gazelle.shared.entity.TblGiftCard;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblPromotion;
import com.obtano.gazelle.shared.entity.TblVoucher;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Discounts, promotions, gift cards and vouchers. */
public class RecordsTwoPromotionTest {

	@Test
	public void discountsPromotionsGiftCardsAndVouchers() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		// The window runs one day: 86400000 ms is 24 × 60 × 60 × 1000.
		Date start = new Date(), end = new Date(start.getTime() + 86400000L);
		TblDiscount discount = new TblDiscount("R2 Ten", 10, start, end, "ITEM", true, 1);
		RecordsTwo.refused(client, new Create<TblDiscount>(discount));
		Behind.create(c, new Create<TblDiscount>(discount), false);
		TblItem item = RecordsTwo.item(c, "R2-PROMO-1");
		// The same new item fills both item slots of the promotion.
		Behind.create(c, new Create<TblPromotion>(new TblPromotion(item, item, "R2 Two for one", start, end, 2, 1, 100, true)), false);
		assertEquals(1L, RecordsTwo.one(c, "select count(*) from TblPromotion where name = 'R2 Two for one' and tblItemByItemId.itemId = ?", item.getItemId()));

		TblGiftCard card = new TblGiftCard("-AUTO-", new BigDecimal("50"), true, start, end);
		card.setTblBranch(c.getHqTblBranch());
		card = Behind.create(c, new Create<TblGiftCard>(card), false).getData().get(0);
		// The -AUTO- placeholder was replaced by a generated serial.
		assertNotEquals("-AUTO-", card.getSerialNo());
		// a gift card's value is never negative
		TblGiftCard negative = new TblGiftCard("R2-G-1", new BigDecimal("-1"), true, start, end);
		// The branch is set as on the card above, so only the negative value differs.
		negative.setTblBranch(c.getHqTblBranch());
		assertEquals(RecordsTwo.message("CRUDValidatorMessages", "valueOfGiftCardMustBe"), RecordsTwo.refusal(c, new Create<TblGiftCard>(negative), true));
		// nor is a card that still holds value deleted, whatever value the deleting copy carries
		card.setValue(BigDecimal.ZERO);
		try {
			Behind.delete(c, new Delete<TblGiftCard>(card), true);
			fail("not refused");
		} catch (GazelleException e) {
			assertEquals(RecordsTwo.message("CRUDValidatorMessages", "onlyGiftCardWhoseValue0"), e.getMessage());
		}

		// vouchers get their codes from the HQ voucher sequence
		String[] codes = new String[2];
		// Two vouchers in a row, each asking for a generated code, must get different codes.
		for (int i = 0; i < 2; i++) {
			TblVoucher voucher = new TblVoucher("-AUTO-", new BigDecimal("5"), true, start, end, 1);
			voucher.setTblBranch(c.getHqTblBranch());
			codes[i] = Behind.create(c, new Create<TblVoucher>(voucher), false).getData().get(0).getCode();
			assertTrue(codes[i], codes[i].startsWith("V"));
		}
		assertNotEquals(codes[0], codes[1]);
	}
}
