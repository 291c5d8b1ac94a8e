/*
 * Validates discount/promotion records. Create and update both run validateCommon for date order,
 * percentage ranges and name, then require the tenant's entitlement to have promotions enabled.
 * Update and delete also check the stored record's linked sale items. A discount already used on
 * sales cannot be deleted, and can only be changed by flipping its active flag. Each failure
 * throws ValidationException with a localized message, and the entitlement message adds a partner
 * notice built by StringUtil.getPartnerMessage.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.shared.entity.TblDiscount;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.StringUtil;

import org.hibernate.Session;

public class DiscountValidator implements CRUDValidator<TblDiscount> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(DiscountValidator.class);

	@Override
	public void validateCreate(TblDiscount entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// Field checks run before the entitlement check, so field errors are reported first even
		// when promotions are disabled.
		validateCommon(entity, gazelleContext, session, transactionTag);

		if (!EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isPromotionEnabled())
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementDoesNotAllowForDiscount/promotion")
					+ "<br />"
					+ StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"), gazelleContext));

		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdate(TblDiscount entity, TblDiscount currentEntity, GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName = "validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		validateCommon(entity, gazelleContext, session, transactionTag);

		if (!EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isPromotionEnabled())
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementDoesNotAllowForDiscount/promotion")
					+ "<br />"
					+ StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"), gazelleContext));

		TblDiscount tblDiscount = currentEntity;
		// When the stored discount has sale items, an edit that keeps the active flag is refused.
		// For example, active true to false passes, but true to true with a new percent fails. A
		// toggle must still pass validateCommon and the entitlement check above.
		if (!tblDiscount.getTblSaleItems().isEmpty() && currentEntity.isActive() == entity.isActive())
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "saleAssociatedWithDiscount"));

		logger.exitMethod(methodName);
	}

	@Override
	public void validateDelete(TblDiscount entity, TblDiscount currentEntity, GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName = "validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		TblDiscount tblDiscount = currentEntity;
		// Any linked sale item blocks deletion, whether the discount is active or not.
		if (!tblDiscount.getTblSaleItems().isEmpty())
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "saleAssociatedWithDiscount"));

		logger.exitMethod(methodName);
	}

	public void validateCommon(TblDiscount entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateCommon";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// A start equal to the end passes; only a start strictly after the end is rejected. Either
		// date being null would throw NullPointerException.
		if (entity.getStartDateTime().compareTo(entity.getEndDateTime()) > 0)
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "discountStartDateAfterEndDate"));

		// The percent must be from 1 to 100 inclusive: 0 is rejected and 100 is accepted. Cash
		// back below allows 0 to 100.
		if (entity.getPercent() < 1 || entity.getPercent() > 100)
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidDiscountPercent"));

		if (entity.getPercentCashBack() < 0 || entity.getPercentCashBack() > 100)
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidCashBackPercent"));

		// The name is checked after the numeric rules, so a discount with both a bad percent and
		// an empty name reports the percent.
		if (entity.getName().isEmpty())
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidDiscountName"));

		logger.exitMethod(methodName);
	}

}
