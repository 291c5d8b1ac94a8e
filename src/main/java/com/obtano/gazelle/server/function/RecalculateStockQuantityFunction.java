/*
 * Recounts an item's stock per branch from posted transactions and overwrites any stored quantity
 * that disagrees. execute takes the first item from the argument list, recalculateTblItem reloads
 * that item through the session and walks its stock records, and recalculateTblStock runs four sum
 * queries for one item and branch, derives the expected quantity and saves a correction when
 * needed. The Boolean result is true only when every stock record already matched, so false means
 * at least one record was rewritten, not that the call failed. All writes go through the caller's
 * session and transaction tag.
 */
package com.obtano.gazelle.server.function;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.function.base.GazelleEntityFunction;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.ArrayList;
import java.util.Iterator;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Handles recalculating the stock quantity for a given item and branch as a sum of all associated purchases, sales and transfers. Also handles correcting any inconsistent figures.
 *
 */
public class RecalculateStockQuantityFunction extends GazelleEntityFunction<Boolean> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(RecalculateStockQuantityFunction.class);

	@Override
	public Boolean execute(Function<Boolean> function, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "execute";
		logger.enterMethod(methodName, function, gazelleContext, session, transactionTag);

		TblItem tblItem = null;
		try {
			// The argument is expected to be a list of items and only its first element is
			// recalculated; an empty list or a value of another type ends up as a
			// ValidationException.
			ArrayList<TblItem> tblItems = (ArrayList<TblItem>) function.getArguments().get(0);
			tblItem = tblItems.get(0);
		} catch (Exception e) {
			throw new ValidationException(e);
		}

		boolean result = recalculateTblItem(tblItem, gazelleContext, session, transactionTag);
		logger.exitMethod(methodName, result);
		return result;
	}

	/*
	 * Recalculates all stock records of an item. Returns false if any of them had to be corrected.
	 */
	private boolean recalculateTblItem(TblItem tblItemRef, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "recalculateTblItem";
		logger.enterMethod(methodName, tblItemRef, gazelleContext, session, transactionTag);

		// Evict the reference from the session
		session.evict(tblItemRef);

		// Reload the item for later processing
		TblItem tblItem = (TblItem) session.load(TblItem.class, tblItemRef.getItemId());

		// The item was evicted and reloaded above, so the stock records walked here come from the
		// instance this session loaded rather than from the caller's object, and their corrections
		// are saved through this session.
		boolean valid = true;
		for (TblStock tblStock : tblItem.getTblStocks()) {
			boolean result = recalculateTblStock(tblStock, gazelleContext, session, transactionTag);
			// The call on the right is evaluated before combining, so every stock record is
			// checked and corrected even after an earlier one failed; valid stays true only if all
			// of them returned true.
			valid &= result;
		}

		logger.exitMethod(methodName, valid);
		return valid;
	}

	/*
	 * Performs manual counting and validation of a given stock record. If there is a mismatch between the stored stock quantity and the actual count, the value is updated.
	 */
	private boolean recalculateTblStock(TblStock tblStock, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "recalculateTblStock";
		logger.enterMethod(methodName, tblStock, gazelleContext, session, transactionTag);

		boolean valid = true;
		// itemId and branchId are concatenated into each of the four queries below, while the
		// branch code and barcode only label the log lines.
		int itemId = tblStock.getTblItem().getItemId();
		int branchId = tblStock.getTblBranch().getBranchId();
		String branch = tblStock.getTblBranch().getCode();
		String barcode = tblStock.getTblItem().getBarcode();

		// count sale items
		String queryStr = "select sum(saleItem.quantity) from TblSaleItem as saleItem inner join saleItem.tblItem as item inner join saleItem.tblSale as sale inner join sale.tblBranch as branch"
				+ " where item.id = " + itemId + " and branch.id = " + branchId;
		int saleCount = 0;
		Query query = session.createQuery(queryStr);
		Iterator iterator = query.iterate();
		if (iterator != null && iterator.hasNext()) {
			Object obj = iterator.next();
			if (obj != null) {
				// sum() yields null when no rows match, which leaves the count at 0; otherwise the
				// Long total is narrowed to int.
				saleCount = (int) (long) (Long) obj;
			}
		}
		logger.debug(methodName, barcode + " " + branch + " saleCount : " + saleCount);

		// count purchase items
		queryStr = "select sum(purchaseItem.quantity) from TblPurchaseItem as purchaseItem inner join purchaseItem.tblItem as item inner join purchaseItem.tblPurchase as purchase inner join purchase.tblBranch as branch"
				+ " where purchaseItem.tblOrder = null" + " and item.id = " + itemId + " and branch.id = " + branchId + " and purchase.posted = true";
		// Only posted purchases whose items carry no order are counted here; items that have an
		// order are handled by the next query.
		int purchaseCount = 0;
		query = session.createQuery(queryStr);
		iterator = query.iterate();
		if (iterator != null && iterator.hasNext()) {
			Object obj = iterator.next();
			if (obj != null) {
				purchaseCount = (int) (long) (Long) obj;
			}
		}
		logger.debug(methodName, barcode + " " + branch + " purchaseCount : " + purchaseCount);

		// count purchase items with orders
		queryStr = "select sum(purchaseItem.quantity) from TblPurchaseItem as purchaseItem inner join purchaseItem.tblItem as item inner join purchaseItem.tblPurchase as purchase inner join purchase.tblBranch as branch inner join purchaseItem.tblOrder as order"
				+ " where order.tblSaleItem = null" + " and item.id = " + itemId + " and branch.id = " + branchId + " and purchase.posted = true";
		// This adds posted purchase items that do have an order, but only where that order has no
		// sale item attached.
		int purchaseWithOrderCount = 0;
		query = session.createQuery(queryStr);
		iterator = query.iterate();
		if (iterator != null && iterator.hasNext()) {
			Object obj = iterator.next();
			if (obj != null) {
				purchaseWithOrderCount = (int) (long) (Long) obj;
			}
		}
		logger.debug(methodName, barcode + " " + branch + " purchaseWithOrderCount : " + purchaseWithOrderCount);

		// count transfer items
		queryStr = "select sum(transferItem.quantity) from TblTransferItem as transferItem inner join transferItem.tblItem as item inner join transferItem.tblTransfer as transfer inner join transfer.tblBranchByBranchId as branch"
				+ " where item.id = " + itemId + " and branch.id = " + branchId + " and transfer.posted = true";
		// Transfers are matched on the transfer's tblBranchByBranchId branch and only when posted,
		// and their total is subtracted from the stock.
		int transferCount = 0;
		query = session.createQuery(queryStr);
		iterator = query.iterate();
		if (iterator != null && iterator.hasNext()) {
			Object obj = iterator.next();
			if (obj != null) {
				transferCount = (int) (long) (Long) obj;
			}
		}
		logger.debug(methodName, barcode + " " + branch + " transferCount : " + transferCount);

		// validate
		int finalCount = purchaseCount + purchaseWithOrderCount - saleCount - transferCount;
		// Example: 10 plain purchased, 3 ordered purchased, 4 sold and 2 transferred give
		// finalCount 10 + 3 - 4 - 2 = 7; this warning logs the figures beside the stored quantity
		// whether or not they match.
		logger.warn(methodName, barcode + " " + branch + " " + GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "saleCount") + saleCount + ", " + GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "purchaseCount") + purchaseCount + ", " + GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "transferCount") + transferCount + ", " + GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "finalCount") + finalCount + ", " + GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "tableCount") + tblStock.getQuantity());
		// A mismatch, say a stored 9 against a counted 7, overwrites the stored quantity with 7,
		// saves the record and makes this method return false; a match leaves the record
		// untouched.
		if (finalCount != tblStock.getQuantity()) {
			logger.warn(methodName, GazelleMessages.getInstance().getFunctionMessage(gazelleContext, "invalidTableCountUpdating"));
			tblStock.setQuantity(finalCount);
			CRUDHelper.safeUpdate(tblStock, gazelleContext, session, transactionTag, false, false);
			valid = false;
		}

		logger.exitMethod(methodName, valid);
		return valid;
	}
}
