/*
 * Validates item actions by checking the stock records submitted with an item. Create and update
 * both scan the additional actions for Create actions whose first entity is a TblStock. Each such
 * stock must point at the item being saved, and no branch may receive a second stock. Update also
 * counts the branches that already hold a stock for the stored item, read after evicting the
 * incoming copy from the session. Delete only logs, and read rejects queries named with the
 * "__WWW_" prefix unless their filter is AND-combined and holds a true-equals filter on
 * ITEM_SHOWWWW.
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
import com.obtano.gazelle.shared.action.filter.BooleanFilter;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.action.filter.Filter;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;

public class ItemActionValidator implements CRUDActionValidator<TblItem> {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(ItemActionValidator.class);

	@Override
	public void validateCreateAction(Create<TblItem> create, GazelleContext gazelleContext, Session session, String transactionTag, boolean main)
			throws GazelleException {
		String methodName = "validateCreateAction";
		logger.enterMethod(methodName, create, gazelleContext, session, transactionTag);

		// Branches that already have a stock in this request. Lookups use TblBranch equals, so an
		// equal branch object counts as a duplicate even if it is a different instance.
		ArrayList<TblBranch> branchesDone = new ArrayList<TblBranch>();
		// Only the first entity of the create is checked, so the create must carry at least one
		// entity.
		TblItem tblItem = create.getEntities().get(0);

		ArrayList<Action<?>> actions = create.getAdditionalActions();
		for (Action<?> tempAction : actions) {
			if (tempAction instanceof Create<?>) {
				if (((Create<?>) tempAction).getEntities().size() > 0) {
					// Only the first entity's type is tested. The unchecked cast through List<?>
					// then treats every entity of that action as a stock.
					if (((Create<?>) tempAction).getEntities().get(0) instanceof TblStock) {
						@SuppressWarnings("unchecked")
						List<TblStock> stocks = (List<TblStock>)(List<?>)((Create<?>) tempAction).getEntities();
						for (TblStock stock : stocks) {
							// Each new stock must reference the item being created, compared with
							// equals; any other item rejects the whole create.
							if (!stock.getTblItem().equals(tblItem)) {
								throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidChildAction"));
							}
							TblBranch branch = stock.getTblBranch();
							// Example: stocks for branches A, B and A are accepted for A and B and
							// rejected at the second A.
							if (branchesDone.contains(branch)) {
								throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToCreateTwoStocks"));
							} else {
								branchesDone.add(branch);
							}
						}
					}
				}
			}
		}
		
		logger.exitMethod(methodName);
	}
	
	@Override
	public void validateUpdateAction(Update<TblItem> update, GazelleContext gazelleContext, Session session, String transactionTag, boolean main)
			throws GazelleException {
		String methodName = "validateUpdateAction";
		logger.enterMethod(methodName, update, gazelleContext, session, transactionTag);

        TblItem tblItem = update.getEntities().get(0);
        // Evicting the incoming item from the session keeps the following load from handing back
        // this same instance. The loaded copy therefore reflects the stocks already stored for
        // this item id.
        session.evict(tblItem);
        TblItem current = (TblItem) session.load(TblItem.class, tblItem.getItemId());
		ArrayList<TblBranch> branchesDone = new ArrayList<TblBranch>();
		// Branches that already hold a stored stock count as taken. An update may therefore add
		// stocks only for branches that have none yet.
		for(TblStock tblStock: current.getTblStocks()){
			branchesDone.add(tblStock.getTblBranch());
		}
		
		ArrayList<Action<?>> actions = update.getAdditionalActions();
		for (Action<?> tempAction : actions) {
			if (tempAction instanceof Create<?>) {
				if (((Create<?>) tempAction).getEntities().size() > 0) {
					if (((Create<?>) tempAction).getEntities().get(0) instanceof TblStock) {
						@SuppressWarnings("unchecked")
						List<TblStock> stocks = (List<TblStock>)(List<?>)((Create<?>) tempAction).getEntities();
						for (TblStock stock : stocks) {
							if (!stock.getTblItem().equals(tblItem)) {
								throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidChildAction"));
							}
							TblBranch branch = stock.getTblBranch();
							if (branchesDone.contains(branch)) {
								throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToCreateTwoStocks"));
							} else {
								branchesDone.add(branch);
							}
						}
					}
				}
			}
		}
		
		logger.exitMethod(methodName);
	}

	@Override
	public void validateDeleteAction(Delete<TblItem> delete, GazelleContext gazelleContext, Session session, String transactionTag, boolean main)
			throws GazelleException {
		String methodName = "validateDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName);
	}

	@Override
	public void validateReadAction(Read<TblItem> read, GazelleContext gazelleContext, Session session, String transactionTag, boolean main)
			throws GazelleException {
		String methodName = "validateDeleteAction";
		logger.enterMethod(methodName, read, gazelleContext, session, transactionTag);

		// Only queries whose name carries this prefix are restricted; any other read passes
		// without checks.
		if (read.getQuery().name().startsWith("__WWW_")) {
		    boolean valid = false;
		    // Looks for one BooleanFilter that requires ITEM_SHOWWWW to equal true. A filter on
		    // that field with false or another qualifier does not count.
		    for (Filter filter:read.getFilter().getFilterList()) {
			if (filter instanceof BooleanFilter) {
			    BooleanFilter f = (BooleanFilter)filter;
			    if ((f.getField() == Read.Field.ITEM_SHOWWWW) && (f.getQualifier() == BooleanFilter.Qualifier.EQUALS) && (f.getValue())) {
				valid = true;
				break;
			    }
			}
		    }
		    // The flag filter must be joined with AND. With any other compound qualifier the read
		    // is rejected even though the filter is present.
		    if (valid && (read.getFilter().getQualifier() != CompoundFilter.Qualifier.AND)) { valid = false; }
		    if (!valid) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "wwwFilterNotAttached"));
		    }
		}
		
		logger.exitMethod(methodName);
	}
}
