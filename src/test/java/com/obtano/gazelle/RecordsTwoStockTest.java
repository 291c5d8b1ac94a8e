/*
 * Checks stock movement between branches through transfers. transfer() builds an unposted transfer
 * from HQ to a given branch with one line at unit price 2, and the first two tests stock the item
 * at HQ with a purchase of 10 beforehand. The order of steps matters: creating the transfer makes
 * a mirrored purchase at the destination, posting the transfer takes stock out at HQ, and posting
 * that purchase brings it in. The tests also cover unposting after a line edit, refusal of a
 * transfer created already posted, deletion of a transfer with its purchase, and a stock count.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblStockCount;
import com.obtano.gazelle.shared.entity.TblStockCountItem;
import com.obtano.gazelle.shared.entity.TblSupplier;
import com.obtano.gazelle.shared.entity.TblTransfer;
import com.obtano.gazelle.shared.entity.TblTransferItem;
import com.obtano.gazelle.shared.entity.TblTrigger;
import com.obtano.gazelle.shared.system.GazelleContext;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Stock movements. */
public class RecordsTwoStockTest {

	/**
	 * Header and line travel in one Create, so they are saved together. amount is 2 × quantity and
	 * is passed twice to the header; for example, 8 units give 16, matching the line's unit price
	 * of 2. Each call builds new entities, which is why the tests call it once for the RPC attempt
	 * and again for the saved transfer.
	 */
	static Create<TblTransfer> transfer(GazelleContext c, TblBranch to, TblItem item, int quantity) {
		BigDecimal amount = new BigDecimal(2 * quantity);
		TblTransfer transfer = new TblTransfer(c.getTblStaff(), c.getHqTblBranch(), new Date(), BigDecimal.ZERO, "-AUTO-", false, amount,
				BigDecimal.ZERO, BigDecimal.ZERO, amount, 1, 1);
		transfer.setTblBranchByDestinationBranchId(to);
		Create<TblTransfer> create = new Create<TblTransfer>(transfer);
		create.addCreate(new Create<TblTransferItem>(new TblTransferItem(transfer, item, quantity, new BigDecimal(2), new BigDecimal(2), BigDecimal.ZERO)));
		return create;
	}

	@Test
	public void transferMovesStockOutAndItsMirroredPurchaseIn() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		TblItem item = RecordsTwo.item(c, "R2-TRANSFER-1");
		// After this purchase HQ holds 10 of the item, the starting point for the numbers below.
		Behind.create(c, RecordsTwoPurchaseTest.purchase(c, RecordsTwo.load(c, TblSupplier.class, 4), "R2-INV-T", item, 10, "2.00"), false);
		TblBranch south = RecordsTwo.branch(c, "R2 South");
		RecordsTwo.refused(client, transfer(c, south, item, 8));

		// Creating the transfer links a purchase at the south branch, still unposted, and HQ stock
		// stays at 10 until the transfer itself is posted.
		TblTransfer transfer = Behind.create(c, transfer(c, south, item, 8), true).getData().get(0);
		TblPurchase mirrored = (TblPurchase) RecordsTwo.one(c, "select tblPurchase from TblTransfer where transferId = ?", transfer.getTransferId());
		assertEquals(south.getBranchId(), RecordsTwo.one(c, "select tblBranch.branchId from TblPurchase where purchaseId = ?", mirrored.getPurchaseId()));
		assertFalse(mirrored.isPosted());
		assertEquals(10, RecordsTwo.stock(c, item, c.getHqTblBranch().getBranchId()));

		// posting the transfer takes the stock out at the source, down to its minimum (a low-stock event, audited by a
		// trigger); posting its purchase brings it in at the destination
		Behind.create(c, new Create<TblTrigger>(new TblTrigger(22, "R2-TRANSFER-1", 1, "", true, "R2 low stock")), false);
		transfer = RecordsTwo.load(c, TblTransfer.class, transfer.getTransferId());
		transfer.setPosted(true);
		// Posting takes 8 out at HQ: 10 − 8 = 2. The destination stays at 0 until the mirrored
		// purchase is posted. The audit text ends with "2 <= 2", the stock left at HQ.
		Behind.update(c, new Update<TblTransfer>(transfer), true);
		assertEquals(2, RecordsTwo.stock(c, item, c.getHqTblBranch().getBranchId()));
		assertEquals(0, RecordsTwo.stock(c, item, south.getBranchId()));
		assertEquals(1L, RecordsTwo.one(c, "select count(*) from TblAudit where message = 'R2-TRANSFER-1, HQ : 2 <= 2'"));
		mirrored = RecordsTwo.load(c, TblPurchase.class, mirrored.getPurchaseId());
		mirrored.setPosted(true);
		// Posting the mirrored purchase brings the 8 in at the south branch.
		Behind.update(c, new Update<TblPurchase>(mirrored), false);
		assertEquals(8, RecordsTwo.stock(c, item, south.getBranchId()));

