/*
 * Expands update and delete requests on a payment into the extra requests its payment items need,
 * and does nothing for create and read. On update with main set, items that an additional Update
 * or Delete already carries are left alone, and every other item of the payment is merged into the
 * session and sent along as one extra Update. On delete with main set, all items of the payment
 * are attached as one extra Delete. Create and read return false; update and delete return true.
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
import com.obtano.gazelle.shared.entity.TblPayment;
import com.obtano.gazelle.shared.entity.TblPaymentItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.ArrayList;

import org.hibernate.Session;

public class PaymentActionPreProcessor implements CRUDActionPreProcessor<TblPayment> {

	/**
	 * One logger shared by every instance; each method records entry with its arguments and exit
	 * with the value it returns.
	 */
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(PaymentActionPreProcessor.class);

	@Override
	public boolean preProcessCreateAction(Create<TblPayment> create,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main) throws GazelleException {
		final String methodName = "preProcessCreateAction";
		logger.enterMethod(methodName, create, gazelleContext, session,
				transactionTag, main);
		logger.exitMethod(methodName, false);
		return false;
	}

	@Override
	public boolean preProcessReadAction(Read<TblPayment> read,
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
	public boolean preProcessUpdateAction(Update<TblPayment> update,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main) throws GazelleException {
		final String methodName = "preProcessUpdateAction";
		logger.enterMethod(methodName, update, gazelleContext, session,
				transactionTag, main);

		// Only the first entity of the update is treated as the payment, so only that payment's
		// items are expanded.
		TblPayment tblPayment = ((TblPayment) update.getEntities().get(0));
		if (main) {
			// Add Additional Updates
			ArrayList<TblPaymentItem> toBeAdded = new ArrayList<>();
			ArrayList<TblPaymentItem> actionTblPaymentItems = new ArrayList<>();

			// Collects every payment item already carried by an additional Update or Delete, so
			// those items are not updated a second time. Only the first entity is type-checked, so
			// an action counts when its list is non-empty and starts with a TblPaymentItem.
			for (Action action : update.getAdditionalActions()) {
				if (action instanceof Update<?>
						&& (((Update) action).getEntities().size() > 0)
						&& ((Update) action).getEntities().get(0) instanceof TblPaymentItem) {
					for (TblPaymentItem purchaseItem : ((Update<TblPaymentItem>) action)
							.getEntities()) {
						actionTblPaymentItems.add(purchaseItem);
					}
				}
				if (action instanceof Delete<?>
						&& (((Delete) action).getEntities().size() > 0)
						&& ((Delete) action).getEntities().get(0) instanceof TblPaymentItem) {
					for (TblPaymentItem purchaseItem : ((Delete<TblPaymentItem>) action)
							.getEntities()) {
						actionTblPaymentItems.add(purchaseItem);
					}
				}
			}
			// Example: a payment with items A, B and C, plus an additional Update on B and a
			// Delete on C, leaves only A to be queued. contains relies on TblPaymentItem's equals.
			for (TblPaymentItem existingTblPaymentItem : tblPayment
					.getTblPaymentItems()) {
				if (!actionTblPaymentItems.contains(existingTblPaymentItem)) {
					// Hibernate's merge copies the item's state onto the instance the session
					// manages and returns that managed instance, which is what gets queued.
					toBeAdded.add((TblPaymentItem) session.merge(existingTblPaymentItem));
				}
			}
			// No extra Update is added when the payment has no items or every item is already
			// covered.
			if (!toBeAdded.isEmpty()) {
				Update<TblPaymentItem> updateItems = new Update<TblPaymentItem>(
						toBeAdded);
				update.addUpdate(updateItems);
			}
		}
		logger.exitMethod(methodName, true);
		return true;
	}

	@Override
	public boolean preProcessDeleteAction(Delete<TblPayment> delete,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main) throws GazelleException {
		final String methodName = "preProcessDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext, session,
				transactionTag, main);

		// The first entity is taken as the payment whose items are deleted with it.
		TblPayment tblPayment = ((TblPayment) delete.getEntities().get(0));
		if (main) {
			// Add additional deletions
			ArrayList<TblPaymentItem> tblPaymentItems = new ArrayList<>();
			// Copies the items into a new list, which becomes the entity list of the extra Delete.
			for (TblPaymentItem tblPaymentItem : tblPayment
					.getTblPaymentItems()) {
				tblPaymentItems.add(tblPaymentItem);
			}
			if (!tblPaymentItems.isEmpty()) {
				Delete<TblPaymentItem> deleteItems = new Delete<TblPaymentItem>(
						tblPaymentItems);
				delete.addDelete(deleteItems);
			}
		}
		logger.exitMethod(methodName, true);
		return true;
	}

}
