/*
 * Validates countries on create and update, which share validateCommon; deletion has no check. The
 * reference country is the one belonging to the branch held in the request context. When the
 * submitted country equals that country, its exchange rate must be exactly 1, and any other
 * country may carry any rate.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCountry;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class CountryValidator implements CRUDValidator<TblCountry> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(CountryValidator.class);

	@Override
	public void validateCreate(TblCountry tblCountry, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateCreate";
		logger.enterMethod(methodName, tblCountry, gazelleContext, session, transactionTag);

		// Create and update apply the same rule, and neither compares the new rate with the
		// persisted one.
		validateCommon(tblCountry, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdate(TblCountry tblCountry, TblCountry persistedTblCountry, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateUpdate";
		logger.enterMethod(methodName, tblCountry, gazelleContext, session, transactionTag);

		validateCommon(tblCountry, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName);
	}

	@Override
	public void validateDelete(TblCountry tblCountry, TblCountry persistedTblCountry, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateDelete";
		logger.enterMethod(methodName, tblCountry, gazelleContext, session, transactionTag);

		// Deletion only logs, so no rule stops a country from being removed here.
		logger.exitMethod(methodName);
	}

	public void validateCommon(TblCountry tblCountry, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateCommon";
		logger.enterMethod(methodName, tblCountry, gazelleContext, session, transactionTag);

		// The headquarters country comes from the context's branch rather than from the country
		// itself, so the same country can pass for one branch's context and fail for another's.
		TblBranch tblBranch = gazelleContext.getTblBranch();
		TblCountry tblHQCountry = tblBranch.getTblCountry();

		// The headquarters' country must keep an exchange rate of exactly 1
		if (tblHQCountry.equals(tblCountry)) {
			// Exact inequality is used, so a rate of 1 passes while 0.99 or 1.01 for that country
			// is rejected with invalidHQExchangeRate.
			if (tblCountry.getExchangeRate() != 1) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidHQExchangeRate"));
			}
		}

		logger.exitMethod(methodName);
	}

}
