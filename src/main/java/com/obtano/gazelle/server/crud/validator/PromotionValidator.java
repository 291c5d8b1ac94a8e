/*
 * Checks TblPromotion changes before they are saved, throwing ValidationException with a localized
 * message at the first rule that fails. Create and update both run validateCommon's field checks
 * and then require the tenant's entitlement to have promotions enabled. Update and delete also
 * look at the stored version, refusing changes while sale items are attached, except that update
 * lets a change of the active flag through. Delete skips the field and entitlement checks
 * entirely.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.shared.entity.TblPromotion;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.StringUtil;

import org.hibernate.Session;

public class PromotionValidator implements CRUDValidator<TblPromotion> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(PromotionValidator.class);	

	@Override
	public void validateCreate(TblPromotion entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		// Field checks run before the entitlement check, so a tenant without promotions still sees
		// a field error first when both apply.
		this.validateCommon(entity, gazelleContext, session, transactionTag);
		
		if(EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isPromotionEnabled() == false) {
			// The two localized texts are joined with an HTML line break, so the message is meant
			// for HTML display; the second text goes through StringUtil.getPartnerMessage with the
			// context.
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementDoesNotAllowForDiscount/promotion") + "<br />" +  StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"), gazelleContext));
		}
		
		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdate(TblPromotion entity, 
			TblPromotion currentEntity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		this.validateCommon(entity, gazelleContext, session, transactionTag);

		if(EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isPromotionEnabled() == false) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementDoesNotAllowForDiscount/promotion") + "<br />" +  StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"), gazelleContext));
		}

		TblPromotion tblPromotion = (TblPromotion) currentEntity;

		// currentEntity is the stored version. With sale items attached, the update passes only
		// when isActive changes: stored true and new false passes, while true and true throws.
		// With no sale items, any update passes this check.
		if (!tblPromotion.getTblSaleItems().isEmpty()
				&& currentEntity.isActive() == entity.isActive()) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext,
							"saleAssociatedWithPromotion"));
		}
	
		logger.exitMethod(methodName);
	}

	@Override
	public void validateDelete(TblPromotion entity, 
			TblPromotion currentEntity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		TblPromotion tblPromotion = (TblPromotion) currentEntity;

		// Unlike create and update, delete runs no field or entitlement checks; it refuses only
		// when the stored promotion has sale items.
		if (!tblPromotion.getTblSaleItems().isEmpty()) {	
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "saleAssociatedWithPromotion"));
		}

		logger.exitMethod(methodName);
	}
	
	/**
	 * Public, unlike the other validators' validateCommon. The rules form one else-if chain in a
	 * fixed order, so only the first failing rule is reported.
	 */
	public void validateCommon(TblPromotion entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateCommon";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// compareTo > 0 rejects only a start strictly after the end, so equal start and end times
		// pass.
		if(entity.getStartDateTime().compareTo(entity.getEndDateTime()) > 0) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext,
							"promotionStartDateAfterEndDate"));
		} else if(entity.getItemQuantity() < 1) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext,
							"invalidItemQuantity"));			
		} else if(entity.getPromoItemQuantity() < 1) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext,
							"invalidPromotionQuantity"));			
		} else if(entity.getPromoDiscount() < 1 || entity.getPromoDiscount() > 100) { // percent
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext,
							"invalidDiscountPercent"));			
		} else if(entity.getName().isEmpty()) { 
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext,
							"invalidPromotionName"));					
		}
		
		logger.exitMethod(methodName);
	}
}
