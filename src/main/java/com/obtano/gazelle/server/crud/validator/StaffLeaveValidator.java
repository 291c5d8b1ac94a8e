/*
 * Validates staff leave requests across create, update and delete. validateCommon checks the
 * dates, the day count, the reason and that the staff is active, and runs before the status and
 * branch checks on create and update. A leave can only be created as PENDING and only changed or
 * deleted while its stored status is PENDING; outside headquarters, the leave's branch must equal
 * the context's branch. On update, a status change also needs the caller's group level to exceed
 * that of the staff member's first group, unless the caller is at level 100 or above.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblStaffGroup;
import com.obtano.gazelle.shared.entity.TblStaffLeave;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;

import org.hibernate.Session;

public class StaffLeaveValidator implements
CRUDValidator<TblStaffLeave> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(StaffLeaveValidator.class);
	
	@Override
	public void validateCreate(TblStaffLeave entity,
			GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName = "validateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		validateCommon(entity, gazelleContext, session, transactionTag);

		
		// The comparison ignores case, so "pending" is accepted too; the status must be non-null.
		if (!entity.getStatus().equalsIgnoreCase("PENDING"))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "newStaffLeaveMustBeIn"));

		// HQ contexts can file leave for any branch, and other contexts only for their own,
		// compared with equals on the branch entities.
		if (!gazelleContext.isHQ())
			if (!entity.getTblBranch().equals(gazelleContext.getTblBranch()))
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canOnlyCreateLeaveForOwn"));
		
		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdate(TblStaffLeave entity,
			TblStaffLeave currentEntity, GazelleContext gazelleContext,
			Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		validateCommon(entity, gazelleContext, session, transactionTag);

		final TblStaffLeave tblStaffLeave = (TblStaffLeave)currentEntity;
		// The stored status decides, so once a leave has left PENDING it can't be changed, even if
		// the request sets it back to PENDING.
		if (!tblStaffLeave.getStatus().equalsIgnoreCase("PENDING"))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToModifyStaffLeave"));
		
		if (!gazelleContext.isHQ())
			if (!currentEntity.getTblBranch().equals(gazelleContext.getTblBranch()) || !entity.getTblBranch().equals(gazelleContext.getTblBranch()))
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canOnlyUpdateLeaveForOwn"));

		// Only a status change triggers the rank check, and equals here is case-sensitive.
		// Example: a caller at level 50 changing the status of staff whose first group is level 50
		// fails, a caller at 60 passes, and at 100 the check is skipped.
		if (!tblStaffLeave.getStatus().equals(entity.getStatus()))
			if (gazelleContext.getTblStaffGroup().getLevel() < 100)
				if (gazelleContext.getTblStaffGroup().getLevel() <= ((TblStaffGroup)entity.getTblStaffByStaffId().getTblStaffGroups().iterator().next()).getLevel())
					throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToChangeStatusFor"));
		

		logger.exitMethod(methodName);
	}

	@Override
	public void validateDelete(TblStaffLeave entity,
			TblStaffLeave currentEntity, GazelleContext gazelleContext,
			Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		final TblStaffLeave tblStaffLeave = (TblStaffLeave)currentEntity; 
		if (!tblStaffLeave.getStatus().equalsIgnoreCase("PENDING"))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToModifyStaffLeave"));

		if (!gazelleContext.isHQ())
			if (!currentEntity.getTblBranch().equals(gazelleContext.getTblBranch()))
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canOnlyDeleteLeaveForOwn"));

		logger.exitMethod(methodName);
	}

	
	public void validateCommon(TblStaffLeave entity,
			GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName = "validateCommon";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// Only a positive comparison result rejects, so a result of zero passes.
		if (DateUtil.compareClientDate(entity.getFirstDateOfLeave(),entity.getReturnDate(),gazelleContext)>0)
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "staffLeaveStartDateAfterEnd"));
		
		// Zero or negative day counts fail; the count is not checked against the span between the
		// dates.
		if (entity.getNoOfDays()<=0)
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidNoOfDays"));
		
		// Null and empty reasons both fail, while a reason of only whitespace passes.
		if (entity.getReason()==null  || entity.getReason().isEmpty())
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "haveToEnterReason"));

		// The username is appended to the message to show which staff is inactive.
		if (!entity.getTblStaffByStaffId().isActive())
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "staffNotActive") + entity.getTblStaffByStaffId().getUserName());
		
		logger.exitMethod(methodName);
	}
	
	
}
