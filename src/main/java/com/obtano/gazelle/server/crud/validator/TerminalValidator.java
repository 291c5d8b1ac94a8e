/*
 * Guards terminal records. Creation is refused on a branch whose type is "WWW", an update may not
 * move a terminal to another branch or deactivate terminal 1, and terminals with id 1 or 2 cannot
 * be deleted. Create and update run validateCommon for a non-empty name, then enforce the tenant's
 * entitled terminal count by counting active terminals and subtracting two system terminals. An
 * entitlement of Integer.MAX_VALUE means no limit and skips the count query.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class TerminalValidator implements CRUDValidator<TblTerminal> {

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(TerminalValidator.class);

    @Override
    public void validateCreate(TblTerminal entity, GazelleContext gazelleContext,
        Session session, String transactionTag) throws GazelleException {

        String methodName = "validateCreate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

        // The type comparison is case-sensitive and runs before any other rule, so a "WWW" branch
        // is refused even when the name is empty.
        if (entity.getTblBranch().getType().equals("WWW")) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToAddTerminalTo"));
        }
        validateCommon(entity, gazelleContext, session, transactionTag);

        int entitledTerminalCount = EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().getEntitledTerminalCount();

        // Inactive terminals never count against the entitlement, so creating one skips the query.
        if (entity.isActive() && (entitledTerminalCount != Integer.MAX_VALUE)) {
            int currentTerminalCount = ((Long) session.createQuery("select count(*) from TblTerminal where active = true").iterate().next()).intValue();

            // Do not count the two system terminals
            currentTerminalCount -= 2;
            // The new terminal is not stored yet, so one is added: with 7 active rows the count
            // becomes 5, and with 5 entitled 6 > 5 fails.
            if ((currentTerminalCount + 1) > entitledTerminalCount) {
                throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementAllowsToHave")
                    + entitledTerminalCount + " " + GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "terminals"));
            }
        }

        logger.exitMethod(methodName);
    }

    @Override
    public void validateUpdate(TblTerminal entity, TblTerminal currentEntity, GazelleContext gazelleContext,
        Session session, String transactionTag) throws GazelleException {

        String methodName = "validateUpdate";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

        // The stored terminal's id is used, so terminal 1 can never be saved inactive.
        if ((currentEntity.getTerminalId() == 1) && !entity.isActive()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToDeactivateHQTerminal"));
        }

        validateCommon(entity, gazelleContext, session, transactionTag);

        TblTerminal tblTerminal = currentEntity;
        // The branch of an existing terminal is fixed; any change is refused before the
        // entitlement is checked.
        if (!entity.getTblBranch().equals(tblTerminal.getTblBranch())) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToModifyTerminalsBranch"));
        }

        int entitledTerminalCount = EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().getEntitledTerminalCount();

        if (entitledTerminalCount != Integer.MAX_VALUE) {
            int currentTerminalCount = ((Long) session.createQuery("select count(*) from TblTerminal where active = true").iterate().next()).intValue();

            // Do not count the two system terminals
            currentTerminalCount -= 2;
            // Reactivation is the only case that adds one, because the query reads the stored row,
            // which is still inactive.
            if (!currentEntity.isActive() && (entity.isActive() == true)) {
                currentTerminalCount++;
            }
            // Only terminals saved as active can fail: with 5 entitled and 7 active rows an
            // already active terminal gives 5 and passes, reactivating one gives 6 and fails, and
            // deactivating never fails.
            if (entity.isActive() && (currentTerminalCount > entitledTerminalCount)) {
                throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementAllowsToHave")
                    + entitledTerminalCount + " " + GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "terminals"));
            }
        }

        logger.exitMethod(methodName);

    }

    @Override
    public void validateDelete(TblTerminal entity, TblTerminal currentEntity, GazelleContext gazelleContext,
        Session session, String transactionTag) throws GazelleException {

        String methodName = "validateDelete";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

        // The incoming entity's id is compared as a boxed value, and ids 1 and 2 are refused as
        // used by the system.
        if (entity.getId().equals(1) || entity.getId().equals(2)) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "usedBySystem"));
        }
        logger.exitMethod(methodName);
    }

    public void validateCommon(TblTerminal entity, GazelleContext gazelleContext,
        Session session, String transactionTag) throws GazelleException {

        String methodName = "validateCommon";
        logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

        // Only an empty name is refused; a whitespace-only name passes.
        if (entity.getName().isEmpty()) {
            throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidTerminalName"));
        }
        logger.exitMethod(methodName);
    }
}
