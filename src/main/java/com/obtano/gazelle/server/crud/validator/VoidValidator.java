/*
 * Guards void records. A void can be created only when it names a sale, and that sale, reloaded
 * through the Hibernate session, appears in neither of its void collections. Updates and deletes
 * of voids are always refused, so a void once stored stays as created. The class keeps no state
 * besides its logger.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblVoid;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

/**
 * 
 * VoidValidator.java
 * 
 * 
 * CRUD Validator for void
 * 
 */
public class VoidValidator implements CRUDValidator<TblVoid> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(VoidValidator.class);

	@Override
	public void validateCreate(TblVoid gzlvoid, GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName = "validateCreate";
		logger.enterMethod(methodName, gzlvoid, gazelleContext, session, transactionTag);

		// validate the sale/transaction to be void

		if (gzlvoid.getTblSaleBySaleId() == null) {
			throw new ValidationException(
					GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "saleToBeVoidEmpty"));
		}
		
		// reload the sale from the session instead of using the passed instance
		session.evict(gzlvoid.getTblSaleBySaleId());
		// Because the passed sale was evicted just before, load does not hand back that same
		// object. The void collections are therefore read from a fresh instance instead of
		// whatever the caller supplied.
		TblSale sale = (TblSale) session.load(TblSale.class, gzlvoid.getTblSaleBySaleId().getSaleId());

		// A sale appearing in either void collection is refused with the same message, so a sale
		// already voided and a sale that is itself a void both fail. Null or empty collections
		// pass.
		if (sale.getTblVoidsForSaleId() != null && !sale.getTblVoidsForSaleId().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
					"notAllowedToVoidVoidSale"));
		}
		if (sale.getTblVoidsForVoidSaleId() != null && !sale.getTblVoidsForVoidSaleId().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext,
					"notAllowedToVoidVoidSale"));
		}

		logger.exitMethod(methodName);
	}

	/**
	 * Always throws, so exitMethod is never reached. It reuses the delete message key.
	 */
	@Override
	public void validateUpdate(TblVoid gzlvoid, TblVoid currentTblVoid, GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {
		final String methodName = "validateUpdate";
		logger.enterMethod(methodName, gzlvoid, gazelleContext, session, transactionTag);

		// validate can't update
		throw new ValidationException(
				GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToDeleteVoid"));
	}

	/**
	 * Always throws; no void can be deleted regardless of its state.
	 */
	@Override
	public void validateDelete(TblVoid gzlvoid, TblVoid currentTblVoid, GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {
		final String methodName = "validateDelete";
		logger.enterMethod(methodName, gzlvoid, gazelleContext, session, transactionTag);

		// validate can't delete
		throw new ValidationException(
				GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToDeleteVoid"));
	
	}

}
