/*
 * Keeps a stock count from covering the same brand or the same item twice. The stock count lines
 * come in as additional actions on the create or update of the count. When callHandler is false,
 * no check is made at all. Create scans Create lines, and update scans both Create and Update
 * lines against the same two lists, so a repeat across the two kinds is rejected as well. Delete
 * only logs, and read does nothing.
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
import com.obtano.gazelle.shared.entity.TblBrand;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblStockCount;
import com.obtano.gazelle.shared.entity.TblStockCountItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.ArrayList;

import org.hibernate.Session;

public class StockCountActionValidator implements CRUDActionValidator<TblStockCount> {
	/**
	 * Shared static logger used for the enter and exit traces of each validation method.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(StockCountActionValidator.class);

	@Override
	public void validateCreateAction(Create<TblStockCount> createAction, GazelleContext context, Session session,
			String transactionTag, boolean callHandler) throws GazelleException {
		final String methodName = "validateCreateAction";
		logger.enterMethod(methodName, createAction, context, session, transactionTag);

		// Brands and items seen so far; List.contains makes each lookup a linear equals scan.
		ArrayList<TblBrand> tblBrands = new ArrayList<TblBrand>();
		ArrayList<TblItem> tblItems = new ArrayList<TblItem>();

		//Do not allow same brand to be counted twice and same item to be counted twice
		if(callHandler) {
			// Only Create actions with entities are inspected, and their type is judged from the
			// first entity.
			for(Action additionalAction : createAction.getAdditionalActions()) {
				if(additionalAction instanceof Create && ((Create<?>) additionalAction).getEntities().size() > 0) {
					if(((Create<?>) additionalAction).getEntities().get(0) instanceof TblStockCountItem) {
						for(TblStockCountItem stockCountItem : (ArrayList<TblStockCountItem>) ((Create<?>) additionalAction).getEntities()) {
							//Do not allow same brand to be counted twice
							if(stockCountItem.getTblBrand() != null) {
								TblBrand tblBrand = stockCountItem.getTblBrand();
								// A brand already counted by an earlier line rejects the create,
								// and the message names that brand; lines without a brand skip
								// this check.
								if(tblBrands.contains(tblBrand))
									throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "cantCountBrandTwice") 
											+ tblBrand.getName());
								tblBrands.add(tblBrand);
							}

							//Do not allow same item to be counted twice
							if(stockCountItem.getTblItem() != null) {
								TblItem tblItem = stockCountItem.getTblItem();
								// Items are matched by equals and reported by barcode. A line may
								// carry both a brand and an item, and both are then checked.
								if(tblItems.contains(tblItem))
									throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "cantCountItemTwice") 
											+ tblItem.getBarcode());
								tblItems.add(tblItem);
							}
						}
					}
				}
			}
		}

		logger.exitMethod(methodName);
	}

	/**
	 * Same duplicate checks as create, extended to lines that arrive in Update additional actions.
	 */
	@Override
	public void validateUpdateAction(Update<TblStockCount> updateAction, GazelleContext context, Session session,
			String transactionTag, boolean callHandler) throws GazelleException {
		//Do not allow same brand to be counted twice and same item to be counted twice
		final String methodName = "validateUpdateAction";
		logger.enterMethod(methodName, updateAction, context, session, transactionTag);

		// One pair of lists serves both created and updated lines, so a brand on a new line and
		// again on an edited line counts as a repeat.
		ArrayList<TblBrand> tblBrands = new ArrayList<TblBrand>();
		ArrayList<TblItem> tblItems = new ArrayList<TblItem>();

		if(callHandler) {
			for(Action additionalAction : updateAction.getAdditionalActions()) {
				if(additionalAction instanceof Create && ((Create<?>) additionalAction).getEntities().size() > 0) {
					if(((Create<?>) additionalAction).getEntities().get(0) instanceof TblStockCountItem) {
						for(TblStockCountItem stockCountItem : (ArrayList<TblStockCountItem>) ((Create<?>) additionalAction).getEntities()) {
							//Do not allow same brand to be counted twice
							if(stockCountItem.getTblBrand() != null) {
								TblBrand tblBrand = stockCountItem.getTblBrand();
								if(tblBrands.contains(tblBrand))
									throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "cantCountBrandTwice") 
											+ tblBrand.getName());
								tblBrands.add(tblBrand);
							}

							//Do not allow same item to be counted twice
							if(stockCountItem.getTblItem() != null) {
								TblItem tblItem = stockCountItem.getTblItem();
								if(tblItems.contains(tblItem))
									throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "cantCountItemTwice")
											+ tblItem.getBarcode());
								tblItems.add(tblItem);
							}
						}
					}
				}

				// Updated lines are checked after the created lines of the same additional action,
				// against the same lists.
				if(additionalAction instanceof Update && ((Update<?>) additionalAction).getEntities().size() > 0) {
					if(((Update<?>) additionalAction).getEntities().get(0) instanceof TblStockCountItem) {
						for(TblStockCountItem stockCountItem : (ArrayList<TblStockCountItem>) ((Update<?>) additionalAction).getEntities()) {
							//Do not allow same brand to be counted twice
							if(stockCountItem.getTblBrand() != null) {
								TblBrand tblBrand = stockCountItem.getTblBrand();
								if(tblBrands.contains(tblBrand))
									throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "cantCountBrandTwice") 
											+ tblBrand.getName());
								tblBrands.add(tblBrand);
							}

							//Do not allow same item to be counted twice
							if(stockCountItem.getTblItem() != null) {
								TblItem tblItem = stockCountItem.getTblItem();
								if(tblItems.contains(tblItem))
									throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "cantCountItemTwice")
											+ tblItem.getBarcode());
								tblItems.add(tblItem);
							}
						}
					}
				}
			}
		}

		logger.exitMethod(methodName);
	}

	/**
	 * Deletes pass unchecked apart from the enter and exit trace.
	 */
	@Override
	public void validateDeleteAction(Delete<TblStockCount> deleteAction, GazelleContext context, Session session,
			String transactionTag, boolean callHandler) throws GazelleException {
		final String methodName = "validateDeleteAction";
		logger.enterMethod(methodName, deleteAction, context, session, transactionTag);
		logger.exitMethod(methodName);
	}

	/**
	 * Reads pass with no checks and, unlike the other methods, leave no trace in the log.
	 */
	@Override
	public void validateReadAction(Read<TblStockCount> readAction, GazelleContext context, Session session,
			String transactionTag, boolean callHandler) throws GazelleException {

	}
}
