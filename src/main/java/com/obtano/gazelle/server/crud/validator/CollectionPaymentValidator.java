/*
 * Validates a collection payment line before it is created or updated; deletion passes after
 * logging only. Create and update share the private validateCommon, which applies three checks in
 * turn and throws a ValidationException with a localized message at the first failure. A payment
 * must have a non-negative amount and an active payment method. Its method name, amount and
 * information must also be accepted by EntityUtil.isSalePaymentChangeValid.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.EntityUtil;
import com.obtano.gazelle.shared.entity.TblCollectionPayment;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;

import org.hibernate.Session;

public class CollectionPaymentValidator implements CRUDValidator<TblCollectionPayment> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(CollectionPaymentValidator.class);

	@Override
	public void validateCreate(TblCollectionPayment tblCollectionPayment, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateCreate";
		logger.enterMethod(methodName, tblCollectionPayment, gazelleContext, session, transactionTag);

		// Create and update apply the same rules, and neither compares against the persisted
		// payment.
		validateCommon(tblCollectionPayment, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdate(TblCollectionPayment tblCollectionPayment, TblCollectionPayment persistedTblCollectionPayment, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateUpdate";
		logger.enterMethod(methodName, tblCollectionPayment, gazelleContext, session, transactionTag);

		validateCommon(tblCollectionPayment, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName);
	}

	@Override
	public void validateDelete(TblCollectionPayment tblCollectionPayment, TblCollectionPayment persistedTblCollectionPayment, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateDelete";
		logger.enterMethod(methodName, tblCollectionPayment, gazelleContext, session, transactionTag);

		// Deletion has no rule of its own, so any payment line reaching this validator is
		// accepted.
		logger.exitMethod(methodName);
	}

	private void validateCommon(TblCollectionPayment tblCollectionPayment, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateCommon";
		logger.enterMethod(methodName, tblCollectionPayment, gazelleContext, session, transactionTag);

		// Only amounts below zero fail, so a zero payment passes: an amount of -0.01 is rejected
		// and 0.00 is accepted.
		if (NumberUtil.bigDecimalCompareTo(tblCollectionPayment.getAmount(), BigDecimal.ZERO) < 0) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "paymentItemMustNotBeNegative"));
		}

		// The payment method is dereferenced directly, so a payment must reference one; an
		// inactive method is refused even for an otherwise valid amount.
		if (!tblCollectionPayment.getTblPaymentMethod().isActive()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "inactivePaymentMethod"));
		}

		// The method name, amount and information text are checked together by EntityUtil, and
		// this check is reached only after the amount and active-method rules have passed.
		if (!EntityUtil.isSalePaymentChangeValid(tblCollectionPayment.getTblPaymentMethod().getName(), tblCollectionPayment.getAmount(), tblCollectionPayment.getInformation())) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidChange"));
		}

		logger.exitMethod(methodName);
	}

}
