/*
 * Validates gift card (voucher) records with three kinds of rule: field checks in validateCommon,
 * branch ownership, and the tenant's gift card entitlement. Create and update run validateCommon,
 * then require the caller to be HQ or at the card's branch, then check EntitlementManager. Delete
 * skips the field and entitlement checks. It requires a non-positive stored value, then checks
 * branch ownership. Ownership comes from the incoming entity on create and from the stored record
 * on update and delete.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.shared.entity.TblGiftCard;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;
import com.obtano.gazelle.shared.util.NumberUtil;
import com.obtano.gazelle.shared.util.StringUtil;

import java.math.BigDecimal;

import org.hibernate.Session;

public class GiftCardValidator implements CRUDValidator<TblGiftCard> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(GiftCardValidator.class);

	@Override
	public void validateCreate(TblGiftCard entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		validateCommon(entity, gazelleContext, session, transactionTag);

		// HQ may create cards for any branch. Anyone else must match the new card's branch through
		// equals.
		if (!(gazelleContext.isHQ() || entity.getTblBranch().equals(gazelleContext.getTblBranch())))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canOnlyCreateVoucherFor"));

		if (!EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isGiftCardEnabled())
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementDoesNotAllowForGift") + "<br />"
					+ StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"), gazelleContext));

		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdate(TblGiftCard entity, TblGiftCard currentEntity, GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName = "validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		validateCommon(entity, gazelleContext, session, transactionTag);

		// The stored card's branch is used, so moving a card into the caller's branch in the
		// update does not get past this check.
		if (!(gazelleContext.isHQ() || currentEntity.getTblBranch().equals(gazelleContext.getTblBranch())))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canOnlyUpdateGiftCardFor"));

		if (!EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isGiftCardEnabled())
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementDoesNotAllowForGift") + "<br />"
					+ StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"), gazelleContext));

		logger.exitMethod(methodName);
	}

	@Override
	public void validateDelete(TblGiftCard entity, TblGiftCard currentEntity, GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName = "validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// Any value above zero blocks deletion, and zero passes. This runs before the branch
		// check, so a non-HQ caller deleting a funded card from another branch sees the value
		// message.
		if (NumberUtil.bigDecimalCompareTo(currentEntity.getValue(), BigDecimal.ZERO) > 0)
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "onlyGiftCardWhoseValue0"));

		if (!(gazelleContext.isHQ() || currentEntity.getTblBranch().equals(gazelleContext.getTblBranch())))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "canOnlyDeleteGiftCardFor"));

		logger.exitMethod(methodName);

	}

	public void validateCommon(TblGiftCard entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateCommon";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// The serial only needs to be non-empty; it is not checked for uniqueness here.
		if (entity.getSerialNo().isEmpty())
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidSerialForGiftCard"));

		// Zero is a valid value; only negative amounts are rejected.
		if (NumberUtil.bigDecimalCompareTo(entity.getValue(), BigDecimal.ZERO) < 0)
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "valueOfGiftCardMustBe"));

		// The dates are compared through DateUtil.compareClientDate with the context. An expiry
		// equal to the issue date gives 0 and passes, and an earlier expiry fails.
		if (DateUtil.compareClientDate(entity.getExpiryDate(), entity.getIssueDate(), gazelleContext) < 0)
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "expiryDateMustBeSetAfter"));

		logger.exitMethod(methodName);
	}

}
