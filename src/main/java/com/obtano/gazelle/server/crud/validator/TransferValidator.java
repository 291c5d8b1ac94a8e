/*
 * Validates transfer records before they are created, updated or deleted, and throws a
 * ValidationException with a localized message at the first rule broken. Create and update share
 * the same value checks. Cost amount, amount and tax may be negative only when the tenant's
 * settings allow negative purchases, the staff member must be active, and the rounding error must
 * stay within the tenant's maximum. Create then refuses a transfer already marked posted. Update
 * and delete judge posted state from the stored transfer, and update also consults the destination
 * purchase loaded through the given Hibernate session.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblTransfer;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;

import org.hibernate.Session;

/**
 * 
 * TransferValidator
 * 
 * Implements validator for entity TblTransfer
 * 
 */
public class TransferValidator implements CRUDValidator<TblTransfer> {

	/**
	 * Shared by every instance. Each method logs entry with its arguments, but logs exit only when
	 * no check throws, since a thrown ValidationException leaves before exitMethod.
	 */
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(TransferValidator.class);
	
	@Override
	public void validateCreate(TblTransfer transfer,
			GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName = "validateCreate";
		logger.enterMethod(methodName, transfer, gazelleContext, session, transactionTag);

			// The comparison is strict, so zero always passes. For example, a cost amount of -5.00
			// is rejected when the tenant setting is off and accepted when it is on. The same
			// negative-purchase setting governs all three amount fields below.
			if ((NumberUtil.bigDecimalCompareTo(transfer.getCostAmount(),
					BigDecimal.ZERO) < 0)
					&& (!SettingsManager.getInstance(gazelleContext.getTenant())
							.getBehaviourAllowNegativePurchase())) {
				throw new ValidationException(
						GazelleMessages.getInstance().getCRUDValidatorMessage(
								gazelleContext,
								"negativeTotalCostAmountNotAllowed"));
			}

			if ((NumberUtil.bigDecimalCompareTo(transfer.getAmount(),
					BigDecimal.ZERO) < 0)
					&& (!SettingsManager.getInstance(gazelleContext.getTenant())
							.getBehaviourAllowNegativePurchase())) {
				throw new ValidationException(
						GazelleMessages.getInstance().getCRUDValidatorMessage(
								gazelleContext, "negativeTotalAmountNotAllowed"));
			}
			
			if ((NumberUtil.bigDecimalCompareTo(transfer.getTax(),
					BigDecimal.ZERO) < 0)
					&& (!SettingsManager.getInstance(gazelleContext.getTenant())
							.getBehaviourAllowNegativePurchase())) {
				throw new ValidationException(
						GazelleMessages.getInstance().getCRUDValidatorMessage(
								gazelleContext,
								"negativeTaxAmountNotAllowed"));
			}

			// The transfer must carry a staff member. When that staff member is inactive, the
			// message has their user name appended directly after the localized text.
			if (!transfer.getTblStaff().isActive()) {
				throw new ValidationException(
						GazelleMessages
								.getInstance()
								.getCRUDValidatorMessage(gazelleContext,
										"staffNotActive")
								+ transfer.getTblStaff().getUserName());
			}

			// The tenant's limit applies to the magnitude of the rounding error in either
			// direction.
			double maxRoundingError = SettingsManager.getInstance(
					gazelleContext.getTenant()).getBehaviourMaxRoundingError();
			// Because the test is strictly greater-than, an error exactly at the limit passes.
			// With a limit of 0.05, a rounding error of -0.07 has abs 0.07 and is rejected, while
			// -0.05 is accepted.
			if (transfer.getRoundingError().abs().doubleValue() > maxRoundingError) {
				throw new ValidationException(
						GazelleMessages
								.getInstance()
								.getCRUDValidatorMessage(gazelleContext,
										"roundingErrorShouldNotBeGreater")
								+ maxRoundingError);
			}

			// a transfer must not be created as already posted
			if (transfer.isPosted()) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"transferMustNotBeCreatedIn"));
			}

		logger.exitMethod(methodName);

	}

	

	/**
	 * The amount, staff and rounding rules mirror validateCreate. The posted rules differ: they
	 * read currentTblTransfer, the stored state, instead of refusing any posted transfer outright.
	 */
	@Override
	public void validateUpdate(TblTransfer transfer,
			TblTransfer currentTblTransfer, GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {
		final String methodName = "validateUpdate";
		logger.enterMethod(methodName, transfer, gazelleContext, session, transactionTag);
		
			if (NumberUtil.bigDecimalCompareTo(transfer.getCostAmount(),
					BigDecimal.ZERO) < 0
					&& !SettingsManager.getInstance(gazelleContext.getTenant())
							.getBehaviourAllowNegativePurchase()) {
				throw new ValidationException(
						GazelleMessages.getInstance().getCRUDValidatorMessage(
								gazelleContext, "negativeTotalCostAmountNotAllowed"));
			}

			if (NumberUtil.bigDecimalCompareTo(transfer.getAmount(),
					BigDecimal.ZERO) < 0
					&& !SettingsManager.getInstance(gazelleContext.getTenant())
							.getBehaviourAllowNegativePurchase()) {
				throw new ValidationException(
						GazelleMessages.getInstance().getCRUDValidatorMessage(
								gazelleContext, "negativeTotalAmountNotAllowed"));
			}

			if (NumberUtil.bigDecimalCompareTo(transfer.getTax(),
					BigDecimal.ZERO) < 0
					&& !SettingsManager.getInstance(gazelleContext.getTenant())
							.getBehaviourAllowNegativePurchase()) {
				throw new ValidationException(
						GazelleMessages.getInstance().getCRUDValidatorMessage(
								gazelleContext, "negativeTaxAmountNotAllowed"));
			}

			if (!transfer.getTblStaff().isActive()) {
				throw new ValidationException(
						GazelleMessages
								.getInstance()
								.getCRUDValidatorMessage(gazelleContext,
										"staffNotActive")
								+ transfer.getTblStaff().getUserName());
			}

			
			double maxRoundingError = SettingsManager.getInstance(
					gazelleContext.getTenant()).getBehaviourMaxRoundingError();
			if (transfer.getRoundingError().abs().doubleValue() > maxRoundingError) {
				throw new ValidationException(
						GazelleMessages
								.getInstance()
								.getCRUDValidatorMessage(gazelleContext,
										"roundingErrorShouldNotBeGreater")
								+ maxRoundingError);
			}


			// save this in case it's changed
			boolean newIsPosted = transfer.isPosted();

			// Loaded by the id of the purchase the incoming transfer points to, before the posted
			// check, so the lookup runs even for unposted transfers. Hibernate's load may return
			// an uninitialised proxy, and its posted flag is only read in the branch below.
			TblPurchase currentTblPurchase = (TblPurchase) session.load(TblPurchase.class, transfer.getTblPurchase().getPurchaseId());
			
			// check if already posted
			if (currentTblTransfer.isPosted()) {

				// Inside this branch the stored transfer is posted, so this throws whenever the
				// incoming transfer is still posted. If the stored and incoming transfers are both
				// posted, the result is transferHasBeenPosted. If the stored one is posted and the
				// incoming one is unposted, the destination purchase is checked next. When the
				// stored transfer is unposted, update applies no posted rule at all.
				if ((!currentTblTransfer.isPosted()) || newIsPosted == true) {
					throw new ValidationException(GazelleMessages.getInstance()
							.getCRUDValidatorMessage(gazelleContext,
									"transferHasBeenPosted"));

				}
				else if (currentTblPurchase.isPosted()) {
				// Unposting a transfer is refused while the purchase it feeds is posted, so the
				// purchase must be unposted first.
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"haveToUnpostPurchaseAtDestination"));
				} 
			}

		logger.exitMethod(methodName);

		
	}

	
	@Override
	public void validateDelete(TblTransfer transfer,
			TblTransfer currentTblTransfer, GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {
		final String methodName = "validateDelete";
		logger.enterMethod(methodName, transfer, gazelleContext, session, transactionTag);
		
		// Only the stored transfer's posted flag decides; the incoming transfer and the session
		// are not consulted.
		if (currentTblTransfer.isPosted()) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext,
							"transferHasBeenPosted"));
		}
		

		logger.exitMethod(methodName);
	}	

}
