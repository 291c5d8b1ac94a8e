/*
 * Keeps branch stock, item cost data and purchase-order pending quantities in step with purchase
 * lines as they are created, updated and deleted. Each method works in the caller's Hibernate
 * session: it loads the affected stock, item and order rows, changes them, and saves them through
 * CRUDHelper.safeUpdate under the same transaction tag. Stock moves only while the parent purchase
 * is posted. On update, the stored line is compared with the incoming one, so un-posting takes
 * back the stock added earlier and posting adds it. The stock branch is the order's branch when
 * the line is tied to an order, otherwise the purchase's branch.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblOrder;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblPurchaseItem;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.PropagationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.ItemUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.util.Date;

import org.hibernate.Session;

public class PurchaseItemPropagator
		implements CRUDPropagator<TblPurchaseItem> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(PurchaseItemPropagator.class);

	public PurchaseItemPropagator() {/* Empty */
	}

	/**
	 * Applies a new line. When its purchase is posted, the line quantity is added to the branch
	 * stock, and the old quantity, the purchased quantity and the unit cost go to
	 * ItemUtil.updateStockQuantity. The linked order's pending quantity is then lowered. Returns
	 * null.
	 */
	public TblPurchaseItem propagateCreate(TblPurchaseItem entity, GazelleContext gazelleContext, Session session,
			String transactionTag)
					throws GazelleException {

		final String methodName = "propagateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		TblItem tblItem = entity.getTblItem();
		// Reloads the item by id in this session, so the changes below are made on the instance
		// that safeUpdate saves.
		tblItem = (TblItem) session.load(TblItem.class, tblItem.getItemId());

		// update stock
		TblPurchase tblPurchase = entity.getTblPurchase();
		if (tblPurchase.isPosted()) {
			TblBranch tblBranch = entity.getTblPurchase().getTblBranch();
			if (entity.getTblOrder() != null)
				tblBranch = entity.getTblOrder().getTblBranch();

			TblStock tblStock = ItemUtil.getStock(tblItem, tblBranch);
			// With no stock row for this item and branch, neither stock nor item is updated; the
			// order step below still runs.
			if (tblStock != null) {
				tblStock = (TblStock) session.load(TblStock.class, tblStock.getStockId());

				int oldQuantity = tblStock.getQuantity();
				int purchased = entity.getQuantity();
				// For example, 10 in stock plus 4 purchased gives 14.
				int newQuantity = oldQuantity + purchased;
				tblStock.setQuantity(newQuantity);
				CRUDHelper.safeUpdate(tblStock, gazelleContext, session, transactionTag, false, false);

				try {
					BigDecimal unitCost = entity.getUnitCost();
					// When the tenant setting says cost includes tax, the unit tax is added: cost
					// 5.00 and tax 0.75 give 5.75, at the precision of NumberUtil's math context.
					if (SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourCostIncludesTax())
						unitCost = unitCost.add(entity.getUnitTax(), NumberUtil.getMathContext());
					ItemUtil.updateStockQuantity(oldQuantity, purchased, unitCost, tblPurchase.getExchangeRate(),
							tblItem, tblBranch, gazelleContext);
				} catch (Exception e) {
					// Any exception from the cost update is reported as this negative-stock
					// message, with the item name appended.
					throw new PropagationException(
							GazelleMessages.getInstance().getCRUDMessage(gazelleContext,
									"operationWillCreateNegativeStockFor") + entity.getTblItem().getName());
				}

				// The last-in time is set only for purchases without transfers; the item is saved
				// either way.
				if (tblPurchase.getTblTransfers() == null || tblPurchase.getTblTransfers().isEmpty())
					tblItem.setDateTimeLastIn(new Date());
				CRUDHelper.safeUpdate(tblItem, gazelleContext, session, transactionTag, false, false);
			}
		}

		// update order
		if (entity.getTblOrder() != null) {
			TblOrder tblOrder = (TblOrder) session.load(TblOrder.class, entity.getTblOrder().getOrderId());
			// With 10 pending, buying 4 leaves 6; buying 12 would give -2 and is rejected before
			// the order is changed.
			int newQty = tblOrder.getPendingQuantity() - entity.getQuantity();
			if (newQty < 0)
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext,
						"purchasingMoreThanWhatOrdered"));

			tblOrder.setPendingQuantity(newQty);
			CRUDHelper.safeUpdate(tblOrder, gazelleContext, session, transactionTag, false, false);
		}

		logger.exitMethod(methodName, null);
		return null;
	}

	/**
	 * Compares the posted flag sent by the caller with the stored one. Posted to unposted
	 * subtracts the stored line quantity from stock, unposted to posted adds the incoming
	 * quantity, and an unchanged flag moves no stock. The order's pending quantity is then
	 * corrected, and the merged line is returned.
	 */
	public TblPurchaseItem propagateUpdate(TblPurchaseItem entity, GazelleContext gazelleContext, Session session,
			String transactionTag)
					throws GazelleException {

		final String methodName = "propagateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// Read before eviction, because this flag must come from the caller's copy and not from
		// the row loaded below.
		boolean newIsPosted = entity.getTblPurchase().isPosted();

		// Get the current entity values
		TblPurchaseItem newEntity = entity;
		// Evicting the incoming line makes load return the persisted row, so currentEntity holds
		// the stored quantity and cost while newEntity keeps the caller's values.
		session.evict(newEntity);
		TblPurchaseItem currentEntity = (TblPurchaseItem) session.load(TblPurchaseItem.class,
				newEntity.getPurchaseItemId());

		TblItem tblItem = currentEntity.getTblItem();
		tblItem = (TblItem) session.load(TblItem.class, tblItem.getItemId());

		TblPurchase newTblPurchase = currentEntity.getTblPurchase();
		session.evict(newTblPurchase);
		// The same evict-then-load step on the parent purchase gives its stored posted state.
		TblPurchase currentTblPurchase = (TblPurchase) session.load(TblPurchase.class, newTblPurchase.getPurchaseId());
		boolean currentIsPosted = currentTblPurchase.isPosted();

		// Undo the changes in current db values
		if (!newIsPosted && currentIsPosted) {
			TblBranch tblBranch = currentEntity.getTblPurchase().getTblBranch();
			if (entity.getTblOrder() != null)
				tblBranch = entity.getTblOrder().getTblBranch();

			TblStock tblStock = ItemUtil.getStock(currentEntity.getTblItem(), tblBranch);

			if (tblStock != null) {
				tblStock = (TblStock) session.load(TblStock.class, tblStock.getStockId());
				int oldQuantity = tblStock.getQuantity();
				int returned = currentEntity.getQuantity();
				// Reversal: 14 in stock minus the 4 stored on the line gives 10, and the cost
				// update receives -4.
				int newQuantity = oldQuantity - returned;
				tblStock.setQuantity(newQuantity);
				CRUDHelper.safeUpdate(tblStock, gazelleContext, session, transactionTag, false, false);

				try {
					BigDecimal unitCost = currentEntity.getUnitCost();
					if (SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourCostIncludesTax())
						unitCost = unitCost.add(currentEntity.getUnitTax(), NumberUtil.getMathContext());
					ItemUtil.updateStockQuantity(oldQuantity, 0 - returned, unitCost,
							currentTblPurchase.getExchangeRate(), tblItem, tblBranch, gazelleContext);
				} catch (Exception e) {
					throw new PropagationException(
							GazelleMessages.getInstance().getCRUDMessage(gazelleContext,
									"operationWillCreateNegativeStockFor") + entity.getTblItem().getName());
				}

				if (currentTblPurchase.getTblTransfers() == null || currentTblPurchase.getTblTransfers().isEmpty())
					tblItem.setDateTimeLastIn(new Date());
				CRUDHelper.safeUpdate(tblItem, gazelleContext, session, transactionTag, false, false);
			}
		}

		// Update stock
		if (newIsPosted && !currentIsPosted) {
			TblBranch tblBranch = currentEntity.getTblPurchase().getTblBranch();
			if (entity.getTblOrder() != null)
				tblBranch = entity.getTblOrder().getTblBranch();

			TblStock tblStock = ItemUtil.getStock(currentEntity.getTblItem(), tblBranch);
			if (tblStock != null) {
				tblStock = (TblStock) session.load(TblStock.class, tblStock.getStockId());
				int oldQuantity = tblStock.getQuantity();
				// The caller's new quantity, unit cost and tax are used here, with the exchange
				// rate of the stored purchase.
				int added = newEntity.getQuantity();
				int newQuantity = oldQuantity + added;
				tblStock.setQuantity(newQuantity);
				CRUDHelper.safeUpdate(tblStock, gazelleContext, session, transactionTag, false, false);

				try {
					BigDecimal unitCost = newEntity.getUnitCost();
					if (SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourCostIncludesTax())
						unitCost = unitCost.add(newEntity.getUnitTax(), NumberUtil.getMathContext());
					ItemUtil.updateStockQuantity(oldQuantity, added, unitCost,
							currentTblPurchase.getExchangeRate(), tblItem, tblBranch, gazelleContext);
				} catch (Exception e) {
					throw new PropagationException(
							GazelleMessages.getInstance().getCRUDMessage(gazelleContext,
									"operationWillCreateNegativeStockFor") + entity.getTblItem().getName());
				}

				if (currentTblPurchase.getTblTransfers() == null || currentTblPurchase.getTblTransfers().isEmpty())
					tblItem.setDateTimeLastIn(new Date());
				CRUDHelper.safeUpdate(tblItem, gazelleContext, session, transactionTag, false, false);
			}
		}

		// update order
		if (currentEntity.getTblOrder() != null) {
			TblOrder tblOrder = (TblOrder) session.load(TblOrder.class, currentEntity.getTblOrder().getOrderId());
			// This runs whether or not stock moved. The stored quantity is given back and the new
			// one taken: 6 pending, 4 stored and 7 new give 6 - 7 + 4 = 3.
			int newQty = tblOrder.getPendingQuantity() - entity.getQuantity() + currentEntity.getQuantity();
			if (newQty < 0)
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext,
						"purchasingMoreThanWhatOrdered"));

			tblOrder.setPendingQuantity(newQty);
			CRUDHelper.safeUpdate(tblOrder, gazelleContext, session, transactionTag, false, false);
		}

		// Merging copies the caller's detached line and purchase state onto managed instances; the
		// merged line is what the caller gets back.
		newEntity = (TblPurchaseItem) session.merge(newEntity);
		newEntity.setTblPurchase((TblPurchase) session.merge(newTblPurchase));

		logger.exitMethod(methodName, newEntity);
		return newEntity;
	}

	/**
	 * Reverses a line before removal. If the stored purchase is posted, the stored quantity leaves
	 * stock. A linked order gets that quantity back as pending.
	 */
	public TblPurchaseItem propagateDelete(TblPurchaseItem entity, GazelleContext gazelleContext, Session session,
			String transactionTag)
					throws GazelleException {

		final String methodName = "propagateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		TblPurchaseItem newEntity = entity;
		session.evict(newEntity);
		TblPurchaseItem currentEntity = (TblPurchaseItem) session.load(TblPurchaseItem.class,
				newEntity.getPurchaseItemId());

		TblItem tblItem = currentEntity.getTblItem();
		tblItem = (TblItem) session.load(TblItem.class, tblItem.getItemId());

		TblPurchase newTblPurchase = currentEntity.getTblPurchase();
		TblPurchase currentTblPurchase = (TblPurchase) session.load(TblPurchase.class, newTblPurchase.getPurchaseId());
		boolean currentIsPosted = currentTblPurchase.isPosted();

		// Undo the changes in current db values
		if (currentIsPosted) {
			TblBranch tblBranch = currentEntity.getTblPurchase().getTblBranch();
			if (entity.getTblOrder() != null)
				tblBranch = entity.getTblOrder().getTblBranch();

			TblStock tblStock = ItemUtil.getStock(currentEntity.getTblItem(), tblBranch);

			if (tblStock != null) {
				tblStock = (TblStock) session.load(TblStock.class, tblStock.getStockId());
				int oldQuantity = tblStock.getQuantity();
				int returned = currentEntity.getQuantity();
				int newQuantity = oldQuantity - returned;
				tblStock.setQuantity(newQuantity);
				CRUDHelper.safeUpdate(tblStock, gazelleContext, session, transactionTag, false, false);

				try {
					BigDecimal unitCost = currentEntity.getUnitCost();
					if (SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourCostIncludesTax())
						unitCost = unitCost.add(currentEntity.getUnitTax(), NumberUtil.getMathContext());
					ItemUtil.updateStockQuantity(oldQuantity, 0 - returned, unitCost,
							currentTblPurchase.getExchangeRate(), tblItem, tblBranch, gazelleContext);
				} catch (Exception e) {
					throw new PropagationException(
							GazelleMessages.getInstance().getCRUDMessage(gazelleContext,
									"operationWillCreateNegativeStockFor") + entity.getTblItem().getName());
				}

				// Here the item is saved for its cost update only; its last-in time is not
				// touched.
				CRUDHelper.safeUpdate(tblItem, gazelleContext, session, transactionTag, false, false);
			}
		}

		// update order
		if (currentEntity.getTblOrder() != null) {
			TblOrder tblOrder = (TblOrder) session.load(TblOrder.class, currentEntity.getTblOrder().getOrderId());
			// Giving 4 back to an order with 6 pending gives 10.
			int newQty = tblOrder.getPendingQuantity() + currentEntity.getQuantity();
			if (newQty < 0)
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext,
						"purchasingMoreThanWhatOrdered"));

			tblOrder.setPendingQuantity(newQty);
			CRUDHelper.safeUpdate(tblOrder, gazelleContext, session, transactionTag, false, false);
		}

		newEntity = (TblPurchaseItem) session.merge(newEntity);
		newEntity.setTblPurchase((TblPurchase) session.merge(newTblPurchase));

		logger.exitMethod(methodName, newEntity);
		return newEntity;
	}
}
