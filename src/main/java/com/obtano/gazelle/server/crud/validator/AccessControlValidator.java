/*
 * Checks access-control entries before they are created, updated or deleted, and throws
 * ValidationException with a localized message at the first broken rule. Create and update run the
 * same sequence: the staff-group level rule, then the field rules in validateCommon, then the
 * tenant's ACL entitlement. Delete checks only the level rule. Each method logs entry and exit
 * through the shared static logger, and exit is logged only when every rule passes.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.server.util.JSONUtil;
import com.obtano.gazelle.shared.entity.TblAccessControl;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.StringUtil;

import java.util.ArrayList;

import org.hibernate.Session;

public class AccessControlValidator implements CRUDValidator<TblAccessControl> {
  /**
   * Shared by all instances and used only for enter and exit tracing.
   */
  static GazelleLogger logger = GazelleLoggerFactory.getLogger(AccessControlValidator.class);

  @Override
  public void validateCreate(TblAccessControl entity, GazelleContext gazelleContext, Session session,
      String transactionTag)
      throws GazelleException {
    String methodName = "validateCreate";
    logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

    // The entry's staff group must rank strictly below the caller's. With the caller at level 5,
    // an entry for level 5 or 6 is rejected and one for level 4 passes.
    if (entity.getTblStaffGroup().getLevel() >= gazelleContext.getTblStaffGroup().getLevel()) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "accessControlTryingToCreateHas"));
    }

    // Field rules run before the entitlement check, so a malformed entry reports its field error
    // even on a tenant without ACL entitlement.
    validateCommon(entity, gazelleContext, session, transactionTag);

    // The tenant's entitlement is looked up on each call. The message joins the localized refusal
    // and a partner message with an HTML line break.
    if (!EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isAclEnabled()) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementDoesNotAllowForAccess")
              + "<br />"
              + StringUtil.getPartnerMessage(
                  GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"),
                  gazelleContext));
    }

    logger.exitMethod(methodName);
  }

  @Override
  public void validateUpdate(TblAccessControl entity, TblAccessControl currentEntity, GazelleContext gazelleContext,
      Session session,
      String transactionTag)
      throws GazelleException {
    String methodName = "validateUpdate";
    logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

    if (entity.getTblStaffGroup().getLevel() >= gazelleContext.getTblStaffGroup().getLevel()) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "accessControlTryingToUpdateHas"));
    }

    validateCommon(entity, gazelleContext, session, transactionTag);

    if (!EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isAclEnabled()) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementDoesNotAllowForAccess")
              + "<br />"
              + StringUtil.getPartnerMessage(
                  GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"),
                  gazelleContext));
    }

    logger.exitMethod(methodName);
  }

  @Override
  public void validateDelete(TblAccessControl entity, TblAccessControl currentEntity, GazelleContext gazelleContext,
      Session session,
      String transactionTag)
      throws GazelleException {
    String methodName = "validateDelete";
    logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

    // Delete applies the same strict level rule with its own message, but it runs neither the
    // field rules nor the entitlement check.
    if (entity.getTblStaffGroup().getLevel() >= gazelleContext.getTblStaffGroup().getLevel()) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "aclTryingToDeleteHasEqual"));
    }

    logger.exitMethod(methodName);
  }

  public void validateCommon(TblAccessControl entity, GazelleContext gazelleContext, Session session,
      String transactionTag)
      throws GazelleException {
    String methodName = "validateCommon";
    logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

    int action = entity.getAction();
    // An object name is required, and both null and the empty string are rejected before the name
    // is used any further.
    if ((entity.getObject() == null) || (entity.getObject().isEmpty())) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "objectMustNotBeEmpty"));
    }

    // A space anywhere in the name is refused, including a leading or trailing one.
    if (entity.getObject().contains(" ")) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "objectShouldNotContainSpace"));
    }

    // Only for action values 2, 4 or 5 must the object name match one of the entity class names
    // from CRUDHelper. The wildcard "*" skips this lookup, and other action values accept any name
    // without spaces.
    if ((!entity.getObject().equals("*")) && ((action == 2) || (action == 4) || (action == 5))) {
      ArrayList<String> classes = CRUDHelper.getAllEntityClasses();
      if (!classes.contains(entity.getObject())) {
        throw new ValidationException(
            GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidObjectName")
                + entity.getObject());
      }
    }

    // The attributes text must decode as a JSON map. Any exception from decoding becomes a single
    // validation error, and the decoded map is discarded.
    try {
      JSONUtil.decodeToMap(entity.getAttributes());
    } catch (Exception e) {
      throw new ValidationException(
          GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "haveToEnterJSONMapAttributes"));
    }

    logger.exitMethod(methodName);
  }
}
