/*
 * Checks that orders never take more units from a sale item than that sale item holds. Create and
 * update each put the main action and its additional actions into one list and pass it to
 * validateQuantity. That method keeps a map of remaining quantity per sale item and a list of
 * orders touched by the request. A first pass subtracts the orders being created or updated and
 * registers the sale items of deleted orders. A second pass loads each sale item from the session
 * and subtracts its stored orders that the request does not touch, so any remainder below zero
 * throws ValidationException; delete and read only log.
 */
package com.obtano.gazelle.server.crud.validator.action;

import com.obtano.gazelle.server.crud.validator.action.base.CRUDActionValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.entity.TblOrder;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.EntityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

public class OrderActionValidator implements CRUDActionValidator<TblOrder> {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(OrderActionValidator.class);

	@Override
	public void validateCreateAction(Create<TblOrder> create, GazelleContext gazelleContext, Session session, String transactionTag, boolean main)
			throws GazelleException {
		String methodName = "validateCreateAction";
		logger.enterMethod(methodName, create, gazelleContext, session, transactionTag);

		// The main action goes first, so its orders are counted in the same totals as orders in
		// the additional actions that share a sale item.
		ArrayList<Action<?>> actions = new ArrayList<Action<?>>();
		actions.add(create);
		actions.addAll(create.getAdditionalActions());
		
		validateQuantity(actions, session, gazelleContext);

		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdateAction(Update<TblOrder> update, GazelleContext gazelleContext, Session session, String transactionTag, boolean main)
			throws GazelleException {
		String methodName = "validateUpdateAction";
		logger.enterMethod(methodName, update, gazelleContext, session, transactionTag);

		ArrayList<Action<?>> actions = new ArrayList<Action<?>>();
		actions.add(update);
		actions.addAll(update.getAdditionalActions());

		validateQuantity(actions, session, gazelleContext);
		
		logger.exitMethod(methodName);
	}

	@Override
	public void validateDeleteAction(Delete<TblOrder> delete, GazelleContext gazelleContext, Session session, String transactionTag, boolean main)
			throws GazelleException {
		String methodName = "validateDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName);
	}
	
	public void validateQuantity(ArrayList<Action<?>> actions, Session session, GazelleContext gazelleContext) throws ValidationException {
		String methodName = "validateQuantity";
		logger.enterMethod(methodName, actions, session);
		
		// Remaining units per sale item. The sale item's own quantity seeds its entry the first
		// time it is seen, and each order then lowers it; lookups rely on TblSaleItem equals and
		// hashCode.
		Map<TblSaleItem, Integer> saleItemQuantityMap = new HashMap<TblSaleItem, Integer>();
		// Orders updated or deleted in this request. The second pass skips their stored copies so
		// that they are not subtracted a second time.
		List<TblOrder> updatedTblOrders = new ArrayList<TblOrder>();
		
		for (Action<?> action : actions) {
	    	if (action instanceof Create<?>) {
	    		for (Object entity : ((Create<?>) action).getEntities()) {
	    			if (entity instanceof TblOrder) {
	    				TblOrder tblOrder =  (TblOrder) entity;
	    				TblSaleItem tblSaleItem = tblOrder.getTblSaleItem();
	    				if (tblSaleItem != null) {
	    					// Example: a sale item of quantity 10 with two new orders of 4 and 5
	    					// goes from 10 to 6 to 1.
	    					if (saleItemQuantityMap.get(tblSaleItem) == null) {
	    						saleItemQuantityMap.put(tblSaleItem, tblSaleItem.getQuantity());
	    					}
	    					int currentQuantity = saleItemQuantityMap.get(tblSaleItem);
	    					int newQuantity = currentQuantity - tblOrder.getQuantity();
	    					// A remainder of exactly zero is allowed; only a negative value fails.
	    					// The failure message ends with the sale item's description.
	    					if (newQuantity < 0) {
	    						throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "orderingMoreThanWhatSold") + EntityUtil.getSaleItemDescription(tblSaleItem));
	    					}
	    					saleItemQuantityMap.put(tblSaleItem, newQuantity);
		    			}
	    			}
	    		}
	    	}
	    	if (action instanceof Update<?>) {
	    		for (Object entity : ((Update<?>) action).getEntities()) {
	    			if (entity instanceof TblOrder) {
	    	             TblOrder tblOrder =  (TblOrder) entity;
	    				TblSaleItem tblSaleItem = tblOrder.getTblSaleItem();
	    				if (tblSaleItem != null) {
	    					if (saleItemQuantityMap.get(tblSaleItem) == null) {
	    						saleItemQuantityMap.put(tblSaleItem, tblSaleItem.getQuantity());
	    					}
	    					int currentQuantity = saleItemQuantityMap.get(tblSaleItem);
	    					int newQuantity = currentQuantity - tblOrder.getQuantity();
	    					if (newQuantity < 0) {
	    						throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "orderingMoreThanWhatSold") + EntityUtil.getSaleItemDescription(tblSaleItem));
	    					}
	    					saleItemQuantityMap.put(tblSaleItem, newQuantity);
		    			}
	    	             // The order is listed even when it has no sale item. Its stored copy is
	    	             // then skipped in the second pass whatever sale item it had before.
	    	             updatedTblOrders.add(tblOrder);
	    			}
	    		}
	    	}
	    	// Only the first entity of each delete action is looked at. Its quantity is never
	    	// subtracted.
	    	if (action instanceof Delete<?>) {
	    		if (((Delete<?>) action).getEntities().size() > 0) {
	    			if (((Delete<?>) action).getEntities().get(0) instanceof TblOrder) {
                        TblOrder tblOrder =  (TblOrder)((Delete<?>) action).getEntities().get(0);
	    				TblSaleItem tblSaleItem = tblOrder.getTblSaleItem();
	    				// Listed so that its stored copy is not subtracted in the second pass.
	    				updatedTblOrders.add(tblOrder);
	    				// Seeding the map makes the second pass recheck this sale item's remaining
	    				// stored orders, even when no other order in the request names it.
	    				if (tblSaleItem != null) {
	    					if (saleItemQuantityMap.get(tblSaleItem) == null) {
	    						saleItemQuantityMap.put(tblSaleItem, tblSaleItem.getQuantity());
	    					}
		    			}
	    			}
	    		}
	    	}
	    }
		
		// Subtract the quantities of the existing orders that are not being updated or deleted.
		for (Iterator<TblSaleItem> it = saleItemQuantityMap.keySet().iterator(); it.hasNext(); ) {
			TblSaleItem tblSaleItem = it.next();
			// Reloaded through the session so that getTblOrders returns the persisted orders. The
			// map lookups below use this loaded instance as key, so they depend on it being equal
			// to the request's copy.
			tblSaleItem = (TblSaleItem)session.load(TblSaleItem.class, tblSaleItem.getSaleItemId());
			for (Iterator<TblOrder> it2 = tblSaleItem.getTblOrders().iterator(); it2.hasNext(); ) {
				TblOrder tblOrder = it2.next();
				// Skipped because this order is being deleted, or its new quantity was already counted in the first pass.
				if (updatedTblOrders.contains(tblOrder)) {
					continue;
				}
				// Example continuing from the first pass: 1 unit left and an untouched stored
				// order of 2 gives -1, so the request is rejected.
				int currentQuantity = saleItemQuantityMap.get(tblSaleItem);
				int newQuantity = currentQuantity - tblOrder.getQuantity();
				if (newQuantity < 0) {
					throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "orderingMoreThanWhatSold") + EntityUtil.getSaleItemDescription(tblSaleItem));
				}
				// Replacing the value of an existing key does not change the key set, so the
				// iteration over keySet goes on undisturbed.
				saleItemQuantityMap.put(tblSaleItem, newQuantity);				
			}
		}
		
		logger.exitMethod(methodName);
	}
	
	
	
	@Override
	public void validateReadAction(Read<TblOrder> read, GazelleContext gazelleContext, Session session, String transactionTag, boolean main)
			throws GazelleException {
		String methodName = "validateDeleteAction";
		logger.enterMethod(methodName, read, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName);
	}
}
