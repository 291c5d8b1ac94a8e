/*
 * Guards staff group changes by protecting system groups, reserved names and the level range, and
 * by rejecting staff who already sit in a different group. Create and update reload each listed
 * staff member through the Hibernate session and fail when that staff has a group other than the
 * one being saved. Update treats levels 0 and 100 as system groups: level 0 can't be edited, and
 * level 100 must keep its name, level and role and must still contain the user "Admin"; other
 * groups then go through validateCommon. Delete judges only the stored current entity, and
 * validateCommon holds the name and level rules shared by create and regular updates.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblStaffGroup;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.Iterator;

import org.hibernate.Session;

public class StaffGroupValidator implements
		CRUDValidator<TblStaffGroup> {
	
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(StaffGroupValidator.class);

	@Override
	public void validateCreate(TblStaffGroup entity,
			GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName = "validateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		// validateCommon runs first, so a bad name or level is reported before any staff lookups
		// hit the session.
		validateCommon(entity, gazelleContext, session, transactionTag);
		
		Iterator<TblStaff> it = entity.getTblStaffs().iterator();
		while (it.hasNext()) {
			TblStaff tblStaff_ = it.next();
			// Reloads the staff by id so that group membership comes from the session's persistent
			// state rather than from the submitted object.
			TblStaff tblStaff = (TblStaff)session.load(TblStaff.class, tblStaff_.getStaffId());
			
			TblStaffGroup offendingStaffGroup = null;		
			
			// Takes the first group that is not equal to the one being saved, so a staff whose
			// only group equals the entity passes.
			for (TblStaffGroup x : tblStaff.getTblStaffGroups())
				if (!x.equals(entity))
				{
					offendingStaffGroup = x;
					break;
				}
			
			if (offendingStaffGroup!=null)
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "staffAlreadyBelongsToGroup") + tblStaff.getUserName() + ", " + offendingStaffGroup.getName());
		}
		
		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdate(TblStaffGroup entity,
			TblStaffGroup currentEntity, GazelleContext gazelleContext,
			Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		boolean validateCommon = true;
				
		// Level 0 on either side rejects: a level-0 group can't be edited, and no group can be set
		// to level 0.
		if (entity.getLevel()==0 || currentEntity.getLevel()==0)
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemStaffGroup"));
		
		// A level-100 group can't move to another level; a group moving up to 100 keeps
		// validateCommon on, which then rejects it, e.g. current 50 and new 100 fails with
		// staffGroupLevelShouldBeLess.
		if (entity.getLevel()!=100 && currentEntity.getLevel() == 100)
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemStaffGroup"));
		
		// For a level-100 group that stays at 100, only membership may change, and validateCommon
		// is switched off because its rule that level must stay below 100 would reject the group.
		if (entity.getLevel()==100 && currentEntity.getLevel()==100)
		{
			validateCommon = false;
			if (!entity.getName().equals(currentEntity.getName()) || entity.getLevel() != currentEntity.getLevel() || entity.getRole() != currentEntity.getRole())
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemStaffGroup"));
		}

		// Reserved names are blocked here as well, so the level-100 path that skips validateCommon
		// is covered too, with the systemStaffGroup message instead of the reserved-name one.
		if (entity.getName().equalsIgnoreCase("WWW"))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemStaffGroup"));

		if (entity.getName().equalsIgnoreCase("Unauthenticated"))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemStaffGroup"));
		
		boolean hasAdmin = false;
		
		Iterator<TblStaff> it = entity.getTblStaffs().iterator();
		while (it.hasNext()) {
			TblStaff tblStaff_ = it.next();
			TblStaff tblStaff = (TblStaff)session.load(TblStaff.class, tblStaff_.getStaffId());
		
			// The match ignores case, so "admin" or "ADMIN" also counts as the Admin user.
			if (tblStaff.getUserName().equalsIgnoreCase("Admin"))
				hasAdmin = true;
			
			TblStaffGroup offendingStaffGroup = null;		
			
			for (TblStaffGroup x : tblStaff.getTblStaffGroups())
				if (!x.equals(entity))
				{
					offendingStaffGroup = x;
					break;
				}
			
			if (offendingStaffGroup!=null)
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "staffAlreadyBelongsToGroup") + tblStaff.getUserName() + ", " + offendingStaffGroup.getName());
		}
		
		// Example: a level-100 update whose staff list lacks Admin fails here, after every
		// member's group check has already passed.
		if (entity.getLevel()==100 && !hasAdmin)
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemStaffGroup"));
		
		if (validateCommon)
			validateCommon(entity, gazelleContext, session, transactionTag);
		
		logger.exitMethod(methodName);
	}

	@Override
	public void validateDelete(TblStaffGroup entity,
			TblStaffGroup currentEntity, GazelleContext gazelleContext,
			Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		final TblStaffGroup tblStaffGroup = currentEntity;
		// The stored level and name decide, whatever the request carries; level 0 and any level of
		// 100 or above can't be deleted.
		if (tblStaffGroup.getLevel()==0 || tblStaffGroup.getLevel()>=100)
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemStaffGroup"));
		
		if (tblStaffGroup.getName().equalsIgnoreCase("WWW"))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemStaffGroup"));

		if (tblStaffGroup.getName().equalsIgnoreCase("Unauthenticated"))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemStaffGroup"));
		
		logger.exitMethod(methodName);
	}

	
	
	/*OTHER METHODS*/
	
	public void validateCommon(TblStaffGroup entity,
			GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName = "validateCommon";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		// The name must be non-null since isEmpty is called directly; an empty name fails, while a
		// name of only spaces passes.
		if (entity.getName().isEmpty())
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidStaffGroupName"));
		
		if (entity.getName().equalsIgnoreCase("WWW"))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "nameReservedForSystemStaffGroup"));
		
		if (entity.getName().equalsIgnoreCase("Unauthenticated"))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "nameReservedForSystemStaffGroup"));

		// Together with the next check this limits levels to 1 through 99: 0 fails here and 100
		// fails at the next check.
		if (entity.getLevel() < 1) 
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "staffGroupLevelShouldBeGreater"));
		
		if (entity.getLevel() >= 100) 
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "staffGroupLevelShouldBeLess"));
		
		if (entity.getLevel() == 0 || entity.getLevel() == 100) 
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "staffGroupLevel0And100"));
		
		logger.exitMethod(methodName);
	}

}
