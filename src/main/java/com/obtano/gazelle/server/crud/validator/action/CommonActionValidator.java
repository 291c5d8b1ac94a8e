/*
 * Applies rules shared by every entity type, whatever its class. A main action must carry exactly
 * one entity and must not target entities whose class name marks them as line items, payments or
 * stock. A non-main action must carry no additional actions of its own. Create, update and delete
 * apply identical checks, and read passes after logging. Entity kind is detected by substring
 * tests on the lowercased fully qualified class name, so renaming an entity class changes whether
 * it is accepted.
 */
package com.obtano.gazelle.server.crud.validator.action;

import com.obtano.gazelle.server.crud.validator.action.base.CRUDActionValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;

import org.hibernate.Session;

public class CommonActionValidator implements CRUDActionValidator<Serializable> {

	/**
	 * One logger for the class, shared by every instance and call.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(CommonActionValidator.class);

	@Override
	public void validateCreateAction(Create<Serializable> ae, GazelleContext context, Session session, String tag, boolean mainAction) throws GazelleException {
		String methodName = "validateCreateAction";
		logger.enterMethod(methodName, ae, context, session, tag);
		// The two branches are exclusive. A main action is checked for entity count and kind, and
		// any other action only for nested actions.
		if (mainAction) {
			// *** Only single entity
			if (ae.getEntities().size() != 1) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "mainActionOnlyForSingleEntity"));
			}
			// *** Do not allow main action for individual items, payments, stock
			String entity = ae.getEntities().get(0).getClass().getName().toLowerCase();
			// Example: a name ending in tblsaleitem contains item but ends in neither allowed
			// suffix, so it is rejected. A name ending in tblitem passes.
			if (entity.contains("item") && !(entity.endsWith("tblitem") || entity.endsWith("tblitemattribute"))) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "entityActionOnlyAllowedOnContainer"));
			} else if (entity.contains("payment") && !(entity.endsWith("tblpayment") || entity.endsWith("tblpaymentmethod"))) {
				// Example: a name ending in tblcollectionpayment contains payment but does not end
				// in tblpayment, so it is rejected. Names ending in tblpayment or tblpaymentmethod
				// pass.
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "entityActionOnlyAllowedOnContainer"));
			} else if (entity.endsWith("tblstock")) {
				// Stock is matched by suffix only, so a main action on a class ending in tblstock
				// is refused.
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "entityActionOnlyAllowedOnContainer"));
			}

		} else {
			// *** No child actions
			if (!ae.getAdditionalActions().isEmpty()) {
				// Non-main actions may not nest further. Any additional action on them throws.
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "childEntityActionShouldNotHave"));
			}
		}

		// *** Exit
		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdateAction(Update<Serializable> ae, GazelleContext context, Session session, String tag, boolean mainAction) throws GazelleException {
		String methodName = "validateUpdateAction";
		logger.enterMethod(methodName, ae, context, session, tag);
		// Same checks as create, so a change to one rule needs the same change in create, update
		// and delete.
		if (mainAction) {
			// *** Only single entity
			if (ae.getEntities().size() != 1) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "mainActionOnlyForSingleEntity"));
			}
			// *** Do not allow main action for individual items, payments, stock
			String entity = ae.getEntities().get(0).getClass().getName().toLowerCase();
			if (entity.contains("item") && !(entity.endsWith("tblitem") || entity.endsWith("tblitemattribute"))) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "entityActionOnlyAllowedOnContainer"));
			} else if (entity.contains("payment") && !(entity.endsWith("tblpayment") || entity.endsWith("tblpaymentmethod"))) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "entityActionOnlyAllowedOnContainer"));
			} else if (entity.endsWith("tblstock")) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "entityActionOnlyAllowedOnContainer"));
			}
		} else {
			// *** No child actions
			if (!ae.getAdditionalActions().isEmpty()) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "childEntityActionShouldNotHave"));
			}
		}

		// *** Exit
		logger.exitMethod(methodName);
	}

	@Override
	public void validateDeleteAction(Delete<Serializable> ae, GazelleContext context, Session session, String tag, boolean mainAction) throws GazelleException {
		String methodName = "validateDeleteAction";
		logger.enterMethod(methodName, ae, context, session, tag);
		// Deletes follow the same rules. Example: deleting a TblStock as the main action is
		// refused.
		if (mainAction) {
			// *** Only single entity
			if (ae.getEntities().size() != 1) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "mainActionOnlyForSingleEntity"));
			}
			// *** Do not allow main action for individual items, payments, stock
			String entity = ae.getEntities().get(0).getClass().getName().toLowerCase();
			if (entity.contains("item") && !(entity.endsWith("tblitem") || entity.endsWith("tblitemattribute"))) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "entityActionOnlyAllowedOnContainer"));
			} else if (entity.contains("payment") && !(entity.endsWith("tblpayment") || entity.endsWith("tblpaymentmethod"))) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "entityActionOnlyAllowedOnContainer"));
			} else if (entity.endsWith("tblstock")) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "entityActionOnlyAllowedOnContainer"));
			}
		} else {
			// *** No child actions
			if (!ae.getAdditionalActions().isEmpty()) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(context, "childEntityActionShouldNotHave"));
			}
		}

		// *** Exit
		logger.exitMethod(methodName);
	}

	@Override
	public void validateReadAction(Read<Serializable> ae, GazelleContext context, Session session, String tag, boolean mainAction) throws GazelleException {
		// Reads have no shared rule, so any entity count or child list passes.
		String methodName = "validateReadAction";
		logger.enterMethod(methodName, ae, context, session, tag);

		// *** Exit
		logger.exitMethod(methodName);
	}

}
