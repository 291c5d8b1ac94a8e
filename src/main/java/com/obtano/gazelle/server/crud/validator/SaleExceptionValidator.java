/*
 * Gates changes to sale-exception records on the tenant's entitlement. Creation passes only when
 * the entitlement enables sale exceptions. Every update is rejected, either for the missing
 * entitlement or with a message pointing to delete and recreate. Deletion performs no check and
 * always passes.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.shared.entity.TblSaleException;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.StringUtil;

import org.hibernate.Session;

public class SaleExceptionValidator implements
CRUDValidator<TblSaleException> {
	
	/**
	 * Class-wide logger, used only to trace entry to and exit from each method.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(SaleExceptionValidator.class);
	@Override
	public void validateCreate(TblSaleException entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		//Validate that the entitlement allows sale exceptions.
		if(!EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isSaleExceptionEnabled())
		{
			// The message joins two localized texts with an HTML line break. The second text is
			// passed through StringUtil.getPartnerMessage with the context before it is appended.
			throw new ValidationException(
					GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementDoesNotAllowForSale") + "<br />" +
					StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"), gazelleContext));
		}
		
		
		logger.exitMethod(methodName);
	}

	/**
	 * Runs the same entitlement check as create first, so a tenant without the entitlement gets
	 * that message rather than the edit message.
	 */
	@Override
	public void validateUpdate(TblSaleException entity,
			TblSaleException currentEntity, 
			GazelleContext gazelleContext,
			Session session, 
			String transactionTag) throws GazelleException {
		String methodName = "validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		//Validate that the entitlement allows sale exceptions.
		if(!EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isSaleExceptionEnabled())
		{
			throw new ValidationException(
					GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementDoesNotAllowForSale") + "<br />" +
					StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"), gazelleContext));
		}
		
		// Even when the entitlement allows sale exceptions, every update ends here, so this method
		// never returns normally and never logs its exit.
		throw new ValidationException(
				GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "deleteAndRecreateSaleExceptionTo"));
	}
	
	@Override
	public void validateDelete(TblSaleException entity,
			TblSaleException currentEntity, 
			GazelleContext gazelleContext,
			Session session, 
			String transactionTag) throws GazelleException {
		// No rule is checked, not even the entitlement, so any delete passes this validator.
		String methodName = "validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		//nothing to check at DB
		
		logger.exitMethod(methodName);

	}
}
