/*
 * Validates trigger records. Create and update first run validateCommon, which requires non-empty
 * attributes to decode as a JSON map. They then require the tenant's entitlement to enable
 * triggers. Delete applies no rule beyond logging, and the class holds no state besides its
 * logger.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.server.util.JSONUtil;
import com.obtano.gazelle.shared.entity.TblTrigger;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.StringUtil;

import org.hibernate.Session;

/**
 * 
 * TriggerValidator.java
 * 
 * 
 * CRUD Validator for trigger
 * 
 * 
 */
public class TriggerValidator implements CRUDValidator<TblTrigger> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(TriggerValidator.class);

	@Override
	public void validateCreate(TblTrigger trigger, GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName = "validateCreate";
		logger.enterMethod(methodName, trigger, gazelleContext, session, transactionTag);

		// Runs before the entitlement check, so malformed attributes are reported even for a
		// tenant without trigger entitlement.
		validateCommon(trigger, gazelleContext, session, transactionTag);

		if (!EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isTriggerEnabled()) {
			// The message joins the localized refusal and a partner message with an HTML line
			// break, so it is meant for display as HTML.
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
					"entitlementDoesNotAllowForTrigger")
					+ "<br />"
					+ StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(
							gazelleContext, "pleaseVisitWebsite"), gazelleContext));
		}

		logger.exitMethod(methodName);
	}

	/**
	 * currentTblTrigger is not consulted; update applies exactly the create rules to the incoming
	 * trigger.
	 */
	@Override
	public void validateUpdate(TblTrigger trigger, TblTrigger currentTblTrigger, GazelleContext gazelleContext,
			Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateUpdate";
		logger.enterMethod(methodName, trigger, gazelleContext, session, transactionTag);

		validateCommon(trigger, gazelleContext, session, transactionTag);

		if (!EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isTriggerEnabled()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
					"entitlementDoesNotAllowForTrigger")
					+ "<br />"
					+ StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(
							gazelleContext, "pleaseVisitWebsite"), gazelleContext));
		}

		logger.exitMethod(methodName);
	}

	/**
	 * Deletion always passes: the method only logs entry and exit.
	 */
	@Override
	public void validateDelete(TblTrigger trigger, TblTrigger currentTblTrigger, GazelleContext gazelleContext,
			Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateDelete";
		logger.enterMethod(methodName, trigger, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName);
	}

	/**
	 * Public, so callers can check attributes without the entitlement rule. A null or empty
	 * attributes value skips decoding and passes.
	 */
	public void validateCommon(TblTrigger trigger, GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName = "validateCommon";
		logger.enterMethod(methodName, trigger, gazelleContext, session, transactionTag);

		// attributes, if given, must be a JSON map
		if (trigger.getAttributes() != null && !trigger.getAttributes().isEmpty()) {
			try {
				// The decoded map is discarded; only whether decoding succeeds matters. Any
				// exception raised while decoding becomes the same validation error, and the
				// original cause is not kept.
				JSONUtil.decodeToMap(trigger.getAttributes());
			} catch (Exception e) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
						"haveToEnterJSONMapAttributes"));
			}
		}

		logger.exitMethod(methodName);
	}

}
