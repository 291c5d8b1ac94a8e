/*
 * Validates payments to suppliers. Create and update both run validateCommon, which refuses a
 * payment whose branch equals the supplier's first linked branch, and then require the tenant's
 * entitlement to enable payments. Deletion passes without checks.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.shared.entity.TblPayment;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

/**
 * Validations for {@link TblPayment}
 * 
 */
public class PaymentValidator implements CRUDValidator<TblPayment> {
	/**
	 * Logger
	 */
	static GazelleLogger	logger	= GazelleLoggerFactory.getLogger(PaymentValidator.class);

	/**
	 * @see com.obtano.gazelle.server.crud.validator.base.CRUDValidator#validateCreate(java.lang.Object,
	 *      com.obtano.gazelle.shared.system.GazelleContext,
	 *      org.hibernate.Session,
	 *      java.lang.String)
	 */
	public void validateCreate(TblPayment entity,
							   GazelleContext gazelleContext,
							   Session session,
							   String transactionTag)
																			 throws GazelleException {
		String methodName = "validateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// The common check runs before the entitlement lookup, so an own-branch payment gets that
		// message even when payments are disabled.
		validateCommon(entity, gazelleContext, session, transactionTag);

		// Check entitlement
		if (!EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isPaymentEnabled()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"entitlementDoesNotAllowForPayment"));
		}

		logger.exitMethod(methodName);
	}

	/**
	 * @see com.obtano.gazelle.server.crud.validator.base.CRUDValidator#validateUpdate(java.lang.Object,
	 *      java.lang.Object, com.obtano.gazelle.shared.system.GazelleContext,
	 *      org.hibernate.Session, java.lang.String)
	 */
	public void validateUpdate(TblPayment entity,
							   TblPayment currentEntity,
							   GazelleContext gazelleContext,
							   Session session,
							   String transactionTag)
																					 throws GazelleException {
		String methodName = "validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// Update applies exactly the create rules to the new state; currentEntity is not
		// consulted.
		validateCommon(entity, gazelleContext, session, transactionTag);

		// Check entitlement
		if (!EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isPaymentEnabled()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"entitlementDoesNotAllowForPayment"));
		}

		logger.exitMethod(methodName);
	}

	/**
	 * @see com.obtano.gazelle.server.crud.validator.base.CRUDValidator#validateDelete(java.lang.Object,
	 *      java.lang.Object, com.obtano.gazelle.shared.system.GazelleContext,
	 *      org.hibernate.Session, java.lang.String)
	 */
	public void validateDelete(TblPayment entity,
							   TblPayment currentEntity,
							   GazelleContext gazelleContext,
							   Session session,
							   String transactionTag)
																					 throws GazelleException {
		// Deletion always passes; only the trace entries are written.
		String methodName = "validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		logger.exitMethod(methodName);
	}

	
	/**
	 * @param entity
	 * @param gazelleContext
	 * @param session
	 * @param transactionTag
	 * @throws GazelleException
	 */
	public void validateCommon(TblPayment entity,
							   GazelleContext gazelleContext,
							   Session session,
							   String transactionTag)
																		 throws GazelleException {
		String methodName = "validateCommon";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		// A null or empty branch collection skips this rule; otherwise only the first branch
		// returned by the collection's iterator is compared with the payment's branch.
		// getTblSupplier() and getTblBranch() are dereferenced, so both must be set.
		if ((entity.getTblSupplier().getTblBranchs() != null)
				&&
				(!entity.getTblSupplier().getTblBranchs().isEmpty())
				&&
				entity.getTblBranch().equals(entity.getTblSupplier().getTblBranchs().iterator().next())) {

			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"cantMakePaymentToOwnBranch"));
		}

		logger.exitMethod(methodName);
	}
	
}
