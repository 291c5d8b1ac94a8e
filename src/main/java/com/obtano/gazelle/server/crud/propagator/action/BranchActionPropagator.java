/*
 * Builds and removes a branch's stock rows when the branch itself is created or deleted. On create
 * it reads every stock row of the head-office branch and copies each one to the new branch with
 * zero quantity, the same item and minimum quantity, and a selling price converted between the two
 * branches' countries. On delete it reads each deleted branch's stock rows and refuses with a
 * PropagationException if any still holds a positive quantity; otherwise it deletes them. Both
 * paths read through ReadHandler with the STOCK_BRANCH_ITEM query and write through CRUDHelper in
 * the caller's session and transaction tag. Updates are not propagated.
 */
package com.obtano.gazelle.server.crud.propagator.action;

import com.obtano.gazelle.server.actionhandler.ReadHandler;
import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.propagator.action.base.CRUDActionPropagator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.filter.ObjectFilter;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.PropagationException;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.CurrencyUtil;

import java.util.ArrayList;

import org.hibernate.Session;

/**
 * Action propagator for actions on entity TblBranch.
 * 
 */
public class BranchActionPropagator implements CRUDActionPropagator<TblBranch> {

	/**
	 * Shared by all instances; used only to trace method entry and exit.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(BranchActionPropagator.class);

	public BranchActionPropagator(){
	}

	@Override
	@SuppressWarnings("unchecked")
	public boolean propagateCreateAction(Create<TblBranch> create ,GazelleContext gazelleContext,Session session, String transactionTag, boolean main) throws GazelleException {

		// Name passed to enterMethod and exitMethod so both log records match.
		String methodName = "propagateCreateAction";
		logger.enterMethod(methodName , create, gazelleContext, session, transactionTag);

		// Get the new branch
		TblBranch tblBranch = create.getEntities().get(0);

		// Get list of all the stocks in the hq branch
		ObjectFilter<Read.Field> fieldFilter = new ObjectFilter<Read.Field>(Read.Field.STOCK_BRANCH, ObjectFilter.Qualifier.EQUALS, gazelleContext.getHqTblBranch());
		// Only the first entity of the create is used as the new branch, and the head-office
		// branch comes from the context rather than the action.
		Read<TblStock> readStock = new Read<TblStock>(Read.Query.STOCK_BRANCH_ITEM, fieldFilter);
		ReadHandler<TblStock> readHandler = new ReadHandler<TblStock>();
		// Runs in the caller's session, so the read takes part in the same Hibernate session as
		// the create being propagated.
		ReadResponse<TblStock> response = readHandler.execute(readStock, gazelleContext, session);
		ArrayList<TblStock> newTblStocks = new ArrayList<TblStock>();

		// Convert the price of the item according to new branch
		for (TblStock tblStock: response.getData()) {
			// One new row per head-office stock row, so an empty head-office stock list creates no
			// rows.
			TblStock newTblStock = new TblStock();
			// The exchange rate is looked up with the new branch's country first and the
			// head-office country second, and that rate is applied to the head-office selling
			// price.
			newTblStock.setSellingPrice(CurrencyUtil.convertCurrency(tblStock.getSellingPrice(), CurrencyUtil.getExchangeRate(tblBranch.getTblCountry(), gazelleContext.getHqTblBranch().getTblCountry())));
			newTblStock.setTblItem(tblStock.getTblItem());
			// New rows start with no quantity, which also means a branch that has just been
			// created passes the positive-quantity check in propagateDeleteAction.
			newTblStock.setQuantity(0);
			newTblStock.setMinimumQty(tblStock.getMinimumQty());
			// Rows point at the new branch object from the action, not at the head office.
			newTblStock.setTblBranch(tblBranch);
			newTblStocks.add(newTblStock);
		}

		// Create all stocks
		CRUDHelper.safeCreate(newTblStocks, gazelleContext, session, transactionTag, true, true, true);

		// Reached only if safeCreate did not throw; true is returned even when the list was empty.
		logger.exitMethod(methodName, true);
		return true;
	}

	@Override
	public boolean propagateUpdateAction(Update<TblBranch> update ,GazelleContext gazelleContext,Session session, String transactionTag, boolean main) throws GazelleException {
		String methodName = "propagateUpdateAction";
		logger.enterMethod(methodName , update, gazelleContext, session, transactionTag);

		// Updates to a branch trigger nothing; the method only logs and returns false.
		logger.exitMethod(methodName, false);
		return false;
	}

	/**
	 * Deletes a branch together with its stock rows, but only when none of them holds a positive
	 * quantity. Every branch of the delete is checked.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean propagateDeleteAction(Delete<TblBranch> delete, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
		String methodName = "propagateDeleteAction";
		logger.enterMethod(methodName , delete, gazelleContext, session, transactionTag);

		// Get each branch being deleted
		for (TblBranch tblBranch : delete.getEntities()) {

		// Get list of all stocks for that branch
		ObjectFilter<Read.Field> fieldFilter = new ObjectFilter<Read.Field>(Read.Field.STOCK_BRANCH, ObjectFilter.Qualifier.EQUALS, tblBranch);
		// Same query as on create, but filtered by the branch being deleted.
		Read<TblStock> readStock = new Read<TblStock>(Read.Query.STOCK_BRANCH_ITEM, fieldFilter);
		ReadHandler<TblStock> readHandler = new ReadHandler<TblStock>();
		ReadResponse<TblStock> response = readHandler.execute(readStock, gazelleContext, session);
		// A fresh list per branch, so each safeDelete call handles only that branch's rows.
		ArrayList<TblStock> deleteTblStocks = new ArrayList<TblStock>();

		// Check if any stock is present, if so we can't delete
		for (TblStock tblStock: response.getData()) {
			// Only a strictly positive quantity blocks deletion; zero or negative quantities are
			// deleted.
			if (tblStock.getQuantity() > 0) {
				// The localized message is followed by the item name in bold markup. Rows of
				// branches earlier in the loop have already been passed to safeDelete by the time
				// this throws.
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "stockIsNotZero") + "<b>" + tblStock.getTblItem().getName() + "</b>");
			}
			deleteTblStocks.add(tblStock);
		}

		// Delete all stocks
		CRUDHelper.safeDelete(deleteTblStocks, gazelleContext, session, transactionTag, true, true, true);
		}

		// True is returned only after every branch's stock rows have been handed to safeDelete.
		logger.exitMethod(methodName, true);
		return true;
	}
}
