package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblOrder;
import com.obtano.gazelle.shared.entity.TblPurchaseItem;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.entity.TblTransfer;
import com.obtano.gazelle.shared.entity.TblTransferItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.PropagationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.ItemUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.util.HashSet;

import org.hibernate.Session;

/**
 * Keeps each transfer item's purchase item and the source branch stock in step with it. Each
 * transfer item owns one purchase item, created and deleted here. Stock moves only when the parent
 * transfer is posted or changes posted state.
 */
public class TransferItemPropagator implements CRUDPropagator<TblTransferItem> {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(TransferItemPropagator.class);

	/***************************************************************************
	 * Method: propagateCreate, propagates the CRUD.create operation to the purchase item and the stock
	 */
	@Override
	public TblTransferItem propagateCreate(TblTransferItem entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		// Expects tblItem, tblTransfer, quantity, unitCost, unitSell and unitTax to be set. The
		// transfer's purchase is read as is, so it should already be linked to the transfer.
		final String methodName = "propagateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		/*
		 * required attributes
		 * tblItem
		 * tblTransfer
		 * quantity
		 * unitCost
		 * unitSell
		 * unitTax
		 */
		TblItem tblItem = entity.getTblItem();

		// Reloads the item in this session so that the stock and item updates below act on a
		// session-bound instance, not on the reference the entity carries.
		tblItem = (TblItem) session.load(TblItem.class, tblItem.getItemId());

		// creating tblPurchaseItem and setting its properties
		TblPurchaseItem tblPurchaseItem = new TblPurchaseItem(null, tblItem, entity.getUnitSell(), entity.getQuantity(), entity.getUnitTax());
		// Both sides of the link are set before the create, so the purchase item is saved already
		// pointing back to this transfer item.
		HashSet<TblTransferItem> tblTransferItems = new HashSet<TblTransferItem>();
		tblTransferItems.add(entity);
		tblPurchaseItem.setTblTransferItems(tblTransferItems);
		tblPurchaseItem.setTblPurchase(entity.getTblTransfer().getTblPurchase());
		entity.setTblPurchaseItem(tblPurchaseItem);	// establishing link

		// if order exists for this item then set the link
		if (entity.getTblOrder() != null) {
			// Loads the order by id so the purchase item references a session-bound order rather
			// than the caller's copy.
			TblOrder link = (TblOrder) session.load(TblOrder.class, entity.getTblOrder().getOrderId());
			tblPurchaseItem.setTblOrder(link);
		}

		// issuing CRUD.CREATE to tblPurchaseItem
		CRUDHelper.safeCreate(tblPurchaseItem, gazelleContext, session, transactionTag, false, true);

		TblTransfer tblTransfer = entity.getTblTransfer();

		// An unposted transfer only gets its purchase item. If no stock row exists for this item
		// and branch, nothing is deducted and no error is raised.
		if (tblTransfer.isPosted() == true) {
			TblBranch tblBranch = entity.getTblTransfer().getTblBranchByBranchId();
			TblStock tblStock = ItemUtil.getStock(tblItem, tblBranch);

			if (tblStock != null) {
				// updating the existing stock record
				tblStock = (TblStock) session.load(TblStock.class, tblStock.getStockId());
				int oldQuantity = tblStock.getQuantity();
				int purchased = entity.getQuantity();
				// The transferred quantity leaves the source branch: 10 in stock with 4
				// transferred gives 6. A negative result is not checked here.
				int newQuantity = oldQuantity - purchased;

				// generating event if minimum amount crossed
				if (newQuantity <= tblStock.getMinimumQty()) {
					final String message = entity.getTblItem().getName() + ", " + tblBranch.getName() + " : " + newQuantity + " <= " + tblStock.getMinimumQty();
					EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 22, entity.getTblItem().getBarcode(), message);
				}

				tblStock.setQuantity(newQuantity);
				CRUDHelper.safeUpdate(tblStock, gazelleContext, session, transactionTag, false, true);

				// update inventory
				try {
					// determining the cost price based on behaviour setting
					BigDecimal unitCost = entity.getUnitCost();
					// With cost-includes-tax on, a unit cost of 10.00 and a tax of 1.50 give 11.50
					// for the inventory update.
					if (SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourCostIncludesTax())
						unitCost = unitCost.add(entity.getUnitTax(), NumberUtil.getMathContext());

					// Passes the pre-deduction level together with a negative delta, so the callee
					// sees both the old quantity and the movement.
					ItemUtil.updateStockQuantity(oldQuantity, (0 - purchased), unitCost, tblTransfer.getTblBranchByBranchId().getTblCountry().getExchangeRate(), tblItem, tblBranch, gazelleContext);
				}
				catch (Exception e) {
					// Any exception from the block above, whatever its cause, is reported as the
					// negative-stock message plus the item name.
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "operationWillCreateNegativeStockFor") + entity.getTblItem().getName());
				}

