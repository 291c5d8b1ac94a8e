/*
 * Keeps ten built-in payment method names reserved, matching after trimming and without regard to
 * case, so " visa " matches Visa. Create refuses any reserved name. Update refuses renaming a
 * stored built-in method and refuses renaming any other method to a reserved name. Delete refuses
 * removing a built-in method and also refuses a request whose incoming name is reserved. The same
 * ten names are written out in three places, so a change to the list has to be made in each one.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

/**
 * Validations for {@link TblPaymentMethod}
 * 
 */
public class PaymentMethodValidator implements CRUDValidator<TblPaymentMethod> {
	/**
	 * Logger
	 */
	static GazelleLogger	logger	= GazelleLoggerFactory.getLogger(PaymentMethodValidator.class);

	/**
	 * @see com.obtano.gazelle.server.crud.validator.base.CRUDValidator#validateCreate(java.lang.Object,
	 *      com.obtano.gazelle.shared.system.GazelleContext,
	 *      org.hibernate.Session,
	 *      java.lang.String)
	 */
	public void validateCreate(TblPaymentMethod entity,
							   GazelleContext gazelleContext,
							   Session session,
							   String transactionTag)
																			 throws GazelleException {
		String methodName = "validateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// Creation is blocked only by the reserved-name rule.
		checkSystemPaymentMethod(entity, gazelleContext);

		logger.exitMethod(methodName);
	}

	/**
	 * @see com.obtano.gazelle.server.crud.validator.base.CRUDValidator#validateUpdate(java.lang.Object,
	 *      java.lang.Object, com.obtano.gazelle.shared.system.GazelleContext,
	 *      org.hibernate.Session, java.lang.String)
	 */
	public void validateUpdate(TblPaymentMethod entity,
							   TblPaymentMethod currentEntity,
							   GazelleContext gazelleContext,
							   Session session,
							   String transactionTag)
																					 throws GazelleException {
		String methodName = "validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// The stored name decides whether the method is built-in, but the rename test uses exact
		// equals. Changing only the case, such as Cash to CASH, therefore counts as a rename and
		// is refused, while an unchanged name passes.
		String name = currentEntity.getName().trim();
		// This list matches the delete and reserved-name checks.
		if (((name.equalsIgnoreCase("Paypal")) ||
				(name.equalsIgnoreCase("Visa")) ||
				(name.equalsIgnoreCase("Master")) ||
				(name.equalsIgnoreCase("Amex")) ||
				(name.equalsIgnoreCase("Cash")) ||
				(name.equalsIgnoreCase("Voucher")) ||
				(name.equalsIgnoreCase("Gift Card")) ||
				(name.equalsIgnoreCase("Account")) ||
				(name.equalsIgnoreCase("Points")) ||
				(name.equalsIgnoreCase("Authorize.Net")))
				&&
				(!entity.getName().equals(currentEntity.getName()))) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"systemPaymentMethod"));
		} else {
			// For other methods, the reserved list is checked only on a rename, so renaming "Store
			// credit" to "paypal" is refused and keeping the name skips the check.
			if (!entity.getName().equals(currentEntity.getName())) {
				checkSystemPaymentMethod(entity, gazelleContext);
			}

		}

		logger.exitMethod(methodName);
	}

	/**
	 * @see com.obtano.gazelle.server.crud.validator.base.CRUDValidator#validateDelete(java.lang.Object,
	 *      java.lang.Object, com.obtano.gazelle.shared.system.GazelleContext,
	 *      org.hibernate.Session, java.lang.String)
	 */
	public void validateDelete(TblPaymentMethod entity,
							   TblPaymentMethod currentEntity,
							   GazelleContext gazelleContext,
							   Session session,
							   String transactionTag)
																					 throws GazelleException {
		String methodName = "validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// Built-in detection here also trims and ignores case on the stored name.
		String name = currentEntity.getName().trim();
		if ((name.equalsIgnoreCase("Paypal")) ||
				(name.equalsIgnoreCase("Visa")) ||
				(name.equalsIgnoreCase("Master")) ||
				(name.equalsIgnoreCase("Amex")) ||
				(name.equalsIgnoreCase("Cash")) ||
				(name.equalsIgnoreCase("Voucher")) ||
				(name.equalsIgnoreCase("Gift Card")) ||
				(name.equalsIgnoreCase("Account")) ||
				(name.equalsIgnoreCase("Points")) ||
				(name.equalsIgnoreCase("Authorize.Net"))) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"systemPaymentMethodDelete"));
		} else {
			// The incoming entity's name is checked too, so a delete request carrying a reserved
			// name fails with the reserved-name message rather than the delete message.
			checkSystemPaymentMethod(entity, gazelleContext);
		}

		logger.exitMethod(methodName);
	}


	/**
	 * @param tblPaymentMethod
	 * @param gazelleContext
	 * @throws ValidationException
	 */
	private void checkSystemPaymentMethod(TblPaymentMethod tblPaymentMethod,
										  GazelleContext gazelleContext)
																		throws ValidationException {
		String methodName = "checkSystemPaymentMethod";
		logger.enterMethod(methodName, tblPaymentMethod);

		// Trimming first means surrounding spaces do not escape the match, and getName is
		// dereferenced, so it must not be null.
		String name = tblPaymentMethod.getName().trim();
		if ((name.equalsIgnoreCase("Paypal")) ||
				(name.equalsIgnoreCase("Visa")) ||
				(name.equalsIgnoreCase("Master")) ||
				(name.equalsIgnoreCase("Amex")) ||
				(name.equalsIgnoreCase("Cash")) ||
				(name.equalsIgnoreCase("Voucher")) ||
				(name.equalsIgnoreCase("Gift Card")) ||
				(name.equalsIgnoreCase("Account")) ||
				(name.equalsIgnoreCase("Points")) ||
				(name.equalsIgnoreCase("Authorize.Net"))) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
																								"nameReservedForSystemPaymentMethod"));
		}

		logger.exitMethod(methodName);
	}

}
