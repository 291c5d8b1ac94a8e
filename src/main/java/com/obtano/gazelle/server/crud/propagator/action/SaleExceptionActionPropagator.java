/*
 * Keeps a sale's collected flag in step with its sale exception. Creating an exception scans the
 * Create and Update actions attached to the create for TblSaleItem entities. If any item still has
 * a pending collection quantity, the sale is marked not collected and updated. Deleting an
 * exception marks the sale collected again, whatever its items hold. Both paths use only the sale
 * of the first entity, and updates are not propagated.
 */
package com.obtano.gazelle.server.crud.propagator.action;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.propagator.action.base.CRUDActionPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleException;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

/**
 * Action propagator for actions on entity TblSaleException.
 * 
 */
public class SaleExceptionActionPropagator implements CRUDActionPropagator<TblSaleException> {

	/**
	 * Shared by all instances; used only to trace method entry and exit.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(SaleExceptionActionPropagator.class);

	public SaleExceptionActionPropagator(){}

	@Override
	@SuppressWarnings("unchecked")
	public boolean propagateCreateAction(Create<TblSaleException> create ,GazelleContext gazelleContext,Session session, String transactionTag, boolean main) throws GazelleException {

		String methodName = "propagateCreateAction";
		logger.enterMethod(methodName , create, gazelleContext, session, transactionTag);

		// Get the sale
		TblSale tblSale = create.getEntities().get(0).getTblSale();

		// Loop through all related create/update functions to check what is collected and what is not
		boolean collectedAll = true;
		// Each attached action is checked, but the kind of entity it holds is judged from its
		// first entity only.
		for (Action action: create.getAdditionalActions()) {
			// The size check keeps get(0) from failing on an empty action. When the first entity
			// is a TblSaleItem, the whole list is treated as sale items.
			if (action instanceof Create && ((Create<?>)action).getEntities().size() > 0 && ((Create<?>)action).getEntities().get(0) instanceof TblSaleItem) {
				for (TblSaleItem tblSaleItem: ((Create<TblSaleItem>)action).getEntities()) {
					// Any non-zero value counts as not collected, negative values included.
					if (tblSaleItem.getPendingCollectionQuantity() != 0) {
						collectedAll = false;
						// The break leaves only the inner loop; later actions are still visited,
						// but the flag never goes back to true.
						break;
					}
				}
			}
			// Same test for update actions, so items that are only modified are checked as well as
			// new ones.
			if (action instanceof Update && ((Update<?>)action).getEntities().size() > 0 && ((Update<?>)action).getEntities().get(0) instanceof TblSaleItem) {
				for (TblSaleItem tblSaleItem: ((Update<TblSaleItem>)action).getEntities()) {
					if (tblSaleItem.getPendingCollectionQuantity() != 0) {
						collectedAll = false;
						break;
					}
				}
			}
		}

		// If its not collected all, then reflect that else do nothing
		if (!collectedAll) {
			// When everything is collected the sale is not written, so a sale already marked not
			// collected keeps that value.
			tblSale.setCollected(false);
			CRUDHelper.safeUpdate(tblSale, gazelleContext, session, transactionTag, false, true);
		}

		// True is returned whether or not the sale was updated.
		logger.exitMethod(methodName, true);
		return true;
	}

	@Override
	public boolean propagateUpdateAction(Update<TblSaleException> update ,GazelleContext gazelleContext,Session session, String transactionTag, boolean main) throws GazelleException {
		String methodName = "propagateUpdateAction";
		logger.enterMethod(methodName , update, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName, false);
		// Updates to an exception leave the sale unchanged.
		return false;
	}

	@Override
	public boolean propagateDeleteAction(Delete<TblSaleException> delete, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
		String methodName = "propagateDeleteAction";
		logger.enterMethod(methodName , delete, gazelleContext, session, transactionTag);

		// Get the sale
		TblSale tblSale = delete.getEntities().get(0).getTblSale();

		// Without the exception the sale counts as fully collected
		tblSale.setCollected(true);
		// This runs without looking at any sale item, so every delete saves the sale as collected.
		CRUDHelper.safeUpdate(tblSale, gazelleContext, session, transactionTag, false, true);

		logger.exitMethod(methodName, true);
		return true;
	}
}
