/*
 * Widens brand updates and deletes to the brand's supplier links, the TblBrandTblSupplier rows
 * reachable from the brand. Both act only when main is true, and both look only at the first brand
 * in the action's entity list. An update merges into the session every existing link that no
 * attached Update or Delete already names, and attaches those links as one extra Update. A delete
 * attaches one Delete of all the brand's links. Create and read pass through unchanged and answer
 * false.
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
import com.obtano.gazelle.shared.entity.TblBrand;
import com.obtano.gazelle.shared.entity.TblBrandTblSupplier;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.ArrayList;

import org.hibernate.Session;

public class BrandActionPreProcessor
		implements CRUDActionPreProcessor<TblBrand>
{
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(BrandActionPreProcessor.class);
	
	@Override
	public boolean preProcessCreateAction(Create<TblBrand> create,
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
	public boolean preProcessReadAction(Read<TblBrand> read,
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
	public boolean preProcessUpdateAction(Update<TblBrand> update,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main)
			throws GazelleException
	{
		String methodName = "preProcessUpdateAction";
		logger.enterMethod(methodName, update, gazelleContext,
				session, transactionTag, main);
		
		// Only the first entity is examined, so the action must carry at least one brand; any
		// further brands get no link handling.
		TblBrand tblBrand = update.getEntities().get(0);
		
		if (main) {
			// Existing suppliers not covered by another action are merged and updated too
			ArrayList<TblBrandTblSupplier> toBeAdded = new ArrayList<TblBrandTblSupplier>();
			ArrayList<TblBrandTblSupplier> actionTblBrandTblSuppliers = new ArrayList<TblBrandTblSupplier>();
			// Gathers the links already claimed by other attached actions. An action is recognised
			// by the type of its first entity, and an empty action is skipped before any cast.
			for (Action action : update
					.getAdditionalActions())
			{
				if (action instanceof Update
						&& ((Update) action).getEntities().size() > 0
						&& ((Update) action).getEntities()
								.get(0) instanceof TblBrandTblSupplier)
				{
					for (TblBrandTblSupplier purchaseItem : (ArrayList<TblBrandTblSupplier>) ((Update) action)
							.getEntities())
					{
						actionTblBrandTblSuppliers.add(purchaseItem);
					}
				}
				if (action instanceof Delete
						&& ((Delete) action).getEntities().size() > 0
						&& ((Delete) action).getEntities()
								.get(0) instanceof TblBrandTblSupplier)
				{
					for (TblBrandTblSupplier purchaseItem : (ArrayList<TblBrandTblSupplier>) ((Delete) action)
							.getEntities())
					{
						actionTblBrandTblSuppliers.add(purchaseItem);
					}
				}
			}
			for (TblBrandTblSupplier existingTblBrandTblSupplier : tblBrand
					.getTblBrandTblSuppliers())
			{
				// contains compares by equals, so a link counts as claimed when an equal instance
				// appears in any attached Update or Delete. Example: links A, B and C, with A in
				// an Update and C in a Delete, leave only B to be merged and added.
				if (!actionTblBrandTblSuppliers
						.contains(existingTblBrandTblSupplier)) {
					// The instance returned by merge is stored, not the link read from the brand,
					// so the new Update carries the session-managed copy.
					toBeAdded.add(
							(TblBrandTblSupplier) session.merge(
									existingTblBrandTblSupplier));
				}
			}
			if (!toBeAdded.isEmpty()) {
				Update<TblBrandTblSupplier> updateItems = new Update<TblBrandTblSupplier>(
						toBeAdded);
				update.addUpdate(updateItems);
			}
		}
		logger.exitMethod(methodName, true);
		return true;
	}
	
	@Override
	public boolean preProcessDeleteAction(Delete<TblBrand> delete,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main)
			throws GazelleException
	{
		String methodName = "preProcessDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext,
				session, transactionTag, main);
		
		TblBrand tblBrand = delete.getEntities().get(0);
		
		if (main) {
			// Every link of the first brand is copied into a new list and deleted along with it;
			// with main false, or with no links, the delete is left as it came.
			ArrayList<TblBrandTblSupplier> tblBrandSuppliers = new ArrayList<TblBrandTblSupplier>();
			for (TblBrandTblSupplier tblBrandItem : tblBrand
					.getTblBrandTblSuppliers())
			{
				tblBrandSuppliers.add(tblBrandItem);
			}
			
			if (!tblBrandSuppliers.isEmpty()) {
				Delete<TblBrandTblSupplier> deleteItems = new Delete<TblBrandTblSupplier>(
						tblBrandSuppliers);
				delete.addDelete(deleteItems);
			}
		}
		logger.exitMethod(methodName, true);
		return true;
	}
}
