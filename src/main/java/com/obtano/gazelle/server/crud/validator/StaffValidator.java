/*
 * Checks staff accounts before they are created, updated or deleted, and throws a
 * ValidationException with a localized message from GazelleMessages at the first rule broken.
 * validateCreate and validateUpdate both run validateCommon for the name, password and
 * duplicate-name rules. Each then adds its own checks on the admin group level, the reserved
 * system names Admin, WWW and Unauthenticated, and the tenant's entitled count of active staff.
 * validateDelete judges the stored record and compares it with the staff held in the
 * GazelleContext. All queries go through the Hibernate Session passed in, and each method returns
 * normally only when every check passes.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.StringUtil;

import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;

/**
 * Holds no instance fields, only the shared static logger.
 */
public class StaffValidator implements CRUDValidator<TblStaff> {
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(StaffValidator.class);

    @Override
    public void validateCreate(TblStaff entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "validateCreate";
        // enterMethod is paired with exitMethod at the end; a thrown ValidationException leaves
        // the method before exitMethod runs.
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        // validateCommon runs first, so blank names, spaces, empty passwords and duplicate names
        // are reported before the group and reserved-name checks below.
        validateCommon(entity, gazelleContext, session, transactionTag, true);
        if(entity.getTblStaffGroups() != null && !entity.getTblStaffGroups().isEmpty()) {
            // Only the first group returned by the iterator is looked at, and a level of 100 or
            // more refuses the new staff; with no groups at all the check is skipped.
            if(entity.getTblStaffGroups().iterator().next().getLevel() >= 100) {
                throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canNotCreateAdminStaff"));
            }
        }
        // The system account names are refused in any letter case, so "admin" and "ADMIN" fail as
        // well as "Admin".
        if(entity.getUserName().equalsIgnoreCase("Admin")) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "nameReservedForSystemStaffAccount"));
        }
        if(entity.getUserName().equalsIgnoreCase("WWW")) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "nameReservedForSystemStaffAccount"));
        }
        if(entity.getUserName().equalsIgnoreCase("Unauthenticated")) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "nameReservedForSystemStaffAccount"));
        }
        
	// Integer.MAX_VALUE from the tenant's entitlement means no limit, and the count query below is
	// then skipped.
	int entitledCount = EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().getEntitledStaffCount();
	
        // An inactive new staff does not use up the entitlement, so only an active one is checked
        // against it.
        if(entity.isActive()){
            if(entitledCount != Integer.MAX_VALUE) {
                // The three system accounts are left out of the count, so they never use up the
                // tenant's entitled staff.
                String queryString = "select count(*) from TblStaff where active = true and username <> 'WWW' and username <> 'Unauthenticated' and username <> 'Admin'";
                int currentCount = ((Long)session.createQuery(queryString).iterate().next()).intValue();
                // The new staff is not yet in the count, hence the +1: with 5 entitled and 5
                // active, 6 > 5 throws; with 4 active, 5 > 5 is false and creation passes.
                if(currentCount + 1 > entitledCount) {
                    // The message joins the localized prefix, the entitled number, the localized
                    // word for staffs, an HTML line break and a partner-specific website note
                    // built by StringUtil.
                    throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementAllowsToHave") + entitledCount + " " +
                            GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "staffs") + "<br />" + StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"), gazelleContext));
                }
            }
        }
        logger.exitMethod(methodName);
    }

    @Override
    public void validateUpdate(TblStaff entity, TblStaff currentEntity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "validateUpdate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        // currentEntity is the stored record, and the group and name rules below are judged on it
        // rather than on the incoming values.
        TblStaff tblStaff = currentEntity;
        if(tblStaff.getTblStaffGroups() != null && !tblStaff.getTblStaffGroups().isEmpty()) {
            // A staff whose stored first group is at level 100 or more may be edited but not set
            // inactive.
            if(tblStaff.getTblStaffGroups().iterator().next().getLevel() >= 100 && !entity.isActive()) {
                throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canNotDeactivateAdminStaff"));
            }
        }
        // Stored Unauthenticated and WWW accounts can't be updated at all, whatever the change.
        if(tblStaff.getUserName().equalsIgnoreCase("Unauthenticated")) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemStaffAccount"));
        }
        if(tblStaff.getUserName().equalsIgnoreCase("WWW")) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemStaffAccount"));
        }	        
        if(tblStaff.getUserName().equalsIgnoreCase("Admin")) {
            // This comparison is case sensitive, so the stored Admin account must keep exactly
            // "Admin"; e.g. "admin" throws even though it matched the case-insensitive test above.
            if(!entity.getUserName().equals("Admin")) {
                throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canNotModifyAdminStaffName"));
            }
            boolean hasHQ = false;
            if(entity.getTblBranchs() != null) {
                for(TblBranch tblBranch : entity.getTblBranchs()) {
                    if(tblBranch.getType().equals("HQ")) {
                        hasHQ = true;
                    }
                }
            } else {
                hasHQ = true;
            }
        }
        // With create=false the staff's own row is not counted. Any other match means another
        // staff has the name.
        validateCommon(entity, gazelleContext, session, transactionTag, false);
        
        // Integer.MAX_VALUE means no limit and skips the count query; the query leaves out the
        // three system accounts, as in validateCreate.
        int entitledCount = EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().getEntitledStaffCount();
        if(entitledCount != Integer.MAX_VALUE) {
            String queryString = "select count(*) from TblStaff where active = true and username <> 'WWW' and username <> 'Unauthenticated' and username <> 'Admin'";
            int currentCount = ((Long)session.createQuery(queryString).iterate().next()).intValue();
            // Only a staff going from inactive to active adds one; an already active staff is in
            // the query result, and deactivating is never refused here.
            if(!currentEntity.isActive() && entity.isActive()) {
                currentCount++;
            }
            // With 5 entitled and 5 active, reactivating one gives 6 > 5 and throws, while editing
            // an active one keeps 5 and passes.
            if(entity.isActive() && currentCount > entitledCount) {
                throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementAllowsToHave") + entitledCount + " " +
                        GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "staffs") + "<br />" + StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"), gazelleContext));
            }
        }
        logger.exitMethod(methodName);
    }

    @Override
    public void validateDelete(TblStaff entity, TblStaff currentEntity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        String methodName = "validateDelete";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        // The staff in the context is compared by equals, so the signed-in staff can't delete the
        // account in use.
        if(gazelleContext.getTblStaff().equals(entity)) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToDeleteOwnAccount"));
        }
        TblStaff tblStaff = currentEntity;
        if(tblStaff.getTblStaffGroups() != null && !tblStaff.getTblStaffGroups().isEmpty()) {
            // Both an admin-level first group and the Admin name are needed for this message; an
            // Admin account without such a group falls through to the systemStaffAccount check
            // below.
            if(tblStaff.getTblStaffGroups().iterator().next().getLevel() >= 100 && tblStaff.getUserName().equalsIgnoreCase("Admin")) {
                throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canNotDeleteAdminStaff"));
            }
        }
        // None of the three system accounts may be deleted, judged on the stored name in any
        // letter case.
        if(tblStaff.getUserName().equalsIgnoreCase("Unauthenticated")) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemStaffAccount"));
        }
        if(tblStaff.getUserName().equalsIgnoreCase("Admin")) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemStaffAccount"));
        }	        
        if(tblStaff.getUserName().equalsIgnoreCase("WWW")) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemStaffAccount"));
        }
        logger.exitMethod(methodName);
    }

    /**
     * Shared by create and update. The create flag only changes whether the staff's own row is counted.
     */
    public void validateCommon(TblStaff entity, GazelleContext gazelleContext, Session session, String transactionTag, boolean create) throws GazelleException {
        String methodName = "validateCommon";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
        // The name and password checks come before the database query, so malformed input is
        // rejected without loading any staff.
        if(entity.getUserName().isEmpty()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidStaffName"));
        }
        // Only the space character is tested; other whitespace is not refused here.
        if(entity.getUserName().contains(" ")) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "staffNameShouldNotContainSpace"));
        }
        if(entity.getPassword().isEmpty()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidStaffPassword"));
        }
        // Admin is not in this list, so an update may keep the stored Admin name; validateCreate
        // refuses Admin on its own.
        if(entity.getUserName().equalsIgnoreCase("Unauthenticated")) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "nameReservedForSystemStaffAccount"));
        }
        if(entity.getUserName().equalsIgnoreCase("WWW")) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "nameReservedForSystemStaffAccount"));
        }
        int staffNameCnt = 0;
        // Every staff row is loaded and compared in memory in any letter case, so a new "bob" is
        // refused when "Bob" exists.
        String queryString = "from TblStaff";
        Query query = session.createQuery(queryString);
        List<TblStaff> list = query.list();
        for(TblStaff x : list) {
            // With create=true the equals test is bypassed, so any name match counts.
            if(x.getUserName().equalsIgnoreCase(entity.getUserName()) && (create || !x.equals(entity))) {
                staffNameCnt++;
            }
        }
        // Either flag leads to the same message when a match is found, and the message ends with
        // the requested name.
        if(create) {
            if(staffNameCnt > 0) {
                throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "existingStaffWithName") + entity.getUserName());
            }
        } else {
            if(staffNameCnt > 0) {
                throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "existingStaffWithName") + entity.getUserName());
            }
        }
        logger.exitMethod(methodName);
    }
}