				// The item is saved after updateStockQuantity, which receives it, so whatever that
				// call sets on it is persisted.
				CRUDHelper.safeUpdate(tblItem, gazelleContext, session, transactionTag, false, true);
			}
		}

		logger.exitMethod(methodName, entity);
		return entity;
	}

	/***************************************************************************
	 * Method: propagateUpdate, propagates the CRUD.update operation to the purchase item and the stock
	 */
	@Override
	public TblTransferItem propagateUpdate(TblTransferItem entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		// The purchase item always mirrors the incoming values. Stock changes only when the posted
		// flag changes. Posting deducts the stored quantity, and unposting adds back the stored
		// quantity. If the flag stays the same, an edited quantity does not touch stock.
		final String methodName = "propagateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// propagating the CRUD.UPDATE to tbl_purchase_item
		TblPurchaseItem tblPurchaseItem = entity.getTblPurchaseItem();
		tblPurchaseItem.setQuantity(entity.getQuantity());
		tblPurchaseItem.setUnitCost(entity.getUnitSell());
		tblPurchaseItem.setUnitTax(entity.getUnitTax());
		tblPurchaseItem.setTblItem(entity.getTblItem());

		CRUDHelper.safeUpdate(tblPurchaseItem, gazelleContext, session, transactionTag, false, true);

		// entity is the new object
		// currentEntity is the current object
		TblTransferItem newEntity = entity;
		TblTransfer newTblTransfer = newEntity.getTblTransfer();
		// The incoming posted flag is captured before eviction, since the stored state is compared
		// against it below.
		boolean newIsPosted = newTblTransfer.isPosted();
		// Without this eviction, the load below would return this same incoming instance from the
		// session cache instead of the stored row.
		session.evict(newEntity);

		TblTransferItem currentEntity = (TblTransferItem) session.load(TblTransferItem.class, newEntity.getTransferItemId());
		TblItem tblItem = currentEntity.getTblItem();
		tblItem = (TblItem) session.load(TblItem.class, tblItem.getItemId());
		// Evicted for the same reason, so that currentTblTransfer carries the stored posted flag.
		session.evict(newTblTransfer);

		TblTransfer currentTblTransfer = (TblTransfer) session.load(TblTransfer.class, newTblTransfer.getTransferId());
		boolean currentIsPosted = currentTblTransfer.isPosted();

		// scenario where new transfer is saved as posted
		if (newIsPosted == true && currentIsPosted == false) {
			TblBranch tblBranch = currentEntity.getTblTransfer().getTblBranchByBranchId();
			TblStock tblStock = ItemUtil.getStock(tblItem, tblBranch);

			if (tblStock != null) {
				// updating the existing stock record
				tblStock = (TblStock) session.load(TblStock.class, tblStock.getStockId());
				int oldQuantity = tblStock.getQuantity();
				int returned = currentEntity.getQuantity();
				int newQuantity = oldQuantity - returned;

				tblStock.setQuantity(newQuantity);

				// generating event if minimum amount crossed
				if (newQuantity <= tblStock.getMinimumQty()) {
					final String message = entity.getTblItem().getName() + ", " + tblBranch.getName() + " : " + newQuantity + " <= " + tblStock.getMinimumQty();
					EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 22, entity.getTblItem().getBarcode(), message);
				}

				CRUDHelper.safeUpdate(tblStock, gazelleContext, session, transactionTag, false, true);

				try {
					// determining the cost price based on behaviour setting
					BigDecimal unitCost = currentEntity.getUnitCost();
					if (SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourCostIncludesTax())
						unitCost = unitCost.add(currentEntity.getUnitTax(), NumberUtil.getMathContext());

					// update inventory
					ItemUtil.updateStockQuantity(oldQuantity, (0 - returned), unitCost, currentTblTransfer.getExchangeRate(), tblItem, tblBranch, gazelleContext);
				}
				catch (Exception e) {
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "operationWillCreateNegativeStockFor") + entity.getTblItem().getName());
				}

				CRUDHelper.safeUpdate(tblItem, gazelleContext, session, transactionTag, false, true);
			}
		}

		// scenario where existing posted transfer is unposted
		if (newIsPosted == false && currentIsPosted == true) {
			TblBranch tblBranch = currentEntity.getTblTransfer().getTblBranchByBranchId();
			TblStock tblStock = ItemUtil.getStock(tblItem, tblBranch);

			if (tblStock != null) {
				// updating the existing stock record
				tblStock = (TblStock) session.load(TblStock.class, tblStock.getStockId());
				int oldQuantity = tblStock.getQuantity();
				int added = currentEntity.getQuantity();
				int newQuantity = oldQuantity + added;

				tblStock.setQuantity(newQuantity);

				if (newQuantity <= tblStock.getMinimumQty()) {
					final String message = entity.getTblItem().getName() + ", " + tblBranch.getName() + " : " + newQuantity + " <= " + tblStock.getMinimumQty();
					EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 22, entity.getTblItem().getBarcode(), message);
				}

				CRUDHelper.safeUpdate(tblStock, gazelleContext, session, transactionTag, false, true);

				try {
					// determining the cost price based on behaviour setting
					BigDecimal unitCost = newEntity.getUnitCost();
					if (SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourCostIncludesTax())
						unitCost = unitCost.add(newEntity.getUnitTax(), NumberUtil.getMathContext());

					// update inventory
					ItemUtil.updateStockQuantity(oldQuantity, added, unitCost, currentTblTransfer.getExchangeRate(), tblItem, tblBranch, gazelleContext);
				}
				catch (Exception e) {
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "operationWillCreateNegativeStockFor") + entity.getTblItem().getName());
				}

				CRUDHelper.safeUpdate(tblItem, gazelleContext, session, transactionTag, false, true);
			}
		}

		/*
		 * Prefer to make use of the new object rather than the current object as the old must express the initial state
		 */
		newEntity = (TblTransferItem) session.merge(newEntity);
		logger.exitMethod(methodName, newEntity);
		// Returns the merged instance, because the argument was evicted above and is no longer
		// tracked by the session.
		return newEntity;
	}

	/***************************************************************************
	 * Method: propagateDelete, propagates the CRUD.delete operation to the purchase item and the stock
	 */
	@Override
	public TblTransferItem propagateDelete(TblTransferItem entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		// Deletes the purchase item first. Then, only if the stored transfer is posted, returns
		// the stored quantity to the source branch stock.
		final String methodName = "propagateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		TblPurchaseItem tblPurchaseItem = entity.getTblPurchaseItem();

		// load item and delete
		tblPurchaseItem = (TblPurchaseItem) session.load(TblPurchaseItem.class, tblPurchaseItem.getPurchaseItemId());
		CRUDHelper.safeDelete(tblPurchaseItem, gazelleContext, session, transactionTag, false, true);

		// entity is the new object
		// currentEntity is the current object
		TblTransferItem newEntity = entity;
		TblTransfer newTblTransfer = newEntity.getTblTransfer();
		// Eviction makes the load below read the stored row rather than the caller's instance.
		session.evict(newEntity);

		TblTransferItem currentEntity = (TblTransferItem) session.load(TblTransferItem.class, newEntity.getTransferItemId());
		TblItem tblItem = currentEntity.getTblItem();
		tblItem = (TblItem) session.load(TblItem.class, tblItem.getItemId());
		session.evict(newTblTransfer);

		TblTransfer currentTblTransfer = (TblTransfer) session.load(TblTransfer.class, newTblTransfer.getTransferId());
		boolean currentIsPosted = currentTblTransfer.isPosted();

		if (currentIsPosted == true) {
			TblBranch tblBranch = currentEntity.getTblTransfer().getTblBranchByBranchId();
			TblStock tblStock = ItemUtil.getStock(tblItem, tblBranch);

			if (tblStock != null) {
				// updating the existing stock record
				tblStock = (TblStock) session.load(TblStock.class, tblStock.getStockId());
				int oldQuantity = tblStock.getQuantity();
				int returned = currentEntity.getQuantity();
				// Stock of 6 with a quantity of 4 returned becomes 10. No minimum-level event is
				// posted on this path.
				int newQuantity = oldQuantity + returned;

				tblStock.setQuantity(newQuantity);
				CRUDHelper.safeUpdate(tblStock, gazelleContext, session, transactionTag, false, true);

				try {
					// determining the cost price based on behaviour setting
					BigDecimal unitCost = currentEntity.getUnitCost();
					if (SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourCostIncludesTax())
						unitCost = unitCost.add(currentEntity.getUnitTax(), NumberUtil.getMathContext());

					// update inventory
					ItemUtil.updateStockQuantity(oldQuantity, returned, unitCost, currentTblTransfer.getExchangeRate(), tblItem, tblBranch, gazelleContext);
				}
				catch (Exception e) {
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "operationWillCreateNegativeStockFor") + entity.getTblItem().getName());
				}

				CRUDHelper.safeUpdate(tblItem, gazelleContext, session, transactionTag, false, true);
			}
		}

		// Prefer to make use of the new object rather than the current object as the old must express the initial state
		newEntity = (TblTransferItem) session.merge(newEntity);

		// clearing the purchase item link and setting the merged transfer into our new entity
		newEntity.setTblPurchaseItem(null);
		// The transfer was evicted above, so it is merged back to give the returned entity a
		// session-bound transfer.
		newEntity.setTblTransfer((TblTransfer) session.merge(newTblTransfer));

		logger.exitMethod(methodName, newEntity);
		return newEntity;
	}
}
