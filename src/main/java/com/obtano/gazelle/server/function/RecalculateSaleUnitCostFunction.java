package com.obtano.gazelle.server.function;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.function.base.GazelleEntityFunction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.entity.TblOrder;
import com.obtano.gazelle.shared.entity.TblPurchaseItem;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.CurrencyUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.hibernate.Session;

/**
 * Handles calculating unit cost as an average of all associated purchase items.
 *
 */
public class RecalculateSaleUnitCostFunction extends GazelleEntityFunction<Boolean> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(RecalculateSaleUnitCostFunction.class);

	@Override
	public Boolean execute(Function<Boolean> function, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "execute";
		logger.enterMethod(methodName, function, gazelleContext, session, transactionTag);

		ArrayList<TblSaleItem> saleItems = null;
		try {
			// The argument must be an ArrayList itself, not just any List. A missing argument or a
			// wrong type is rethrown as a ValidationException.
			saleItems = (ArrayList<TblSaleItem>) function.getArguments().get(0);
		} catch (Exception e) {
			throw new ValidationException(e);
		}

		// sale items may contain duplicates here
		// so, reprocess them without duplicates:
		// do a merge, then a contains check on the merged items
		ArrayList<TblSaleItem> tblSaleItems = new ArrayList<TblSaleItem>();
		for (TblSaleItem tblSaleItem : saleItems) {
			// merge returns the session's own instance for a row, so two copies of the same sale
			// item become one object, and the contains check keeps only the first.
			TblSaleItem mergedTblSaleItem = (TblSaleItem) session.merge(tblSaleItem);
			if (tblSaleItems.contains(mergedTblSaleItem) == false) {
				tblSaleItems.add(mergedTblSaleItem);
			}
		}

		boolean result = recalculateUnitCost(tblSaleItems, gazelleContext, session, transactionTag);
		logger.exitMethod(methodName, result);
		return result;
	}

	/*
	 * Recalculates unit cost information for the specified TblSaleItem list.
	 */
	private boolean recalculateUnitCost(ArrayList<TblSaleItem> tblSaleItems, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "recalculateUnitCost";
		logger.enterMethod(methodName, tblSaleItems, gazelleContext, session, transactionTag);
		for (TblSaleItem tblSaleItem : tblSaleItems) {
			recalculateUnitCost(tblSaleItem, gazelleContext, session, transactionTag);
		}
		logger.exitMethod(methodName, true);
		return true;
	}

	/*
	 * Recalculates unit cost information for the specified TblSaleItem.
	 */
	private boolean recalculateUnitCost(TblSaleItem saleItemRef, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "recalculateUnitCost";
		logger.enterMethod(methodName, saleItemRef, gazelleContext, session, transactionTag);

		// Load the sale item
		int totalQuantity = 0;
		BigDecimal totalCost = BigDecimal.ZERO;
		TblSaleItem tblSaleItem = (TblSaleItem) session.load(TblSaleItem.class, saleItemRef.getSaleItemId());
		ArrayList<TblPurchaseItem> tblPurchaseItems = new ArrayList<TblPurchaseItem>();

		// Collect the purchase items of all orders for this sale item
		Set<TblOrder> tblOrders = tblSaleItem.getTblOrders();
		for (Iterator<TblOrder> it = tblOrders.iterator(); it.hasNext();) {
			TblOrder tblOrder = it.next();
			tblPurchaseItems.addAll(tblOrder.getTblPurchaseItems());
		}

		for (TblPurchaseItem tblPurchaseItem : tblPurchaseItems) {
			totalQuantity += tblPurchaseItem.getQuantity();

			// only thing is, if purchase is in different currency, we have to apply currency conversion
			double compExchangeRate = tblPurchaseItem.getTblPurchase().getExchangeRate() / saleItemRef.getTblSale().getExchangeRate();
			BigDecimal unitCost = tblPurchaseItem.getUnitCost();
			// When the tenant setting is on, tax is added per unit before conversion, so it is
			// weighted by quantity like the cost.
			if (SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourCostIncludesTax()) {
				unitCost = unitCost.add(tblPurchaseItem.getUnitTax(), NumberUtil.getMathContext());
			}
			BigDecimal convertedCost = CurrencyUtil.convertCurrency(unitCost, compExchangeRate);
			// Each line counts by its quantity. Two units at 10 and three at 20 total 80, and 80 /
			// 5 gives a unit cost of 16.
			totalCost = totalCost.add(convertedCost.multiply(new BigDecimal(tblPurchaseItem.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());
		}

		BigDecimal finalUnitCost = BigDecimal.ZERO;
		// With no purchase items, or a total quantity of zero or below, the cost becomes null
		// instead of dividing by zero.
		if (totalQuantity > 0) {
			finalUnitCost = totalCost.divide(new BigDecimal(totalQuantity), NumberUtil.getMathContext());
		} else {
			finalUnitCost = null;
		}

		// Validate the profit tracking for the specified item
		if (tblSaleItem.getTblItem().isTrackProfit()) {
			tblSaleItem.setUnitCost(finalUnitCost);
			logger.debug(methodName, "Final unit cost for sale item : " + tblSaleItem.getSaleItemId() + " = " + finalUnitCost);

		} else {
			// Reset the unit cost to null
			// Unit cost is only calculated for items where profit tracking is
			// enabled
			tblSaleItem.setUnitCost(null);
			logger.debug(methodName, "Unit cost not tracked for sale item : " + tblSaleItem.getSaleItemId());
		}
		CRUDHelper.safeUpdate(tblSaleItem, gazelleContext, session, transactionTag, false, false);

		logger.exitMethod(methodName, true);
		return true;
	}

}
