/*
 * Extends collection updates and deletes to their payments, the TblCollectionPayment rows held by
 * the collection. Only the first collection in the action is handled, and only when main is true.
 * On update, each current payment that no attached Update or Delete already lists is merged into
 * the session, and the merged copies go into one added Update, so unmentioned payments are updated
 * alongside the collection. On delete, all payments go into one added Delete. Create and read are
 * untouched and return false.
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
import com.obtano.gazelle.shared.entity.TblCollection;
import com.obtano.gazelle.shared.entity.TblCollectionPayment;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.ArrayList;

import org.hibernate.Session;

public class CollectionActionPreProcessor
		implements CRUDActionPreProcessor<TblCollection>
{
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(CollectionActionPreProcessor.class);
	
	@Override
	public boolean preProcessCreateAction(Create<TblCollection> create,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main)
			throws GazelleException
	{
		String methodName = "preProcessCreateAction";
		logger.enterMethod(methodName, create, gazelleContext,
				session, transactionTag, main);
		
		logger.exitMethod(methodName, false);
		return false;
	}
	
	@Override
	public boolean preProcessReadAction(Read<TblCollection> read,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main)
			throws GazelleException
	{
		String methodName = "preProcessReadAction";
		logger.enterMethod(methodName, read, gazelleContext,
				session, transactionTag, main);
		
		logger.exitMethod(methodName, false);
		return false;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public boolean preProcessUpdateAction(Update<TblCollection> update,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main)
			throws GazelleException
	{
		String methodName = "preProcessUpdateAction";
		logger.enterMethod(methodName, update, gazelleContext,
				session, transactionTag, main);
		
		// get(0) requires a non-empty entity list; other collections in the same update are not
		// looked at.
		TblCollection tblCollection = update.getEntities().get(0);
		
		if (main) {
			// Existing payments not covered by another action are merged and updated too
			ArrayList<TblCollectionPayment> toBeAddedPayments = new ArrayList<TblCollectionPayment>();
			ArrayList<TblCollectionPayment> actionTblCollectionPayments = new ArrayList<TblCollectionPayment>();
			// Scans the attached actions for payment actions, identified by the class of their
			// first entity. Both updates and deletes count, so a payment already being deleted is
			// not also put into the new update.
			for (Action action : update
					.getAdditionalActions())
			{
				if (action instanceof Update
						&& ((Update) action).getEntities().size() > 0
						&& ((Update) action).getEntities()
								.get(0) instanceof TblCollectionPayment)
				{
					for (TblCollectionPayment purchasePayment : (ArrayList<TblCollectionPayment>) ((Update) action)
							.getEntities())
					{
						actionTblCollectionPayments.add(purchasePayment);
					}
				}
				if (action instanceof Delete
						&& ((Delete) action).getEntities().size() > 0
						&& ((Delete) action).getEntities()
								.get(0) instanceof TblCollectionPayment)
				{
					for (TblCollectionPayment purchasePayment : (ArrayList<TblCollectionPayment>) ((Delete) action)
							.getEntities())
					{
						actionTblCollectionPayments.add(purchasePayment);
					}
				}
			}
			for (TblCollectionPayment existingTblCollectionPayment : tblCollection
					.getTblCollectionPayments())
			{
				// Membership uses equals on the payment. Example: payments P1 and P2, with P2
				// already in an attached Delete, yield one Update holding only the merged P1.
				if (!actionTblCollectionPayments
						.contains(existingTblCollectionPayment)) {
					// merge returns the session-managed instance, and that instance, not the
					// original, is what the added Update carries.
					toBeAddedPayments.add((TblCollectionPayment) session
							.merge(existingTblCollectionPayment));
				}
			}
			// No empty Update is attached when every payment is already covered.
			if (!toBeAddedPayments.isEmpty()) {
				Update<TblCollectionPayment> updatePayments = new Update<TblCollectionPayment>(
						toBeAddedPayments);
				update.addUpdate(updatePayments);
			}
		}
		logger.exitMethod(methodName, true);
		return true;
	}
	
	@Override
	public boolean preProcessDeleteAction(Delete<TblCollection> delete,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main)
			throws GazelleException
	{
		String methodName = "preProcessDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext,
				session, transactionTag, main);
		
		TblCollection tblCollection = delete.getEntities().get(0);
		
		if (main) {
			// Copies all payments of the first collection into one Delete attached to the incoming
			// delete. The method returns true even when main is false and nothing is added.
			ArrayList<TblCollectionPayment> tblCollectionPayments = new ArrayList<TblCollectionPayment>();
			for (TblCollectionPayment tblCollectionPayment : tblCollection
					.getTblCollectionPayments())
			{
				tblCollectionPayments.add(tblCollectionPayment);
			}
			if (!tblCollectionPayments.isEmpty()) {
				Delete<TblCollectionPayment> deletePayments = new Delete<TblCollectionPayment>(
						tblCollectionPayments);
				delete.addDelete(deletePayments);
			}
		}
		logger.exitMethod(methodName, true);
		return true;
	}
}
