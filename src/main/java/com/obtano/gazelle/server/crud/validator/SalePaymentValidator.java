/*
 * Rejects a sale payment whose amount is zero, whose amount is negative while the tenant does not
 * allow negative sales, whose payment method is inactive, or whose change EntityUtil reports as
 * invalid. Create and update both pass through validateCommon, so new and edited payments face the
 * same four checks, in that order. Delete runs no checks. Each failure throws a
 * ValidationException carrying a localized message looked up by key for the caller's context, and
 * the first failing check stops the rest.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.EntityUtil;
import com.obtano.gazelle.shared.entity.TblSalePayment;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;

import org.hibernate.Session;

/**
 * Implementation of CRUDValidator for Sale Payment
 */
public class SalePaymentValidator implements CRUDValidator<TblSalePayment> {
    /**
     * Shared by all methods. Each one brackets its work with enterMethod and exitMethod, and
     * exitMethod is not reached when a check throws.
     */
    static GazelleLogger logger = GazelleLoggerFactory
	    .getLogger(SalePaymentValidator.class);

    @Override
    public void validateCreate(TblSalePayment entity,
	    GazelleContext gazelleContext, Session session, String transactionTag)
	    throws GazelleException {
	String methodName = "validateCreate";
	logger.enterMethod(methodName, entity, gazelleContext, session,
		transactionTag);
	this.validateCommon(entity, gazelleContext, session, transactionTag);
	logger.exitMethod(methodName);
    }

    @Override
    public void validateUpdate(TblSalePayment entity,
	    TblSalePayment currentEntity, GazelleContext gazelleContext,
	    Session session, String transactionTag) throws GazelleException {
	String methodName = "validateUpdate";
	logger.enterMethod(methodName, entity, gazelleContext, session,
		transactionTag);
	// The stored currentEntity is never consulted, so an update is judged only on its new values,
	// exactly like a create.
	this.validateCommon(entity, gazelleContext, session, transactionTag);
	logger.exitMethod(methodName);
    }

    @Override
    public void validateDelete(TblSalePayment entity,
	    TblSalePayment currentEntity, GazelleContext gazelleContext,
	    Session session, String transactionTag) throws GazelleException {
	String methodName = "validateDelete";
	logger.enterMethod(methodName, entity, gazelleContext, session,
		transactionTag);
	// No checks run here: a delete passes as long as the logging calls return.
	logger.exitMethod(methodName);
    }

    private void validateCommon(TblSalePayment payment,
	    GazelleContext gazelleContext, Session session, String transactionTag)
	    throws GazelleException {
	String methodName = "validateCommon";
	logger.enterMethod(methodName, payment, gazelleContext, session,
		transactionTag);

	// check to see payment amount is 0?
	if (NumberUtil
		.bigDecimalCompareTo(payment.getAmount(), BigDecimal.ZERO) == 0) {
	    // Zero is tested on its own before the sign check, so a zero amount is rejected even when
	    // the tenant allows negative sales.
	    throw new ValidationException(GazelleMessages.getInstance()
		    .getCRUDValidatorMessage(gazelleContext,
			    "paymentItemMustNotBeZero"));
	}

	// check to see payment amount is negative and negative allow flag is off
	if (NumberUtil.bigDecimalCompareTo(payment.getAmount(), BigDecimal.ZERO) < 0
		&& !SettingsManager
			.getInstance(gazelleContext.getTenant())
			.getBehaviourAllowNegativeSale()) {
	    // A negative amount such as -5.00 passes only when the tenant's allow-negative-sale
	    // setting is on. That setting is read per tenant from the context on each call.
	    throw new ValidationException(GazelleMessages.getInstance()
		    .getCRUDValidatorMessage(gazelleContext,
			    "paymentItemMustNotBeNegative"));
	}

	// check to see the payment method is inactive
	if (!payment.getTblPaymentMethod().isActive()) {
	    // The check reads the payment's associated method entity, so a payment tied to a method
	    // that has since been deactivated cannot be created or edited.
	    throw new ValidationException(GazelleMessages.getInstance()
		    .getCRUDValidatorMessage(gazelleContext,
			    "inactivePaymentMethod"));
	}

	// check to see the change is valid
	if (!EntityUtil.isSalePaymentChangeValid(payment.getTblPaymentMethod()
		.getName(), payment.getAmount(), payment.getInformation())) {
	    // The method's name, the amount and the information text go to EntityUtil, which holds the
	    // rule for whether the change is valid.
	    throw new ValidationException(GazelleMessages.getInstance()
		    .getCRUDValidatorMessage(gazelleContext,
			    "invalidChange"));
	}

	logger.exitMethod(methodName);
    }

}
