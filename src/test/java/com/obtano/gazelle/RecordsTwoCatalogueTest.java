/*
 * Builds a small catalogue through the server's write path: a class under the seeded root class, a
 * child class of it, a brand with its supplier link, a variation group item with two variations,
 * and a quick key for each variation. The first create is tried once through the logged-in client
 * to show the licence refusal, then each record is written behind the check, and HQL queries
 * confirm what was stored.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.entity.TblBrand;
import com.obtano.gazelle.shared.entity.TblBrandTblSupplier;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblQuickKey;
import com.obtano.gazelle.shared.entity.TblSupplier;
import com.obtano.gazelle.shared.system.GazelleContext;
import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.assertEquals;

/** Catalogue. */
public class RecordsTwoCatalogueTest {

	@Test
	public void classesBrandsItemsVariationsAndQuickKeys() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		TblClass food = new TblClass("R2 Food", "R2F");
		// Food's parent is seeded class 1, loaded with its fields initialised.
		food.setTblClass(RecordsTwo.load(c, TblClass.class, 1));
		RecordsTwo.refused(client, new Create<TblClass>(food));
		// The returned entity replaces the local one, so fruit can point at the stored food.
		food = Behind.create(c, new Create<TblClass>(food), false).getData().get(0);
		TblClass fruit = new TblClass("R2 Fruit", "R2FR");
		fruit.setTblClass(food);
		fruit = Behind.create(c, new Create<TblClass>(fruit), false).getData().get(0);
		assertEquals("R2 Food", RecordsTwo.one(c, "select tblClass.name from TblClass where classId = ?", fruit.getClassId()));
		// every class but the root has a parent
		assertEquals(RecordsTwo.message("CRUDValidatorMessages", "everyClassShouldHaveParent"), RecordsTwo.refusal(c, new Create<TblClass>(new TblClass("R2 Orphan", "R2O")), true));

		TblBrand brand = new TblBrand("R2 Brand", "R2B");
		Create<TblBrand> createBrand = new Create<TblBrand>(brand);
		// Links seeded supplier 4 to the still unsaved brand with a markup of 10, the value the
		// last count checks.
		TblBrandTblSupplier link = new TblBrandTblSupplier(RecordsTwo.load(c, TblSupplier.class, 4), brand, 10);
		// The link is a child action of the brand's create, so both are written in one call.
		createBrand.addCreate(new Create<TblBrandTblSupplier>(link));
		Behind.create(c, createBrand, false);

		// a variation group and two variations of it, the first with a generated barcode
		TblItem shirt = new TblItem(fruit, link, "R2 Shirt", "R2-SHIRT", "", "0", "0", 10, new BigDecimal("20"), true, new BigDecimal("10"),
				false, null, 0, 0, false, true, false, false, true);
		shirt = Behind.create(c, new Create<TblItem>(shirt), false).getData().get(0);
		for (String size : new String[] { "S", "M" }) {
			// Only the S variation asks for a generated barcode; M names its own.
			TblItem variation = new TblItem(fruit, link, "R2 Shirt " + size, size.equals("S") ? "-AUTO-" : "R2-SHIRT-M", "", "0", "0", 10,
					new BigDecimal("20"), true, new BigDecimal("10"), false, null, 0, 0, false, true, false, false, false);
			variation.setTblItem(shirt);
			variation = Behind.create(c, new Create<TblItem>(variation), false).getData().get(0);
			Behind.create(c, new Create<TblQuickKey>(new TblQuickKey(variation, "R2", 1)), true);
		}
		// Both variations hang off the shirt and neither still holds the -AUTO- placeholder, so
		// the count is 2.
		assertEquals(2L, RecordsTwo.one(c, "select count(*) from TblItem where tblItem.itemId = ? and barcode <> '-AUTO-'", shirt.getItemId()));
		assertEquals(2L, RecordsTwo.one(c, "select count(*) from TblQuickKey where section = 'R2'"));
		assertEquals(1L, RecordsTwo.one(c, "select count(*) from TblBrandTblSupplier where tblBrand.name = 'R2 Brand' and sellingMarkupPercent = 10"));
	}
}
