/*
 * Checks business rules before a purchase is created, updated or deleted, and throws a
 * ValidationException with a localized message at the first rule that fails. Each method reads
 * tenant settings and entitlements through per-tenant singletons, and uses the Hibernate session
 * to load the supplier and count this month's purchases. The checks run in a fixed order, so only
 * the first failure is reported. For update and delete, the stored currentEntity decides the
 * payment, posted and transfer rules, while the incoming entity supplies the amounts, staff and
 * supplier.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblSupplier;
import com.obtano.gazelle.shared.entity.TblTransfer;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.util.Date;

import org.hibernate.Session;

public class PurchaseValidator implements CRUDValidator<TblPurchase>{
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(PurchaseValidator.class);

	/**
	 * Create path: sign and rounding limits, no transfers, active staff, no branch supplier, then
	 * the monthly purchase quota.
	 */
	@Override
	public void validateCreate(TblPurchase entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		
		// A negative amount passes only when the tenant setting allows negative purchases, so
		// -5.00 is rejected unless that setting is on. The same setting also governs tax below.
		if(NumberUtil.bigDecimalCompareTo(entity.getAmount(),BigDecimal.ZERO)<0 && !SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourAllowNegativePurchase())
		{
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"negativeTotalAmountNotAllowed"));
		}
		
		if(NumberUtil.bigDecimalCompareTo(entity.getTax(),BigDecimal.ZERO)<0 && !SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourAllowNegativePurchase())
		{
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"negativeTaxAmountNotAllowed"));
		}
		
		// A new purchase must not carry transfers. Transfer-linked purchases are only handled by
		// the update path.
		if(entity.getTblTransfers()!=null && !entity.getTblTransfers().isEmpty())
		{
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"transfer"));
		}

		// The staff user name is appended after the localized text so the message names the
		// inactive user.
		if(!entity.getTblStaff().isActive())
		{
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"staffNotActive") + entity.getTblStaff().getUserName());
		}

		//forTransferBetweenBranchesUseTransfer

		TblSupplier tblSupplier = (TblSupplier)session.load(TblSupplier.class, entity.getTblSupplier().getSupplierId());
		// A supplier that has branches stands for another branch, so such purchases must go
		// through a transfer. Only a supplier named exactly "(Stock Adjustment)" is exempt.
		if(tblSupplier.getTblBranchs() != null && !tblSupplier.getTblBranchs().isEmpty() && !tblSupplier.getName().equals("(Stock Adjustment)"))
		{
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"forTransferBetweenBranchesUseTransfer"));
		}

		double maxRoundingErrorToAllow = SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourMaxRoundingError();
		// The absolute value is compared as a double, so with a maximum of 0.05 a rounding error
		// of -0.06 (absolute value 0.06) is rejected.
		if(entity.getRoundingError().abs().doubleValue() > maxRoundingErrorToAllow)
		{
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "roundingErrorShouldNotBeGreater") + maxRoundingErrorToAllow);
		}

		int monthlyPurchaseCountEntitlement = EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().getEntitledMonthlyPurchaseCount();
		// Integer.MAX_VALUE marks an unlimited entitlement, and the count query is skipped.
		if(monthlyPurchaseCountEntitlement != Integer.MAX_VALUE)
		{
			// Month boundaries follow the client's time, converted from the server clock through
			// the context.
			Date clientDate = DateUtil.convertFromServerTime(new Date(),gazelleContext);
			// java.util.Date months are zero-based and its years count from 1900, hence the +1 and
			// +1900; getMonth() returning 0 gives month 1.
			String countHql = "select count(*) from TblPurchase purchase where month(purchase.dateTime) = " +
											(clientDate.getMonth()+1) +
											" and year(purchase.dateTime) = " +
											(clientDate.getYear()+1900) ;
			// count(*) yields a Long, and iterate().next() reads its single row.
			int purchasesCountOfThisMonth = ((Long)session.createQuery(countHql).iterate().next()).intValue();

			// One is added for the purchase being created: with an entitlement of 50 and 50
			// already this month, 51 > 50 is rejected.
			if((purchasesCountOfThisMonth+1)>monthlyPurchaseCountEntitlement)
			{
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"entitlementAllowsToHave") + monthlyPurchaseCountEntitlement + " " + GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"monthlyPurchases"));
			}
		}
		
		
		logger.exitMethod(methodName);
	}

	/**
	 * Update path: the create rules are re-checked on the edited values, then the stored state
	 * limits what the edit may change.
	 */
	@Override
	public void validateUpdate(TblPurchase entity, TblPurchase currentEntity,GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		
		if(NumberUtil.bigDecimalCompareTo(entity.getAmount(),BigDecimal.ZERO)<0 && !SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourAllowNegativePurchase())
		{
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"negativeTotalAmountNotAllowed"));
		}
		
		if(NumberUtil.bigDecimalCompareTo(entity.getTax(),BigDecimal.ZERO)<0 && !SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourAllowNegativePurchase())
		{
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"negativeTaxAmountNotAllowed"));
		}

		if(!entity.getTblStaff().isActive())
		{
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"staffNotActive") + entity.getTblStaff().getUserName());
		}
		
		double maxRoundingErrorToAllow = SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourMaxRoundingError();
		if(entity.getRoundingError().abs().doubleValue() > maxRoundingErrorToAllow)
		{
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "roundingErrorShouldNotBeGreater") + maxRoundingErrorToAllow);
		}

		// The incoming posted flag is compared with the stored one to detect a post or unpost
		// transition.
		boolean entityIsPosted = entity.isPosted();

		TblPurchase currentTblPurchase = currentEntity;
		
		// Any payment blocks the edit, for example a stored amount of 100 with an unpaid amount of
		// 60.
		if(!NumberUtil.bigDecimalEquals(currentTblPurchase.getUnpaidAmount(),currentTblPurchase.getAmount()))
		{
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"paymentForPurchase"));
		}
		
		// The condition reduces to "stored is posted and incoming is still posted". A posted
		// purchase can therefore only be unposted, and edits that keep it posted are rejected.
		if(currentTblPurchase.isPosted() &&
				!(currentTblPurchase.isPosted() && !entityIsPosted))
		{
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"purchaseHasBeenPosted"));
		}
		
		// With a transfer attached, only flipping the posted flag passes. The first transfer in
		// the collection must itself already be posted.
		if(currentTblPurchase.getTblTransfers()!=null && !currentTblPurchase.getTblTransfers().isEmpty())
		{
			//If there is a transfer, only posting or unposting is allowed.
			
			
			if(!((currentTblPurchase.isPosted() && !entityIsPosted) || (!currentTblPurchase.isPosted() && entityIsPosted)))
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"transfer"));
			else
			{
				//FOr post/unpost of transfer
				TblTransfer tblTransfer = (TblTransfer)currentTblPurchase.getTblTransfers().iterator().next();
				if(!tblTransfer.isPosted())
					throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"transferHasNotBeenPostedBy"));
			}
		}
		else
		{
			//No transfer
			//forTransferBetweenBranchesUseTransfer

			TblSupplier tblSupplier = (TblSupplier)session.load(TblSupplier.class, entity.getTblSupplier().getSupplierId());
			// Without a transfer, the same branch-supplier rule as on create applies.
			if(tblSupplier.getTblBranchs() != null && !tblSupplier.getTblBranchs().isEmpty() && !tblSupplier.getName().equals("(Stock Adjustment)"))
			{
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"forTransferBetweenBranchesUseTransfer"));
			}
			
			
		}

		int monthlyPurchaseCountEntitlement = EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().getEntitledMonthlyPurchaseCount();
		if(monthlyPurchaseCountEntitlement != Integer.MAX_VALUE)
		{
			Date clientDate = DateUtil.convertFromServerTime(new Date(),gazelleContext);
			String countHql = "select count(*) from TblPurchase purchase where month(purchase.dateTime) = " +
											(clientDate.getMonth()+1) +
											" and year(purchase.dateTime) = " +
											(clientDate.getYear()+1900) ;
			int purchasesCountOfThisMonth = ((Long)session.createQuery(countHql).iterate().next()).intValue();

			// Unlike create, no one is added here, so with an entitlement of 50 a count of 50
			// passes and 51 fails.
			if(purchasesCountOfThisMonth>monthlyPurchaseCountEntitlement)
			{
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"entitlementAllowsToHave") + monthlyPurchaseCountEntitlement + " " + GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"monthlyPurchases"));
			}
		}

		logger.exitMethod(methodName);
	}

	/**
	 * Delete path: the stored purchase must be fully unpaid, unposted and free of transfers, and
	 * the supplier must not be a branch.
	 */
	@Override
	public void validateDelete(TblPurchase entity, TblPurchase currentEntity,GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		TblPurchase currentTblPurchase = currentEntity;
		
		if(!NumberUtil.bigDecimalEquals(currentTblPurchase.getUnpaidAmount(),currentTblPurchase.getAmount()))
		{
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"paymentForPurchase"));
		}
		
		// Unlike update, there is no unposting route here, so any posted purchase blocks deletion.
		if(currentTblPurchase.isPosted())
		{
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"purchaseHasBeenPosted"));
		}
		
		if(currentTblPurchase.getTblTransfers()!=null && !currentTblPurchase.getTblTransfers().isEmpty())
		{
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"transfer"));
		}

		//forTransferBetweenBranchesUseTransfer

		TblSupplier tblSupplier = (TblSupplier)session.load(TblSupplier.class, entity.getTblSupplier().getSupplierId());
		// The supplier is taken from the incoming entity, not from currentEntity.
		if(tblSupplier.getTblBranchs() != null && !tblSupplier.getTblBranchs().isEmpty() && !tblSupplier.getName().equals("(Stock Adjustment)"))
		{
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,"forTransferBetweenBranchesUseTransfer"));
		}
		
		// This exit log is reached only when every check passes, because a thrown exception skips
		// it.
		logger.exitMethod(methodName);
	}

}
