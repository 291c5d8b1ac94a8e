/*
 * Handles the main update of a transfer by removing from its attached actions every Update whose
 * first entity is a TblTransferItem. Nested (non-main) updates, creates and deletes leave the
 * action as it is. Only the update path changes anything, and it changes the update's own list of
 * additional actions in place.
 */
package com.obtano.gazelle.server.crud.propagator.action;

import com.obtano.gazelle.server.crud.propagator.action.base.CRUDActionPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.entity.TblTransfer;
import com.obtano.gazelle.shared.entity.TblTransferItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

/**
 * Action propagator for Update actions on entity TblTransfer.
 * 
 */
public class TransferActionPropagator implements CRUDActionPropagator<TblTransfer> {

	/**
	 * Shared by all instances; used only to trace method entry and exit.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(TransferActionPropagator.class);

	public TransferActionPropagator() {}

	@Override
	public boolean propagateCreateAction(Create<TblTransfer> create, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
		// Name passed to enterMethod and exitMethod so both log records match.
		String methodName = "propagateCreateAction";
		logger.enterMethod(methodName, create, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName, false);
		// Creating a transfer triggers nothing and returns false.
		return false;
	}

	@Override
	public boolean propagateUpdateAction(Update<TblTransfer> update, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
		String methodName = "propagateUpdateAction";
		logger.enterMethod(methodName, update, gazelleContext, session, transactionTag);

		// For the main action, remove all the update actions on transfer items
		List<Update> updateActions = new ArrayList<Update>();
		// Nested updates keep their attached actions, since the removal depends on the main flag.
		if (main) {
			for (Action action: update.getAdditionalActions()) {
				// Creates, deletes, empty updates and updates of other entity types are left in
				// place; the entity type is judged from the first entity only.
				if (action instanceof Update && ((Update<?>)action).getEntities().size() > 0 && ((Update<?>)action).getEntities().get(0) instanceof TblTransferItem) {
					// Matches are gathered first and removed afterwards, because removing inside
					// the for-each would, for the standard list types, throw
					// ConcurrentModificationException.
					updateActions.add((Update<?>)action);
				}
			}
			// This changes the list held by the update itself, so anything that reads its
			// additional actions afterwards no longer sees the transfer item updates.
			update.getAdditionalActions().removeAll(updateActions);
		}

		// True is returned even when main is false or nothing was removed.
		logger.exitMethod(methodName, true);
		return true;
	}

	@Override
	public boolean propagateDeleteAction(Delete<TblTransfer> delete, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
		String methodName = "propagateDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName, false);
		// Deleting a transfer triggers nothing and returns false.
		return false;
	}
}
