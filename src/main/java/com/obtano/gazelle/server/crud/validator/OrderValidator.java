/*
 * Validates orders of an item from a supplier for a branch before they are saved or removed.
 * Create and update share validateCommon, which checks the supplier, quantity, item kind, staff,
 * the item–supplier link and any linked sale item. Create first requires the quantity to equal the
 * pending quantity, and update then blocks edits once purchases or a purchase order are attached.
 * Delete skips the common checks and refuses only orders already tied to purchase items or a
 * purchase order. The first failing rule ends the call with a localised ValidationException.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblBrandTblSupplier;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblOrder;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.entity.TblSupplier;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.ItemUtil;

import org.hibernate.Session;

/**
 * Validations for {@link TblOrder}
 * 
 */
public class OrderValidator implements CRUDValidator<TblOrder> {
	/**
	 * Logger
	 */
	static GazelleLogger	logger	= GazelleLoggerFactory.getLogger(OrderValidator.class);

	/**
	 * @see com.obtano.gazelle.server.crud.validator.base.CRUDValidator#validateCreate(java.lang.Object,
	 *      com.obtano.gazelle.shared.system.GazelleContext,
	 *      org.hibernate.Session,
	 *      java.lang.String)
	 */
	public void validateCreate(TblOrder entity,
							   GazelleContext gazelleContext,
							   Session session,
							   String transactionTag)
																			 throws GazelleException {
		String methodName = "validateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// A new order starts with nothing fulfilled, so quantity 5 with pending 3 is refused. This
		// runs before validateCommon, so its message takes precedence over the common ones.
		if (entity.getQuantity() != entity.getPendingQuantity()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"onCreateQuantityMustBeEqual"));
		}

		validateCommon(entity, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName);
	}

	/**
	 * @see com.obtano.gazelle.server.crud.validator.base.CRUDValidator#validateUpdate(java.lang.Object,
	 *      java.lang.Object, com.obtano.gazelle.shared.system.GazelleContext,
	 *      org.hibernate.Session, java.lang.String)
	 */
	public void validateUpdate(TblOrder entity,
							   TblOrder currentEntity,
							   GazelleContext gazelleContext,
							   Session session,
							   String transactionTag)
																					 throws GazelleException {
		String methodName = "validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// The common rules are checked on the new state before anything is compared with the
		// stored order.
		validateCommon(entity, gazelleContext, session, transactionTag);

		TblOrder tblOrder = currentEntity;
		// Purchase items on the stored order lock it completely, so even an update that changes
		// nothing is refused; a null collection counts as none.
		if ((tblOrder.getTblPurchaseItems() != null) && (!tblOrder.getTblPurchaseItems().isEmpty())) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"purchaseForOrder"));
		}

		// With a purchase order attached, quantity, item, supplier and branch must stay as stored,
		// and other fields may still change. The stored order's item, supplier and branch are
		// dereferenced for equals, so they must be set.
		if ((tblOrder.getTblPurchaseOrder() != null)
				&&
				((tblOrder.getQuantity() != entity.getQuantity())
						||
						!tblOrder.getTblItem().equals(entity.getTblItem())
						||
						!tblOrder.getTblSupplier().equals(entity.getTblSupplier())
						||
						!tblOrder.getTblBranch().equals(entity.getTblBranch()))) {

			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"purchaseOrderForOrder"));
		}

		logger.exitMethod(methodName);
	}

	/**
	 * @see com.obtano.gazelle.server.crud.validator.base.CRUDValidator#validateDelete(java.lang.Object,
	 *      java.lang.Object, com.obtano.gazelle.shared.system.GazelleContext,
	 *      org.hibernate.Session, java.lang.String)
	 */
	public void validateDelete(TblOrder entity,
							   TblOrder currentEntity,
							   GazelleContext gazelleContext,
							   Session session,
							   String transactionTag)
																					 throws GazelleException {
		String methodName = "validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// Delete looks only at the stored order, not at the incoming entity.
		TblOrder tblOrder = currentEntity;
		if ((tblOrder.getTblPurchaseItems() != null) && (!tblOrder.getTblPurchaseItems().isEmpty())) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"purchaseForOrder"));
		}

		// Here a linked purchase order blocks deletion outright, whereas update blocks only
		// changes to the four locked fields.
		if (tblOrder.getTblPurchaseOrder() != null) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"purchaseOrderForOrder"));
		}

		logger.exitMethod(methodName);
	}

	/**
	 * @param tblOrder
	 * @param gazelleContext
	 * @param session
	 * @param transactionTag
	 * @throws GazelleException
	 */
	public void validateCommon(TblOrder tblOrder,
							   GazelleContext gazelleContext,
							   Session session,
							   String transactionTag)
																		 throws GazelleException {
		String methodName = "validateCommon";
		logger.enterMethod(methodName, tblOrder, gazelleContext, session, transactionTag);

		// The supplier is checked first because every later check dereferences it.
		if (tblOrder.getTblSupplier() == null) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"haveToSelectSupplier"));
		}

		// When the supplier has branches and the order's branch equals the first one returned by
		// the collection's iterator, the order is refused as an order to its own branch; any other
		// elements are not compared.
		if ((tblOrder.getTblSupplier().getTblBranchs() != null)
				&&
				(!tblOrder.getTblSupplier().getTblBranchs().isEmpty())
				&&
				tblOrder.getTblBranch().equals(tblOrder.getTblSupplier().getTblBranchs().iterator().next())) {

			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"cantMakeOrderToOwnBranch"));
		}

		// Zero and negative quantities are both refused.
		if (tblOrder.getQuantity() <= 0) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"quantityMustBeGreaterThanZero"));
		}

		// An order attached to a purchase order must name the same supplier as that purchase
		// order.
		if (tblOrder.getTblPurchaseOrder() != null
				&&
				!tblOrder.getTblSupplier().equals(tblOrder.getTblPurchaseOrder().getTblSupplier())) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"orderNotForSupplier"));
		}

		if (tblOrder.getTblItem().isService()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"cantOrderService"));
		}

		// The staff member's user name is appended directly after the localised text.
		if (!tblOrder.getTblStaff().isActive()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"staffNotActive")
					+ tblOrder.getTblStaff().getUserName());
		}

		// Supplier/purchase relationship validations
		TblItem tblItem = (TblItem) session.load(TblItem.class, tblOrder.getTblItem().getItemId());
		// The item and supplier are loaded by id through the session, so the checks below read the
		// session's persistent instances and their associations rather than the incoming objects.
		TblSupplier tblSupplier = (TblSupplier) session.load(TblSupplier.class, tblOrder.getTblSupplier().getSupplierId());
		// A null result from either ItemUtil lookup is read below as the absence of a
		// brand–supplier link or of stock at the order's branch.
		TblBrandTblSupplier tblBrandTblSupplier = ItemUtil.getTblBrandTblSupplier(tblItem, tblSupplier);
		TblStock tblStock = ItemUtil.getStock(tblItem, tblOrder.getTblBranch());
		TblSaleItem tblSaleItem = tblOrder.getTblSaleItem();

		// Items that have variations cannot be ordered directly; the item name is appended to the
		// message.
		if (tblItem.isHasVariations()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"variationGroupNotAllowed")
					+ tblItem.getName());
		}

		// An item must be linked to the supplier unless that supplier has branches. Suppliers with
		// a null or empty branch collection need the link, and the message appends the item name
		// and the supplier name, separated by a comma.
		if ((tblBrandTblSupplier == null)
				&&
				((tblSupplier.getTblBranchs() == null) || (tblSupplier.getTblBranchs().isEmpty()))) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"itemNotAssociatedWithSupplier")
					+

					tblItem.getName()
					+
					", "
					+ tblSupplier.getName());
		}


		// These checks run only for orders tied to a sale item, and a sale item with zero quantity
		// pending collection cannot be ordered.
		if (tblSaleItem != null) {
			if (tblSaleItem.getPendingCollectionQuantity() == 0) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																									"orderingCollectedItemNotAllowed"));
			}

			// The order is refused when the branch has stock for the item and the sale item
			// already carries a unit cost; if either is null, it passes.
			if ((tblStock != null) && (tblSaleItem.getUnitCost() != null)) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																									"orderingStockItemFromSaleNot"));
			}
		}

		logger.exitMethod(methodName);
	}

}
