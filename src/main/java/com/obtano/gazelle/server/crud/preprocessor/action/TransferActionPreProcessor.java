/*
 * Pre-processes transfer actions so that a transfer's items follow the transfer inside an explicit
 * transaction. On update, it first gathers the transfer items that the request already names in
 * its own extra Update or Delete actions. It then merges every other item of the updated transfers
 * into the session and queues them as one extra Update. On delete, it queues all items of the
 * deleted transfers as one extra Delete. Create and read are pass-throughs that return false,
 * while update and delete always return true, even when the transaction is not explicit and
 * nothing is attached.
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
import com.obtano.gazelle.shared.entity.TblTransfer;
import com.obtano.gazelle.shared.entity.TblTransferItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.ArrayList;

import org.hibernate.Session;

public class TransferActionPreProcessor implements CRUDActionPreProcessor<TblTransfer> {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(TransferActionPreProcessor.class);

	@Override
	public boolean preProcessCreateAction(Create<TblTransfer> create, GazelleContext gazelleContext, Session session,
			String transactionTag, boolean explicitTransaction) throws GazelleException {
		final String methodName = "preProcessCreateAction";
		logger.enterMethod(methodName, create, gazelleContext, session, transactionTag, explicitTransaction);
		logger.exitMethod(methodName, false);
		return false;
	}

	@Override
	public boolean preProcessReadAction(Read<TblTransfer> read, GazelleContext gazelleContext, Session session,
			String transactionTag, boolean explicitTransaction) throws GazelleException {
		final String methodName = "preProcessReadAction";
		logger.enterMethod(methodName, read, gazelleContext, session, transactionTag, explicitTransaction);
		logger.exitMethod(methodName, false);
		return false;
	}

	@Override
	public boolean preProcessUpdateAction(Update<TblTransfer> update, GazelleContext gazelleContext, Session session,
			String transactionTag, boolean explicitTransaction) throws GazelleException {
		final String methodName = "preProcessUpdateAction";
		logger.enterMethod(methodName, update, gazelleContext, session, transactionTag, explicitTransaction);

		// Every transfer in the action is looked at for item handling.

		if (explicitTransaction) {
			// Holds the merged items that no other action covers; they become the extra Update.
			ArrayList<TblTransferItem> toBeAdded = new ArrayList<TblTransferItem>();
			// Holds every transfer item already named by an Update or Delete in the request, so
			// those items are not queued a second time.
			ArrayList<TblTransferItem> actionTblTransferItems = new ArrayList<TblTransferItem>();

			// Only the extra actions already attached to this update are scanned; Create actions
			// among them are ignored.
			for (Action action : update.getAdditionalActions()) {
				if (action instanceof Update) {
					// Only the first entity's type is checked, so a non-empty list whose first
					// element is a transfer item is taken whole by the cast below.
					if (((Update) action).getEntities().size() > 0
							&& ((Update) action).getEntities().get(0) instanceof TblTransferItem) {
						for (TblTransferItem purchaseItem : (ArrayList<TblTransferItem>) ((Update) action)
								.getEntities()) {
							actionTblTransferItems.add(purchaseItem);
						}
					}
				}

				if (action instanceof Delete) {
					if (((Delete) action).getEntities().size() > 0
							&& ((Delete) action).getEntities()
									.get(0) instanceof TblTransferItem) {
						for (TblTransferItem purchaseItem : (ArrayList<TblTransferItem>) ((Delete) action)
								.getEntities()) {
							actionTblTransferItems.add(purchaseItem);
						}
					}
				}
			}

			for (TblTransfer tblTransfer : update.getEntities()) {
				for (TblTransferItem existingTblTransferItem : tblTransfer.getTblTransferItems()) {
					// Membership uses the items' equals. Example: a transfer holds items A, B and
					// C, and the request also deletes B; then only A and C reach the merge below.
					if (!actionTblTransferItems.contains(existingTblTransferItem)) {
						// The object that session.merge returns, which is the session's managed
						// copy, is what gets queued, not the item held by the transfer.
						toBeAdded.add((TblTransferItem) session.merge(existingTblTransferItem));
					}
				}
			}

			// No empty Update is attached when every item is already covered or the transfers have
			// no items.
			if (!toBeAdded.isEmpty()) {
				Update<TblTransferItem> updateItems = new Update<TblTransferItem>(toBeAdded);
				update.addUpdate(updateItems);
			}
		}

		// True is returned even when explicitTransaction is false and no action was added.
		logger.exitMethod(methodName, true);
		return true;
	}

	@Override
	public boolean preProcessDeleteAction(Delete<TblTransfer> delete, GazelleContext gazelleContext, Session session,
			String transactionTag, boolean explicitTransaction) throws GazelleException {
		final String methodName = "preProcessDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext, session, transactionTag, explicitTransaction);

		// Every transfer's items are queued for deletion, as one extra Delete. Nothing is
		// attached when none of them has items.

		if (explicitTransaction) {
			ArrayList<TblTransferItem> tblTransferItems = new ArrayList<TblTransferItem>();
			// Items from all deleted transfers are flattened into one list. For example, transfers
			// holding 2 items and 3 items give one Delete of 5 items.
			for (TblTransfer tblTransfer : delete.getEntities()) {
				for (TblTransferItem tblTransferItem : tblTransfer.getTblTransferItems()) {
					tblTransferItems.add(tblTransferItem);
				}
			}

			if (!tblTransferItems.isEmpty()) {
				Delete<TblTransferItem> deleteItems = new Delete<TblTransferItem>(tblTransferItems);
				delete.addDelete(deleteItems);
			}
		}

		logger.exitMethod(methodName, true);
		return true;
	}
}
