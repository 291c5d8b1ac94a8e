/*
 * Expands update and delete requests on a purchase into the extra requests its purchase items
 * need, and passes create and read through unchanged. With main set, an update queues one extra
 * Update for every purchase item that no additional Update or Delete already carries, after
 * merging each one into the session. A delete, with main set, attaches one extra Delete covering
 * all of the purchase's items. Create and read return false; update and delete return true.
 */
package com.obtano.gazelle.server.crud.preprocessor.action;

import com.obtano.gazelle.server.crud.preprocessor.action.base.CRUDActionPreProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblPurchaseItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.ArrayList;

import org.hibernate.Session;

public class PurchaseActionPreProcessor implements CRUDActionPreProcessor<TblPurchase> {

	/**
	 * Static logger shared across instances, used to log method entry and exit.
	 */
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(PurchaseActionPreProcessor.class);

	@Override
	public boolean preProcessCreateAction(Create<TblPurchase> create,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main) throws GazelleException {
		final String methodName = "preProcessCreateAction";
		logger.enterMethod(methodName, create, gazelleContext, session,
				transactionTag, main);
		logger.exitMethod(methodName, false);
		return false;
	}

	@Override
	public boolean preProcessReadAction(Read<TblPurchase> read,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main) throws GazelleException {
		final String methodName = "preProcessReadAction";
		logger.enterMethod(methodName, read, gazelleContext, session,
				transactionTag, main);
		logger.exitMethod(methodName, false);
		return false;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public boolean preProcessUpdateAction(Update<TblPurchase> update,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main) throws GazelleException {
		final String methodName = "preProcessUpdateAction";
		logger.enterMethod(methodName, update, gazelleContext, session,
				transactionTag, main);

		// Only the first entity of the update is handled as the purchase; items of any other
		// entities in the update are not expanded.
		TblPurchase tblPurchase = ((TblPurchase) update.getEntities().get(0));
		if (main) {
			// Add Additional Updates
			ArrayList<TblPurchaseItem> toBeAdded = new ArrayList<>();
			ArrayList<TblPurchaseItem> actionTblPurchaseItems = new ArrayList<>();

			// Builds the list of purchase items that another action in this request already
			// updates or deletes. An action qualifies only if its entity list is non-empty and its
			// first entity is a TblPurchaseItem.
			for (Action action : update.getAdditionalActions()) {
				if (action instanceof Update<?>
						&& (((Update) action).getEntities().size() > 0)
						&& ((Update) action).getEntities().get(0) instanceof TblPurchaseItem) {
					for (TblPurchaseItem purchaseItem : ((Update<TblPurchaseItem>) action)
							.getEntities()) {
						actionTblPurchaseItems.add(purchaseItem);
					}
				}
				if (action instanceof Delete<?>
						&& (((Delete) action).getEntities().size() > 0)
						&& ((Delete) action).getEntities().get(0) instanceof TblPurchaseItem) {
					for (TblPurchaseItem purchaseItem : ((Delete<TblPurchaseItem>) action)
							.getEntities()) {
						actionTblPurchaseItems.add(purchaseItem);
					}
				}
			}
			// Example: items P1, P2 and P3, with an additional Update on P1 and none on the
			// others, queue P2 and P3. Membership is decided by TblPurchaseItem's equals.
			for (TblPurchaseItem existingTblPurchaseItem : tblPurchase
					.getTblPurchaseItems()) {
				if (!actionTblPurchaseItems.contains(existingTblPurchaseItem)) {
					// merge returns the session-managed copy of the item with its state applied,
					// and that copy goes into the extra Update rather than the original.
					toBeAdded.add((TblPurchaseItem) session.merge(existingTblPurchaseItem));
				}
			}
			// Skipped when the purchase has no items or all of them are already covered, so no
			// empty Update is added.
			if (!toBeAdded.isEmpty()) {
				Update<TblPurchaseItem> updateItems = new Update<TblPurchaseItem>(toBeAdded);
				update.addUpdate(updateItems);
			}
		}
		logger.exitMethod(methodName, true);
		return true;
	}

	@Override
	public boolean preProcessDeleteAction(Delete<TblPurchase> delete,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main) throws GazelleException {
		final String methodName = "preProcessDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext, session,
				transactionTag, main);

		// The first entity is taken as the purchase whose items are removed along with it.
		TblPurchase tblPurchase = ((TblPurchase) delete.getEntities().get(0));
		if (main) {
			// Add additional deletions
			ArrayList<TblPurchaseItem> tblPurchaseItems = new ArrayList<>();
			// Copies every item of the purchase into a new list that becomes the entity list of
			// the extra Delete.
			for (TblPurchaseItem tblPurchaseItem : tblPurchase
					.getTblPurchaseItems()) {
				tblPurchaseItems.add(tblPurchaseItem);
			}
			// A purchase with no items adds no Delete.
			if (!tblPurchaseItems.isEmpty()) {
				Delete<TblPurchaseItem> deleteItems = new Delete<TblPurchaseItem>(
						tblPurchaseItems);
				delete.addDelete(deleteItems);
			}
		}
		logger.exitMethod(methodName, true);
		return true;
	}

}
