/*
 * Validates gift voucher records. Create and update run validateCommon, which requires a non-empty
 * code and a non-negative value. They then limit non-HQ contexts to vouchers of their own branch
 * and require the tenant's gift card entitlement. Delete applies only the branch limit. The branch
 * test uses the incoming voucher on create but the stored voucher on update and delete.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.shared.entity.TblVoucher;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.NumberUtil;
import com.obtano.gazelle.shared.util.StringUtil;

import java.math.BigDecimal;

import org.hibernate.Session;

/**
 * 
 * VoucherValidator.java
 * 
 * 
 * CRUD Validator for voucher
 * 
 * 
 */
public class VoucherValidator implements CRUDValidator<TblVoucher> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(VoucherValidator.class);

	@Override
	public void validateCreate(TblVoucher voucher, GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {
		final String methodName = "validateCreate";
		logger.enterMethod(methodName, voucher, gazelleContext, session, transactionTag);

		validateCommon(voucher, gazelleContext, session, transactionTag);

		// HQ contexts skip this check. A branch context may create a voucher only for its own
		// branch, as decided by TblBranch.equals; a voucher for any other branch gives
		// canOnlyCreateVoucherFor.
		if (!gazelleContext.isHQ() && !(voucher.getTblBranch().equals(gazelleContext.getTblBranch()))) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
					"canOnlyCreateVoucherFor"));
		}

		// Checked after the branch rule, so a wrong branch is reported before a missing
		// entitlement. The message appends a partner message after an HTML line break.
		if (!EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isGiftCardEnabled()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
					"entitlementDoesNotAllowForGift")
					+ "<br />"
					+ StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(
							gazelleContext, "pleaseVisitWebsite"), gazelleContext));
		}

		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdate(TblVoucher voucher, TblVoucher currentTblVoucher, GazelleContext gazelleContext,
			Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateUpdate";
		logger.enterMethod(methodName, voucher, gazelleContext, session, transactionTag);

		validateCommon(voucher, gazelleContext, session, transactionTag);

		// Uses the stored voucher's branch, so a non-HQ caller's right to update depends on where
		// the voucher already belongs, not on the branch set in the incoming record.
		if (!gazelleContext.isHQ() && !(currentTblVoucher.getTblBranch().equals(gazelleContext.getTblBranch()))) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
					"canOnlyUpdateVoucherFor"));
		}

		if (!EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isGiftCardEnabled()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
					"entitlementDoesNotAllowForGift")
					+ "<br />"
					+ StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(
							gazelleContext, "pleaseVisitWebsite"), gazelleContext));
		}

		logger.exitMethod(methodName);
	}

	@Override
	public void validateDelete(TblVoucher voucher, TblVoucher currentTblVoucher, GazelleContext gazelleContext,
			Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateDelete";
		logger.enterMethod(methodName, voucher, gazelleContext, session, transactionTag);

		// Delete checks only the stored branch. No entitlement check is made, so vouchers can be
		// deleted even when gift cards are not enabled.
		if (!gazelleContext.isHQ() && !(currentTblVoucher.getTblBranch().equals(gazelleContext.getTblBranch()))) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
					"canOnlyDeleteVoucherFor"));
		}

		logger.exitMethod(methodName);
	}

	/**
	 * Holds the value rules shared by create and update; delete does not call it.
	 */
	public void validateCommon(TblVoucher voucher, GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName = "validateCommon";
		logger.enterMethod(methodName, voucher, gazelleContext, session, transactionTag);

		// The code must be non-null; a null code fails on the isEmpty call itself instead of
		// producing this validation message.
		if (voucher.getCode().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
					"invalidCodeForVoucher"));
		}

		// Zero is allowed because the comparison is strict. A value of -0.01 is rejected, and 0.00
		// passes.
		if (NumberUtil.bigDecimalCompareTo(voucher.getValue(), BigDecimal.ZERO) < 0) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
					"valueOfVoucherMustBe"));
		}

		logger.exitMethod(methodName);
	}

}
