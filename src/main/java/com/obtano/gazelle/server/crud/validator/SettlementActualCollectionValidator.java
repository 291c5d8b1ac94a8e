/*
 * Ensures that a settlement's actual-collection record carries a nonzero petty cash amount only
 * when its payment method is cash. Create and update both delegate to validateCommon, so they
 * enforce the same rule. Delete runs no checks. A violation throws a ValidationException with a
 * localized message looked up for the caller's context.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblSettlementActualCollection;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;

import org.hibernate.Session;

public class SettlementActualCollectionValidator implements
CRUDValidator<TblSettlementActualCollection> {
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(SettlementActualCollectionValidator.class);

	@Override
	public void validateCreate(TblSettlementActualCollection entity,
			GazelleContext gazelleContext, Session session, String transactionTag)
					throws GazelleException {
		String methodName = "validateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);
		validateCommon(entity, gazelleContext, session, transactionTag);
		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdate(TblSettlementActualCollection entity,
			TblSettlementActualCollection currentEntity,
			GazelleContext gazelleContext, Session session, String transactionTag)
					throws GazelleException {
		String methodName = "validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);
		validateCommon(entity, gazelleContext, session, transactionTag);
		logger.exitMethod(methodName);
	}

	@Override
	public void validateDelete(TblSettlementActualCollection entity,
			TblSettlementActualCollection currentEntity,
			GazelleContext gazelleContext, Session session, String transactionTag)
					throws GazelleException {
		String methodName = "validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);
		logger.exitMethod(methodName);
	}

	/**
	 * Only the incoming entity is examined. The currentEntity passed to update is ignored, so
	 * switching an existing record's method away from cash is judged solely on the new values.
	 */
	private void validateCommon(TblSettlementActualCollection entity,
			GazelleContext gazelleContext, Session session, String transactionTag)
					throws ValidationException {
		String methodName = "validateCommon";
		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);

		// petty cash is only allowed for cash settlements
		if (!entity.getTblPaymentMethod().getName()
				.equalsIgnoreCase("Cash")) {
			// Any method whose name is not "Cash", ignoring case, must have petty cash equal to
			// zero according to NumberUtil.bigDecimalEquals. Records whose method is named "cash"
			// in any case skip this test, so any petty cash value is accepted for them.
			if (NumberUtil
					.bigDecimalEquals(BigDecimal.ZERO, entity.getPettyCash())) {
				// this is all fine
			} else {
				// For example, a record whose method is named "Card" and whose petty cash is 10.00
				// ends up here.
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"pettyCashValueForNoncashSettlement"));
			}
		}

		logger.exitMethod(methodName);
	}

}
