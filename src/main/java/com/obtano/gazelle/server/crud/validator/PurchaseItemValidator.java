/*
 * Checks TblPurchaseItem changes against the rules of their purchase, item, supplier and branch,
 * throwing ValidationException at the first failure. Create and update run validateCommon, which
 * loads the item, purchase, supplier and branch through the Hibernate session by id and checks
 * quantity, item kind and supplier links. Update and delete then evict the session's copy of the
 * stored purchase and reload it, so the posted flag and transfers they test come from a fresh
 * load. Both reject changes to a posted purchase or one with transfers, though update lets a
 * posting or unposting through.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblBrandTblSupplier;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblPurchaseItem;
import com.obtano.gazelle.shared.entity.TblStock;
import com.obtano.gazelle.shared.entity.TblSupplier;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.ItemUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;

import org.hibernate.Session;

public class PurchaseItemValidator implements
		CRUDValidator<TblPurchaseItem> {	

	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(PurchaseItemValidator.class);	

	@Override
	public void validateCreate(TblPurchaseItem entity,			
			GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {

		final String methodName = "validateCreate";

		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);
		this.validateCommon(entity, gazelleContext, session, transactionTag);

		TblPurchase tblPurchase = entity.getTblPurchase();

		// The purchase is read from the incoming item as given, without a reload. A null or empty
		// transfer set passes, and any transfer rejects the new line.
		if (tblPurchase.getTblTransfers() != null
				&& !tblPurchase.getTblTransfers().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext, "transfer"));				
		}

		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdate(TblPurchaseItem entity, TblPurchaseItem currentEntity,
			GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {

		final String methodName = "validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);

		this.validateCommon(entity, gazelleContext, session, transactionTag);

		TblItem tblItem = (TblItem) currentEntity.getTblItem();
		tblItem = (TblItem) session.load(TblItem.class, tblItem.getItemId());

		TblPurchase newTblPurchase = (TblPurchase) currentEntity.getTblPurchase();
		// newIsPosted comes from the incoming item's purchase and is read before the evict and
		// reload below. currentIsPosted comes from the reloaded stored purchase, and the checks
		// that follow compare the two.
		boolean newIsPosted = entity.getTblPurchase().isPosted();
		// Make sure we're getting the most updated TblPurchase object, not the one from the cache.
		session.evict(newTblPurchase);
		
		TblPurchase currentTblPurchase = (TblPurchase) session.load(TblPurchase.class, newTblPurchase.getPurchaseId());
		boolean currentIsPosted = currentTblPurchase.isPosted();
		
		// If it's posted and you're not unposting it, throw an error.
		if (currentIsPosted == true && (currentIsPosted == false || newIsPosted == true)) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext,
							"purchaseHasBeenPosted"));
		}

		if (currentTblPurchase.getTblTransfers() != null
				&& !currentTblPurchase.getTblTransfers().isEmpty()) {
			
			// Only posting or unposting is allowed for a purchase with transfers.
			if (!(currentIsPosted == true && newIsPosted == false) && !(newIsPosted == true && currentIsPosted == false)) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"transfer"));	
			}
		}

		logger.exitMethod(methodName);
	}

	@Override
	public void validateDelete(TblPurchaseItem entity, TblPurchaseItem currentEntity,
			GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {

		final String methodName = "validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);

		TblItem tblItem = (TblItem) currentEntity.getTblItem();
		tblItem = (TblItem) session.load(TblItem.class, tblItem.getItemId());
		
		TblPurchase newTblPurchase = (TblPurchase) currentEntity.getTblPurchase();
		// Make sure we're getting the most updated TblPurchase object, not the one from the cache.
		session.evict(newTblPurchase);
		
		TblPurchase currentTblPurchase = (TblPurchase) session.load(TblPurchase.class, newTblPurchase.getPurchaseId() );
		boolean currentIsPosted = currentTblPurchase.isPosted();

		// Delete has no unposting path: any posted stored purchase blocks removal, and so does any
		// transfer.
		if (currentIsPosted) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext,
							"purchaseHasBeenPosted"));
		}

		if (currentTblPurchase.getTblTransfers() != null
				&& !currentTblPurchase.getTblTransfers().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext,
							"transfer"));				
		}

		logger.exitMethod(methodName);
	}

	private void validateCommon(TblPurchaseItem entity,
			GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateCommon";
		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);

		// Zero is always rejected. Negatives are checked next against the tenant setting, so with
		// the setting on, -3 passes while 0 still fails.
		if (entity.getQuantity() == 0) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext,
							"quantityOfPurchaseItemMustNot"));
		}

		// SettingsManager is looked up per tenant from the context, so the same quantity of -3 may
		// pass for one tenant and fail for another.
		if(entity.getQuantity() < 1 && ! SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourAllowNegativePurchase()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "purchaseItemQuantityMustBeGreater"));
		}

		NumberUtil.bigDecimalCompareTo(entity.getUnitCost(), BigDecimal.ZERO);

		// The related rows are loaded by the ids on the incoming item, so the later checks use the
		// session's item, purchase and supplier rather than the objects attached to the entity.
		TblItem tblItem = (TblItem) session.load(TblItem.class,
				entity.getTblItem().getItemId());
		TblPurchase tblPurchase = (TblPurchase) session.load(
				TblPurchase.class, entity.getTblPurchase()
				.getPurchaseId());

		TblSupplier tblSupplier = (TblSupplier) session.load(
				TblSupplier.class, entity.getTblPurchase()
				.getTblSupplier().getSupplierId());

		// The item checks run in this order, and each appends the item name to its message: items
		// with variations, inactive items and service items are rejected.
		if (tblItem.isHasVariations() == true) {
			throw new ValidationException(
					GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "variationGroupNotAllowed") + tblItem.getName());				
		}

		if (!tblItem.isActive()) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext, "itemNotActive")
					+ tblItem.getName());				
		}

		if (tblItem.isService()) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext, "itemService")
					+ tblItem.getName());			
		}

		// Without transfers, a supplier tied to branches is treated as another branch and the
		// purchase is rejected. The exception is a supplier whose name equals the exact string
		// "(Stock Adjustment)".
		if (tblPurchase.getTblTransfers() == null
				|| tblPurchase.getTblTransfers().isEmpty()) {
			if (tblSupplier.getTblBranchs() != null
					&& !tblSupplier.getTblBranchs().isEmpty() && !tblSupplier.getName().equals("(Stock Adjustment)")) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext, "forTransferBetweenBranchesUseTransfer"));
			}
		}

		TblBranch tblBranch = (TblBranch) session.load(TblBranch.class,
				entity.getTblPurchase().getTblBranch().getBranchId());
		TblStock tblStock = ItemUtil.getStock( (TblItem) tblItem, (TblBranch) tblBranch);

		if (tblStock == null && !tblItem.isSupplierService() && tblBranch.isPhysical()) {
			// Purchasing an item without stock in the branch is allowed.
			entity.getTblOrder();
		}

		if (tblPurchase.getTblTransfers() == null
				|| tblPurchase.getTblTransfers().isEmpty()) {
			TblBrandTblSupplier tblBrandTblSupplier = ItemUtil.getTblBrandTblSupplier( (TblItem) tblItem, (TblSupplier) tblSupplier);

			// This also applies only to purchases without transfers: ItemUtil must find a
			// brand-supplier link between the item and this supplier, and the "(Stock Adjustment)"
			// supplier is exempt. The message uses the item and supplier names from the incoming
			// entity.
			if (tblBrandTblSupplier == null && !tblSupplier.getName().equals("(Stock Adjustment)") ) {
				throw new ValidationException( GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "itemNotAssociatedWithSupplier") + entity.getTblItem().getName() + ", " + entity.getTblPurchase().getTblSupplier().getName());
			}
		}

		logger.exitMethod(methodName);
	}
	
}
