/*
 * Enforces the rules on branch records before they are created, updated or deleted, and throws
 * ValidationException with a localized message at the first broken rule. Create and update first
 * run validateCommon for the field rules. They then compare the branch type and name with the
 * reserved values "HQ", "WWW" and "(Stock Adjustment)", and finally check the tenant's entitled
 * branch count by counting rows through the given Hibernate session. Update and delete judge the
 * reserved values by the stored currentEntity, so the order of the checks decides which message a
 * caller sees.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.StringUtil;

import org.hibernate.Session;

public class BranchValidator implements CRUDValidator<TblBranch> {
  static GazelleLogger logger = GazelleLoggerFactory.getLogger(BranchValidator.class);

  @Override
  public void validateCreate(TblBranch entity, GazelleContext gazelleContext, Session session, String transactionTag)
      throws GazelleException {
    String methodName = "validateCreate";
    logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

    validateCommon(entity, gazelleContext, session, transactionTag);

    // A new branch cannot take either reserved type; any other type, such as "BRANCH", passes
    // here.
    if (entity.getType().equals("HQ")) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canNotCreateHqBranch"));
    } else if (entity.getType().equals("WWW")) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canNotCreateWwwBranch"));
    }

    // The reserved name is matched ignoring case, so "(stock adjustment)" is refused too.
    if (entity.getName().equalsIgnoreCase("(Stock Adjustment)")) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "nameReservedSystemBranch"));
    }

    // Only an active, physical branch of type "BRANCH" counts against the entitlement; an inactive
    // or non-physical one skips the query entirely.
    if (entity.isActive() && entity.isPhysical() && entity.getType().equals("BRANCH")) {
      int entitledBranchCount = EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement()
          .getEntitledBranchCount();
      // An entitlement of Integer.MAX_VALUE skips the cap, so no count query runs.
      if (entitledBranchCount != Integer.MAX_VALUE) {
        // Counts stored rows that meet the same three conditions; the HQL count comes back as a
        // Long and is narrowed to int here.
        int currentBranchCount = ((Long) session
            .createQuery(
                "select count(*) from TblBranch where active = true and physical = true and type = 'BRANCH'")
            .iterate().next()).intValue();

        // Adds one for the branch being created. With 3 allowed and 3 counted, 3 + 1 > 3 rejects
        // the create, while 2 counted passes.
        if (currentBranchCount + 1 > entitledBranchCount) {
          throw new ValidationException(
              GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementAllowsToHave")
                  + entitledBranchCount
                  + " "
                  + GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "branches")
                  + "<br />"
                  + StringUtil.getPartnerMessage(
                      GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"),
                      gazelleContext));
        }
      }
    }

    logger.exitMethod(methodName);
  }

  @Override
  public void validateUpdate(TblBranch entity, TblBranch currentEntity, GazelleContext gazelleContext,
      Session session,
      String transactionTag)
      throws GazelleException {
    String methodName = "validateUpdate";
    logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

    validateCommon(entity, gazelleContext, session, transactionTag);

    // A branch can become "HQ" only if it already was one; the create message is reused for this
    // case.
    if ((entity.getType().equals("HQ")) && (!currentEntity.getType().equals("HQ"))) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canNotCreateHqBranch"));
    }

    if ((entity.getType().equals("HQ")) && (!entity.isActive())) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canNotDeactivateHqBranch"));
    }

    // An existing HQ branch cannot change to another type, and the HQ check above also keeps it
    // active.
    if ((currentEntity.getType().equals("HQ")) && (!entity.getType().equals("HQ"))) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToModifyHQ"));
    }

    // An existing "WWW" branch must keep its type and stay active.
    if (currentEntity.getType().equals("WWW")) {
      if (!entity.getType().equals("WWW")) {
        throw new ValidationException(
            GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToModifyWWW"));
      } else if (!entity.isActive()) {
        throw new ValidationException(
            GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemBranch"));
      }
    }

    if ((entity.getType().equals("WWW")) && (!currentEntity.getType().equals("WWW"))) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canNotCreateWwwBranch"));
    }

    // Renames are blocked in both directions for the reserved name: the stock-adjustment branch
    // cannot be renamed, and no branch can take that name.
    if (!entity.getName().equals(currentEntity.getName())) {
      if (currentEntity.getName().equalsIgnoreCase("(Stock Adjustment)")) {
        throw new ValidationException(
            GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemBranch"));
      }
      if (entity.getName().equalsIgnoreCase("(Stock Adjustment)")) {
        throw new ValidationException(
            GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "nameReservedSystemBranch"));
      }
    }

    // Even without a rename, the stock-adjustment branch cannot be deactivated.
    if (currentEntity.getName().equalsIgnoreCase("(Stock Adjustment)")) {
      if (!entity.isActive()) {
        throw new ValidationException(
            GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemBranch"));
      }
    }

    // Any type change still left after the reserved-type checks is refused here; the earlier
    // checks only give more specific messages.
    if (!entity.getType().equals(currentEntity.getType())) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToUpdateBranchType"));
    }

    // The physical flag is fixed once the branch exists.
    if (entity.isPhysical() != currentEntity.isPhysical()) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToUpdateBranchPhysical"));
    }

    @SuppressWarnings("unused")
    boolean codesEqual = entity.getCode().equals(currentEntity.getCode());

    // On update the cap is checked whenever one is set, whatever the branch's type or physical
    // flag. It uses the same active, physical, "BRANCH" count that create uses.
    int entitledBranchCount = EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement()
        .getEntitledBranchCount();
    if (entitledBranchCount != Integer.MAX_VALUE) {
      int currentBranchCount = ((Long) session
          .createQuery(
              "select count(*) from TblBranch where active = true and physical = true and type = 'BRANCH'")
          .iterate().next()).intValue();

      // A branch going from inactive to active adds one to the stored count. With 3 allowed and 3
      // counted, a reactivation gives 4 > 3 and is rejected.
      if ((!currentEntity.isActive()) && (entity.isActive())) {
        currentBranchCount++;
      }

      // Deactivating, or staying inactive, never fails the cap. An already active branch is
      // compared as counted, so 3 counted against 3 allowed passes because 3 > 3 is false.
      if (entity.isActive()) {
        if (currentBranchCount > entitledBranchCount) {
          throw new ValidationException(
              GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementAllowsToHave")
                  + entitledBranchCount
                  + " "
                  + GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "branches")
                  + "<br />"
                  + StringUtil.getPartnerMessage(
                      GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"),
                      gazelleContext));
        }
      }
    }

    logger.exitMethod(methodName);
  }

  @Override
  public void validateDelete(TblBranch entity, TblBranch currentEntity, GazelleContext gazelleContext,
      Session session,
      String transactionTag)
      throws GazelleException {
    String methodName = "validateDelete";
    logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

    // Delete judges only the stored record, so HQ and WWW branches are always refused.
    if (currentEntity.getType().equals("HQ")) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canNotDeleteHqBranch"));
    } else if (currentEntity.getType().equals("WWW")) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canNotDeleteWwwBranch"));
    }

    // The stock-adjustment branch cannot be deleted either; it is matched on its stored name,
    // ignoring case.
    if (currentEntity.getName().equalsIgnoreCase("(Stock Adjustment)")) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "systemBranch"));
    }

    logger.exitMethod(methodName);
  }

  public void validateCommon(TblBranch entity, GazelleContext gazelleContext, Session session, String transactionTag)
      throws GazelleException {
    String methodName = "validateCommon";
    logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

    // Only the empty string is tested here, so a name made only of spaces passes.
    if (entity.getName().isEmpty()) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidBranchName"));
    }

    // The code must be at least two characters long, so "A" fails and "AB" passes; an empty code
    // gets its own message.
    if (entity.getCode().isEmpty()) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidBranchCode"));
    } else if (entity.getCode().length() < 2) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "branchCodeMustAtLeastBe"));
    }

    // A country is required, which also gives the exchange-rate check below a country to read.
    if (entity.getTblCountry() == null) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidBranchCountry"));
    }

    // Markup and tax percentages may be zero but not negative.
    if (entity.getSellingMarkupPercent() < 0.0D) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "sellingMarkupMustNotBeNegative"));
    }

    if (entity.getTaxPercent() < 0.0D) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "taxMustNotBeNegativePercentage"));
    }

    // When the branch being saved equals the caller's context branch, its country's exchange rate
    // must be exactly 1.0, so a value such as 0.99 is refused.
    if ((gazelleContext.getTblBranch().equals(entity)) && (entity.getTblCountry() != null)) {
      if (entity.getTblCountry().getExchangeRate() != 1.0D) {
        throw new ValidationException(
            GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidHQExchangeRate"));
      }
    }

    logger.exitMethod(methodName);
  }
}
