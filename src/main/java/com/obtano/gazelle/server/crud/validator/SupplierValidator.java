/*
 * Checks supplier records before create, update and delete through a Hibernate session, throwing
 * ValidationException with a localized message at the first rule that fails. Create and update
 * both run validateCommon first, which rejects an empty name, guards the three reserved system
 * names and keeps each discount percentage between 0 and 100. Both then count suppliers that have
 * no branch attached and compare that count with the tenant's entitled supplier count. Update and
 * delete refuse a supplier linked to a branch, and delete also refuses the three system suppliers
 * by name.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.shared.entity.TblSupplier;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class SupplierValidator implements CRUDValidator<TblSupplier> {

    /**
     * Shared by all instances; each method logs entry with its arguments and logs exit only when
     * no rule has thrown.
     */
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(SupplierValidator.class);

    @Override
    public void validateCreate(TblSupplier entity, GazelleContext gazelleContext,
        Session session, String transactionTag) throws GazelleException {

        String methodName = "validateCreate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

        // Passing null as the current entity makes validateCommon apply the reserved-name check
        // without first checking whether the name changed.
        validateCommon(entity, null, gazelleContext, session, transactionTag);

        // The left join with "branchs is null" keeps only suppliers with no branch, so
        // branch-linked suppliers do not count against the entitlement.
        int currentEntityCount =
            ((Long) session
                .createQuery("select count(*) from TblSupplier supplier left join supplier.tblBranchs branchs where branchs is null").iterate().next())
                .intValue();
        int entitledEntityCount = EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().getEntitledSupplierCount();

        // The new supplier is not stored yet, so one is added to the count: with 5 entitled and 5
        // counted, 6 > 5 and creation fails, while 4 counted passes.
        if ((currentEntityCount + 1) > entitledEntityCount) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementAllowsToHave")
                + entitledEntityCount + " " + GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "suppliers"));
        }

        logger.exitMethod(methodName);
    }

    @Override
    public void validateUpdate(TblSupplier entity, TblSupplier currentEntity, GazelleContext gazelleContext,
        Session session, String transactionTag) throws GazelleException {

        String methodName = "validateUpdate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

        validateCommon(entity, currentEntity, gazelleContext, session, transactionTag);

        TblSupplier tblSupplier = currentEntity;
        // The stored entity is checked, so a supplier already linked to a branch cannot be edited
        // even if the incoming copy has no branches.
        if ((tblSupplier.getTblBranchs() != null) && !tblSupplier.getTblBranchs().isEmpty()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "supplierInternalItLinkedToBranch"));
        }

        int currentEntityCount =
            ((Long) session
                .createQuery("select count(*) from TblSupplier supplier left join supplier.tblBranchs branchs where branchs is null").iterate().next())
                .intValue();
        int entitledEntityCount = EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().getEntitledSupplierCount();

        // Nothing is added here because the supplier already exists, so the update fails only when
        // the count already exceeds the entitlement, e.g. 6 counted against 5 entitled.
        if (currentEntityCount > entitledEntityCount) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementAllowsToHave")
                + entitledEntityCount + " " + GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "suppliers"));
        }
        logger.exitMethod(methodName);
    }

    @Override
    public void validateDelete(TblSupplier entity, TblSupplier currentEntity, GazelleContext gazelleContext,
        Session session, String transactionTag) throws GazelleException {

        String methodName = "validateDelete";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

        TblSupplier tblSupplier = currentEntity;

        // Cannot delete the system supplier accounts
        if (tblSupplier.getName().equalsIgnoreCase("WWW")
            || tblSupplier.getName().equalsIgnoreCase("(Stock Adjustment)")
            || tblSupplier.getName().equalsIgnoreCase("(Self Production)")) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemSupplierAccount"));
        }

        // The same branch-link rule as in update, again read from the stored entity.
        if ((tblSupplier.getTblBranchs() != null) && !tblSupplier.getTblBranchs().isEmpty()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "supplierInternalItLinkedToBranch"));
        }
        logger.exitMethod(methodName);
    }

    /**
     * Create passes null as currentEntity and update passes the stored supplier; the null case
     * selects the unconditional reserved-name branch.
     */
    public void validateCommon(TblSupplier entity, TblSupplier currentEntity, GazelleContext gazelleContext,
        Session session, String transactionTag) throws GazelleException {

        String methodName = "validateCommon";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

        // Only an empty string is rejected here; a name made of spaces passes.
        if (entity.getName().isEmpty()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidSupplierName"));
        }
        if (currentEntity == null) {
            // Reserved names are compared case-insensitively, so "www" or "(self production)" are
            // refused as well.
            if (entity.getName().equalsIgnoreCase("WWW") || entity.getName().equalsIgnoreCase("(Stock Adjustment)")
                || entity.getName().equalsIgnoreCase("(Self Production)")) {
                throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "nameReservedForSystemSupplierAccount"));
            }
        } else {
            // On update the reserved-name checks run only when the name changes, compared
            // case-sensitively; saving under the unchanged name, including a system name, skips
            // them.
            if (!entity.getName().equals(currentEntity.getName())) {
                if (entity.getName().equalsIgnoreCase("WWW") || entity.getName().equalsIgnoreCase("(Stock Adjustment)")
                    || entity.getName().equalsIgnoreCase("(Self Production)")) {
                    throw new ValidationException(
                        GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "nameReservedForSystemSupplierAccount"));
                }
                // Renaming the self production supplier is refused; a rename away from the other
                // two system names is not checked here.
                if (currentEntity.getName().equalsIgnoreCase("(Self Production)")) {
                    throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemSupplierAccount"));
                }
            }
        }

        // Each of the three discounts must lie in 0..100 inclusive, so 0 and 100 pass while -1 or
        // 101 fails.
        if ((entity.getDiscountPercent() < 0) || (entity.getDiscountAddPercent() < 0) || (entity.getDiscountEtcPercent() < 0)) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidDiscountPercent"));
        }
        if ((entity.getDiscountPercent() > 100) || (entity.getDiscountAddPercent() > 100) || (entity.getDiscountEtcPercent() > 100)) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidDiscountPercent"));
        }
        logger.exitMethod(methodName);
    }

}
