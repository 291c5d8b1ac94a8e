/*
 * Checks TblPurchaseOrder changes, throwing ValidationException with a localized message at the
 * first failure. Create and update run validateCommon for the PO number and the supplier branch
 * rule, then require the tenant's purchase order entitlement. The sent flag decides the rest: a
 * new order can't start sent, a sent order can only be updated in a way that clears the flag, and
 * a sent order can't be deleted.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.shared.entity.TblPurchaseOrder;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.StringUtil;

import org.hibernate.Session;

public class PurchaseOrderValidator implements
		CRUDValidator<TblPurchaseOrder> {

	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(PurchaseOrderValidator.class);	

	@Override
	public void validateCreate(TblPurchaseOrder entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// Field checks precede the entitlement check, so their errors are reported first. The
		// entitlement message joins two localized texts with an HTML line break.
		this.validateCommon(entity, gazelleContext, session, transactionTag);

		if(EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isPurchaseOrderEnabled() == false) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementDoesNotAllowForPurchase") + "<br />" + StringUtil.getPartnerMessage( GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"), gazelleContext));			
		}
		
		if (entity.isSent()) {
			throw new ValidationException( GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "purchaseOrderMustNotBeCreated"));
		}

		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdate(TblPurchaseOrder entity,	TblPurchaseOrder currentEntity, GazelleContext gazelleContext,	Session session, String transactionTag) throws GazelleException {
		
		final String methodName = "validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);

		this.validateCommon(entity, gazelleContext, session, transactionTag);

		if(EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isPurchaseOrderEnabled() == false) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementDoesNotAllowForPurchase") + "<br />" + StringUtil.getPartnerMessage( GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"), gazelleContext));			
		}

		// Throws only when both the stored and the new order are sent: false to true (sending)
		// passes, true to false passes, and true to true fails.
		if (currentEntity.isSent() && entity.isSent()) {
			throw new ValidationException( GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "purchaseOrderHasBeenSent"));
		}

		logger.exitMethod(methodName);
	}

	@Override
	public void validateDelete(TblPurchaseOrder entity, 
			TblPurchaseOrder currentEntity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);

		// Delete checks only the stored sent flag and runs no field or entitlement checks.
		if (currentEntity.isSent()) {
			throw new ValidationException(
					GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "purchaseOrderHasBeenSent"));
		}

		logger.exitMethod(methodName);
	}

	private void validateCommon(TblPurchaseOrder entity, GazelleContext gazelleContext,  Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateCommon";
		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);
		// Null and empty PO numbers both fail; a number made only of spaces passes, since only
		// isEmpty is tested.
		if (entity.getPoNo() == null || entity.getPoNo().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "poNoShouldNotBeEmpty"));				
		}

		// When the supplier has branches, only the first one returned by the collection's iterator
		// is compared with the order's branch through equals. A match means ordering from the
		// order's own branch, and it is rejected.
		if(entity.getTblSupplier().getTblBranchs() != null && !entity.getTblSupplier().getTblBranchs().isEmpty() && entity.getTblBranch().equals( entity.getTblSupplier().getTblBranchs().iterator().next() ) ){
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "cantMakePurchaseOrderToOwn"));
		}
		logger.exitMethod(methodName);
	}

}