		// a stock count records the stock held when the item was counted
		TblStockCount count = new TblStockCount(c.getHqTblBranch(), new Date(), "-AUTO-", "", false);
		Create<TblStockCount> create = new Create<TblStockCount>(count);
		create.addCreate(new Create<TblStockCountItem>(new TblStockCountItem(c.getTblStaff(), count, null, item, new Date(), 0, 1, "")));
		RecordsTwo.refused(client, create);
		count = Behind.create(c, create, true).getData().get(0);
		// The stored stockQuantity is 2, the HQ stock at that moment, whatever numbers the line
		// was built with.
		assertEquals(2, RecordsTwo.one(c, "select stockQuantity from TblStockCountItem where tblStockCount.stockCountId = ?", count.getStockCountId()));
	}

	@Test
	public void unpostingGivesBackWhatPostingTookOutThoughTheLineWasEdited() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		TblItem item = RecordsTwo.item(c, "R2-TRANSFER-3");
		Behind.create(c, RecordsTwoPurchaseTest.purchase(c, RecordsTwo.load(c, TblSupplier.class, 4), "R2-INV-U", item, 10, "2.00"), false);
		// The west branch receives a transfer of 8, which is then posted, leaving 2 at HQ.
		TblTransfer transfer = Behind.create(c, transfer(c, RecordsTwo.branch(c, "R2 West"), item, 8), true).getData().get(0);
		transfer = RecordsTwo.load(c, TblTransfer.class, transfer.getTransferId());
		transfer.setPosted(true);
		Behind.update(c, new Update<TblTransfer>(transfer), true);
		assertEquals(2, RecordsTwo.stock(c, item, c.getHqTblBranch().getBranchId()));

		// Unposting and cutting the line from 8 to 5 go in one Update, with the line as a nested
		// update and both header amounts set to 2 × 5 = 10.
		transfer = RecordsTwo.load(c, TblTransfer.class, transfer.getTransferId());
		transfer.setPosted(false);
		TblTransferItem line = transfer.getTblTransferItems().iterator().next();
		line.setQuantity(5);
		transfer.setAmount(new BigDecimal(10));
		transfer.setCostAmount(new BigDecimal(10));
		Update<TblTransfer> unpost = new Update<TblTransfer>(transfer);
		unpost.addUpdate(new Update<TblTransferItem>(line));
		Behind.update(c, unpost, true);
		// HQ is back at 10, so the 8 taken at posting is what came back. Giving back the edited 5
		// would have left 2 + 5 = 7.
		assertEquals(10, RecordsTwo.stock(c, item, c.getHqTblBranch().getBranchId()));
	}

	@Test
	public void transferCreatedPostedIsRefusedAndAnUnpostedOneIsDeletedWithItsPurchase() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		TblBranch east = RecordsTwo.branch(c, "R2 East");
		TblItem item = RecordsTwo.item(c, "R2-TRANSFER-2");
		Create<TblTransfer> create = transfer(c, east, item, 1);
		// The header is the Create's first entity; marking it posted before creation is refused
		// with the transferMustNotBeCreatedIn message.
		create.getEntities().get(0).setPosted(true);
		assertEquals(RecordsTwo.message("CRUDValidatorMessages", "transferMustNotBeCreatedIn"), RecordsTwo.refusal(c, create, true));

		TblTransfer transfer = Behind.create(c, transfer(c, east, item, 1), true).getData().get(0);
		// The purchase id is read while the transfer still exists, since the link is gone once the
		// transfer is deleted.
		Object purchaseId = RecordsTwo.one(c, "select tblPurchase.purchaseId from TblTransfer where transferId = ?", transfer.getTransferId());
		Behind.delete(c, new Delete<TblTransfer>(RecordsTwo.load(c, TblTransfer.class, transfer.getTransferId())), true);
		// Deleting the transfer also deleted its purchase, so no purchase with that id is left.
		assertEquals(0L, RecordsTwo.one(c, "select count(*) from TblPurchase where purchaseId = ?", purchaseId));
	}
}
