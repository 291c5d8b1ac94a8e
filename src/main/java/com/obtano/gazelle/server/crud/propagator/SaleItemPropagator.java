package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.PropagationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.CurrencyUtil;
import com.obtano.gazelle.shared.util.ItemUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;

import org.hibernate.Session;

/**
 * Keeps branch stock and item costing in step with sale lines. A created line takes its quantity
 * off stock, an updated line applies the difference from the stored line, and a deleted line puts
 * the stored quantity back. A unit cost is only written onto a line while it is still null.
 */
public class SaleItemPropagator implements CRUDPropagator<TblSaleItem> {
	static final boolean ALLOW_BELOW_STOCK_LEVEL = true;

	static GazelleLogger	logger	= GazelleLoggerFactory.getLogger(SaleItemPropagator.class);

	/**
	 * Takes the line's quantity off the branch stock and records the unit cost used for profit.
	 * Items with no stock record for this branch skip stock and get a unit cost from the item's
	 * base cost price only. The line is changed in place and null is returned.
	 */
	@Override
	public TblSaleItem propagateCreate(TblSaleItem entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "propagateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// ------------------------------------------------
		// Identify branch
		// ------------------------------------------------

		TblBranch tblBranch = entity.getTblSale().getTblBranch();

		// ------------------------------------------------
		// Update stock
		// ------------------------------------------------

		// get stock and save
		TblStock tblStock = ItemUtil.getStock(entity.getTblItem(), tblBranch);

		// With no stock record for the item at this branch, stock is left alone; see the else
		// branch.
		if (tblStock != null) {
			tblStock = (TblStock) session.load(TblStock.class, tblStock.getStockId());

			int deducted = entity.getQuantity();
			int oldQuantity = tblStock.getQuantity();

			// if we're renting, some the quantity was pending at this stage, so don't take it off stock
			if (ItemUtil.isRentalItem(entity.getTblItem()) && entity.getPendingCollectionQuantity() == 0) {
				// A zero movement still runs the costing below.
				deducted = 0;
			}

			// For example, 10 in stock and a line quantity of 3 gives 7. Nothing here stops the
			// result going below zero.
			int newQuantity = oldQuantity - deducted;

			// The check is inclusive: with a minimum of 7, landing on exactly 7 already posts the
			// event. It is posted on every such sale, not only when first crossing the minimum.
			if (newQuantity <= tblStock.getMinimumQty()) {
				String message = entity.getTblItem().getName() + ", " + tblBranch.getName() + " : " + newQuantity + " <= " + tblStock.getMinimumQty();
				EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 22, entity.getTblItem().getBarcode(), message);
			}

			// The record now holds newQuantity, so the costing below is given oldQuantity
			// explicitly.
			tblStock.setQuantity(newQuantity);
			CRUDHelper.safeUpdate(tblStock, gazelleContext, session, transactionTag, false, false, false);

			// ------------------------------------------------
			// Save average cost price
			// ------------------------------------------------

			TblItem tblItem = (TblItem) session.load(TblItem.class, entity.getTblItem().getItemId());

			try {
				// The cost is read before updateStockQuantity runs, so it reflects stock as it
				// stood before this line.
				BigDecimal unitCost = ItemUtil.getCostPrice(tblItem, tblBranch, gazelleContext);
				// The movement is negative for a sale: a quantity of 3 passes -3. The returned
				// flag reports that stock went below the level the costing was based on.
				boolean belowStockLevel = ItemUtil.updateStockQuantity(oldQuantity, 0 - deducted, unitCost, entity.getTblSale().getExchangeRate(), tblItem, tblBranch,
						gazelleContext);

				// Only profit-tracked items get a unit cost, and only when none is set yet, so a
				// cost fixed earlier is never overwritten.
				if (tblItem.isTrackProfit()) {
					if (entity.getUnitCost() == null) {
						if (belowStockLevel) {
							// the stock went below the current stock level

							// the costing was not based on the real stock level (as changed) so the profit should be based on the last know costing

							// get item cost price, in the base currency this corresponds to the FIFO cost price
							BigDecimal baseUnitCost = ItemUtil.getBaseCostPrice(tblItem, tblBranch, gazelleContext);

							// set unit cost for later use in client and server side re-calculations
							// don't set it for renta items if fully returned, as it is not invoiced at all
							if (entity.getPendingCollectionQuantity() == 0 && !NumberUtil.bigDecimalEquals(baseUnitCost, BigDecimal.ZERO)) {
								// A zero base cost leaves the unit cost null.
								entity.setUnitCost(baseUnitCost);
							}

						} else {
							// save unit cost for later use in client and server side re-calculations
							// signal that we've updated this entity (the OUT stock movement was created within the process), otherwise we have a loop!
							entity.setUnitCost(unitCost);
						}

					}
				}
			} catch (Exception e) {
				// Every exception from the costing block, whatever its cause, is reported as not
				// enough stock for this item, and the original exception is not kept.
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "notEnoughStockFor") + entity.getTblItem().getName());
			}

			// The item is only saved when the costing finished; an exception above skips this
			// save.
			CRUDHelper.safeUpdate(tblItem, gazelleContext, session, transactionTag, false, false);

		} else {

			TblItem tblItem = (TblItem) session.load(TblItem.class, entity.getTblItem().getItemId());

			// when not tracking stock, the costs are not being consolidated
			// as such the only option is to base the calculations on the FIFO base costs
			if (entity.getUnitCost() == null && entity.getPendingCollectionQuantity() == 0 && tblItem.isTrackProfit() && tblItem.getBaseCostPrice() != null) {

				// Uses the exchange rate between this branch's country and the HQ branch's
				// country.
				BigDecimal costPrice = CurrencyUtil.convertCurrency(tblItem.getBaseCostPrice(),
						CurrencyUtil.getExchangeRate(tblBranch.getTblCountry(), gazelleContext.getHqTblBranch().getTblCountry()));

				// do not set it for rental items (unless full return)
				// save unit cost for later use in client and server side re-calculations
				entity.setUnitCost(costPrice);
			}
		}

		// The line was changed in place; nothing is returned.
		logger.exitMethod(methodName, null);
		return null;
	}

	/**
	 * Applies the difference between the stored line and the incoming one to stock, then merges
	 * the incoming line. Branch, stock and item come from the stored line.
	 */
	@Override
	public TblSaleItem propagateUpdate(TblSaleItem entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "propagateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// ------------------------------------------------
		// Identify branch
		// ------------------------------------------------

		TblSaleItem newEntity = entity;

		// must do session.evict(), otherwise session.merge() will use the object already stored in the session, so when doing
		// session.load() it will not call the database to load the entity, and will use the object already stored in the session
		session.evict(newEntity);

		// Loaded after the evict, so this holds the stored values, not the incoming ones.
		TblSaleItem currentEntity = (TblSaleItem) session.load(TblSaleItem.class, newEntity.getSaleItemId());

		TblBranch tblBranch = currentEntity.getTblSale().getTblBranch();

		// ------------------------------------------------
		// Update stock
		// ------------------------------------------------

		// get stock and save
		TblStock tblStock = ItemUtil.getStock(currentEntity.getTblItem(), tblBranch);

		if (tblStock != null) {
			tblStock = (TblStock) session.load(TblStock.class, tblStock.getStockId());

			int oldQuantity = tblStock.getQuantity();

			int deducted = newEntity.getQuantity();
			int returned = currentEntity.getQuantity();
			// Positive means stock goes back up: stored 5 and new 3 gives +2, stored 3 and new 5
			// gives -2.
			int changed = returned - deducted;

			// if we're renting, and the quantities are the same, this update redefines the pendingCollectionQty on the returned entity
			if (ItemUtil.isRentalItem(entity.getTblItem()) && currentEntity.getQuantity() == newEntity.getQuantity()) {

				// if we're setting to return the quantity that was pending collection
				if (currentEntity.getPendingCollectionQuantity() > 0 && newEntity.getPendingCollectionQuantity() == 0) {
					// put all this quantity back onto stock
					changed = newEntity.getQuantity();
				} else if (currentEntity.getPendingCollectionQuantity() == 0 && newEntity.getPendingCollectionQuantity() > 0) {
					// remove all this quantity from stock
					changed = 0 - newEntity.getQuantity();
				}
			}

			// Rental example with quantity 4 on both sides: pending going from above zero to zero
			// gives +4, from zero to above zero gives -4. Any other pending change with equal
			// quantities gives 0.
			int newQuantity = oldQuantity + changed;
			tblStock.setQuantity(newQuantity);

			// Posted even when the update raises stock, as long as the result is at or below the
			// minimum.
			if (newQuantity <= tblStock.getMinimumQty()) {
				String message = entity.getTblItem().getName() + ", " + tblBranch.getName() + " : " + newQuantity + " <= " + tblStock.getMinimumQty();
				EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 22, entity.getTblItem().getBarcode(), message);
			}

			CRUDHelper.safeUpdate(tblStock, gazelleContext, session, transactionTag, false, false, false);

			// ------------------------------------------------
			// Save average cost price
			// ------------------------------------------------

			TblItem tblItem = currentEntity.getTblItem();

			try {
				BigDecimal unitCost = ItemUtil.getCostPrice(tblItem, tblBranch, gazelleContext);
				// Same costing as on create, with changed as the signed movement.
				boolean belowStockLevel = ItemUtil.updateStockQuantity(oldQuantity, changed, unitCost, entity.getTblSale().getExchangeRate(), tblItem, tblBranch,
						gazelleContext);

				if (tblItem.isTrackProfit()) {
					if (entity.getUnitCost() == null) {
						if (belowStockLevel) {
							// the stock went below the current stock level

							// the costing was not based on the real stock level (as changed) so the profit should be based on the last know costing

							// get item cost price, in the base currency this corresponds to the FIFO cost price
							BigDecimal baseUnitCost = ItemUtil.getBaseCostPrice(tblItem, tblBranch, gazelleContext);

							// set unit cost for later use in client and server side re-calculations
							// don't set it for renta items if fully returned, as it is not invoiced at all
							if (entity.getPendingCollectionQuantity() == 0 && !NumberUtil.bigDecimalEquals(baseUnitCost, BigDecimal.ZERO)) {
								entity.setUnitCost(baseUnitCost);

							}
						} else {
							// save unit cost for later use in client and server side re-calculations
							// signal that we've updated this entity (the IN stock movement was created within the process), otherwise we have a loop!
							entity.setUnitCost(unitCost);
						}

					}
				}
			} catch (Exception e) {
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "notEnoughStockFor") + entity.getTblItem().getName());
			}

			CRUDHelper.safeUpdate(tblItem, gazelleContext, session, transactionTag, false, false);

		}

		// The incoming line is merged and returned whether or not a stock record exists.
		TblSaleItem result = (TblSaleItem) session.merge(newEntity);

		logger.exitMethod(methodName, result);
		return result;
	}

	/**
	 * Puts the stored line's quantity back on stock and runs the costing with that positive
	 * movement. Unlike create and update, no low-stock event is posted.
	 */
	@Override
	public TblSaleItem propagateDelete(TblSaleItem entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "propagateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// ------------------------------------------------
		// Identify branch
		// ------------------------------------------------

		TblSaleItem newEntity = entity;

		// must do session.evict(), otherwise session.merge() will use the object already stored in the session, so when doing
		// session.load() it will not call the database to load the entity, and will use the object already stored in the session
		session.evict(newEntity);

		TblSaleItem currentEntity = (TblSaleItem) session.load(TblSaleItem.class, newEntity.getSaleItemId());

		TblBranch tblBranch = currentEntity.getTblSale().getTblBranch();

		// ------------------------------------------------
		// Update stock
		// ------------------------------------------------

		// get stock and save
		TblStock tblStock = ItemUtil.getStock(currentEntity.getTblItem(), tblBranch);

		if (tblStock != null) {
			tblStock = (TblStock) session.load(TblStock.class, tblStock.getStockId());

			int oldQuantity = tblStock.getQuantity();

			int returned = currentEntity.getQuantity();

			// if we're renting, some the quantity was pending at this stage, so don't add it back to stock
			if (ItemUtil.isRentalItem(entity.getTblItem()) && newEntity.getPendingCollectionQuantity() == 0) {
				returned = 0;
			}

			// For example, 7 in stock and a stored line of 3 gives 10. A rental line with nothing
			// pending on the incoming entity adds nothing.
			int newQuantity = oldQuantity + returned;

			tblStock.setQuantity(newQuantity);
			CRUDHelper.safeUpdate(tblStock, gazelleContext, session, transactionTag, false, false, false);

			// ------------------------------------------------
			// Delete average cost price
			// ------------------------------------------------

			TblItem tblItem = (TblItem) session.load(TblItem.class, entity.getTblItem().getItemId());

			try {
				BigDecimal unitCost = ItemUtil.getCostPrice(tblItem, tblBranch, gazelleContext);
				boolean belowStockLevel = ItemUtil.updateStockQuantity(oldQuantity, returned, unitCost, entity.getTblSale().getExchangeRate(), tblItem, tblBranch,
						gazelleContext);

				if (tblItem.isTrackProfit()) {
					if (entity.getUnitCost() == null) {
						if (belowStockLevel) {
							// the stock went below the current stock level

							// the costing was not based on the real stock level (as changed) so the profit should be based on the last know costing

							// get item cost price, in the base currency this corresponds to the FIFO cost price
							BigDecimal baseUnitCost = ItemUtil.getBaseCostPrice(tblItem, tblBranch, gazelleContext);

							// set unit cost for later use in client and server side re-calculations
							// don't set it for renta items if fully returned, as it is not invoiced at all
							if (entity.getPendingCollectionQuantity() == 0 && !NumberUtil.bigDecimalEquals(baseUnitCost, BigDecimal.ZERO)) {
								entity.setUnitCost(baseUnitCost);
							}
						} else {
							// save unit cost for later use in client and server side re-calculations
							// signal that we've updated this entity (the IN stock movement was created within the process), otherwise we have a loop!
							entity.setUnitCost(unitCost);
						}
					}
				}
			} catch (Exception e) {
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "notEnoughStockFor") + entity.getTblItem().getName());
			}

			CRUDHelper.safeUpdate(tblItem, gazelleContext, session, transactionTag, false, false);
		}

		// Returned after the merge whether or not a stock record exists.
		TblSaleItem result = (TblSaleItem) session.merge(newEntity);

		logger.exitMethod(methodName, result);
		return result;
	}

}
