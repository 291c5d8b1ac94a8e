/*
 * Restricts every create, update and delete of staff attendance records to headquarters contexts.
 * Each of the three CRUDValidator callbacks logs entry, checks gazelleContext.isHQ() and throws a
 * localized ValidationException when it is false. The entity, current entity, session and
 * transaction tag are only passed to the logger and never inspected, so the record's contents
 * never change the outcome.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblStaffAttendance;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class StaffAttendanceValidator implements CRUDValidator<TblStaffAttendance> {
	/**
	 * One logger is shared by the class; each method pairs enterMethod with exitMethod, and
	 * exitMethod is skipped whenever a check throws.
	 */
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(StaffAttendanceValidator.class);

	@Override
	public void validateCreate(TblStaffAttendance entity,
			GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName="validateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		// Branch contexts are refused before any field is read, and the message key is resolved
		// through the context, so its text follows the caller's locale.
		if (!gazelleContext.isHQ())
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "functionOnlyAccessibleThroughHq"));
		
		logger.exitMethod(methodName);
	}
	
	@Override
	public void validateUpdate(TblStaffAttendance entity,
			TblStaffAttendance currentEntity, GazelleContext gazelleContext,
			Session session, String transactionTag) throws GazelleException {
		final String methodName="validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		if (!gazelleContext.isHQ())
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "functionOnlyAccessibleThroughHq"));
		
		logger.exitMethod(methodName);
	}

	@Override
	public void validateDelete(TblStaffAttendance entity,
			TblStaffAttendance currentEntity, GazelleContext gazelleContext,
			Session session, String transactionTag) throws GazelleException {
		final String methodName="validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		if (!gazelleContext.isHQ())
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "functionOnlyAccessibleThroughHq"));
		
		logger.exitMethod(methodName);
	}

	
	
	
}
