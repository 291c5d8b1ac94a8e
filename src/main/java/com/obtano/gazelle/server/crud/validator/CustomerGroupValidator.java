/*
 * Guards customer group records against bad names and levels, and shields the built-in group named
 * General from being changed or removed. Create and update both go through validateCommon for the
 * field checks. Update and delete first look at the stored record (currentEntity) and refuse any
 * operation on General. Every rule is reported by throwing ValidationException with a localized
 * message, so the first failing check ends validation.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblCustomerGroup;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class CustomerGroupValidator implements CRUDValidator<TblCustomerGroup> {

	/**
	 * One logger shared by all instances. enterMethod and exitMethod bracket each check, so a
	 * thrown ValidationException leaves an entry with no matching exit.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(CustomerGroupValidator.class);

	@Override
	public void validateCreate(TblCustomerGroup entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		validateCommon(entity, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdate(TblCustomerGroup entity, TblCustomerGroup currentEntity, GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName = "validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// The stored name is trimmed and compared without regard to case, so a group stored as "
		// general " is locked as well. This runs before validateCommon, so a General group is
		// refused with systemCustomerGroup even when the incoming fields are valid.
		TblCustomerGroup tblCustomerGroup = currentEntity;
		String group = tblCustomerGroup.getName().trim();
		if (group.equalsIgnoreCase("General"))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemCustomerGroup"));

		validateCommon(entity, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName);
	}

	@Override
	public void validateDelete(TblCustomerGroup entity, TblCustomerGroup currentEntity, GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName = "validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// Delete only protects General, using the stored record. The incoming entity's fields are
		// not checked here.
		TblCustomerGroup tblCustomerGroup = currentEntity;
		String group = tblCustomerGroup.getName().trim();
		if (group.equalsIgnoreCase("General"))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemCustomerGroup"));

		logger.exitMethod(methodName);
	}

	/**
	 * The checks run in a fixed order: empty name, reserved name, then level. The incoming name is
	 * compared as given, without trimming.
	 */
	public void validateCommon(TblCustomerGroup entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateCommon";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// A null name would throw NullPointerException here rather than a ValidationException.
		if (entity.getName().isEmpty())
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidCustomerGroupName"));

		// "General" is reserved for the system customer group
		if (entity.getName().equalsIgnoreCase("General"))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "nameReservedForSystemCustomerGroup"));

		// Together with the next check, this accepts levels 1 to 99 only. For example, 0 fails
		// here, 100 fails the next check, and 99 passes both.
		if (entity.getLevel() < 1)
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "customerGroupLevelShouldBeGreater"));

		if (entity.getLevel() >= 100)
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "customerGroupLevelShouldBeLess"));

		if (entity.getLevel() == 0 || entity.getLevel() == 100)
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "customerGroupLevel0And100"));

		logger.exitMethod(methodName);
	}

}
