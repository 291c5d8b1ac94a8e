/*
 * Enforces the rules a brand must pass before it is created, updated or deleted. Create and update
 * both start with validateCommon's name check and then compare the number of stored brand rows
 * with the tenant's entitled brand count. EntitlementManager supplies that count, and the
 * Hibernate session runs the count query. Each failure throws a ValidationException whose text is
 * built from localized GazelleMessages keys. The shared static logger records entry and exit for
 * each method.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.shared.entity.TblBrand;
import com.obtano.gazelle.shared.entity.TblBrandTblSupplier;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.Iterator;
import java.util.Set;

import org.hibernate.Session;

public class BrandValidator implements CRUDValidator<TblBrand> {

	/**
	 * One logger serves every instance; each method logs its name and arguments on entry and its
	 * name again on a normal exit, so a thrown ValidationException leaves no exit record.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(BrandValidator.class);

	@Override
	public void validateCreate(TblBrand tblBrand, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateCreate";
		logger.enterMethod(methodName, tblBrand, gazelleContext, session, transactionTag);

		// The name check runs before the entitlement query, so an empty name is reported first and
		// no count query is issued.
		validateCommon(tblBrand, gazelleContext, session, transactionTag);

		int maxEntitlement = EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().getEntitledBrandCount(); 
		// Integer.MAX_VALUE marks an unlimited entitlement, and the count query is then skipped
		// entirely.
		if (maxEntitlement != Integer.MAX_VALUE) {
			// The HQL counts every brand row in the table; the single result comes back as a Long
			// and is read from the iterator's first element.
			Iterator<?> it = session.createQuery("select count(*) from " + TblBrand.class.getSimpleName()).iterate();
			int total = ((Long) it.next()).intValue();
			// Adding one for the brand being created rejects when the limit would be exceeded:
			// with a limit of 10, 10 stored brands give 11 > 10 and fail, while 9 give 10 and
			// pass.
			if (total + 1 > maxEntitlement) {
				StringBuilder message = new StringBuilder();
				message.append(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementAllowsToHave"));
				message.append(maxEntitlement);
				message.append(" ");
				message.append(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "brands"));
				throw new ValidationException(message.toString());
			}
		}

		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdate(TblBrand tblBrand, TblBrand persistedTblBrand, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateUpdate";
		logger.enterMethod(methodName, tblBrand, gazelleContext, session, transactionTag);

		validateCommon(tblBrand, gazelleContext, session, transactionTag);

		int maxEntitlement = EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().getEntitledBrandCount();

		if (maxEntitlement != Integer.MAX_VALUE) {
			Iterator<?> it = session.createQuery("select count(*) from " + TblBrand.class.getSimpleName()).iterate();
			int total = ((Long) it.next()).intValue();
			// An update adds no row, so no extra one is added here; the update is refused only
			// when the table already holds more brands than allowed, for example 11 rows against a
			// limit of 10.
			if (total > maxEntitlement) {
				StringBuilder message = new StringBuilder();
				message.append(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementAllowsToHave"));
				message.append(maxEntitlement);
				message.append(" ");
				message.append(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "brands"));
				throw new ValidationException(message.toString());
			}
		}

		logger.exitMethod(methodName);
	}

	@Override
	public void validateDelete(TblBrand tblBrand, TblBrand persistedTblBrand, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateDelete";
		logger.enterMethod(methodName, tblBrand, gazelleContext, session, transactionTag);

		TblBrand persistedBrand = (TblBrand) persistedTblBrand; 
		Set<TblBrandTblSupplier> tblBrandTblSuppliers = persistedBrand.getTblBrandTblSuppliers();
		if (!tblBrandTblSuppliers.isEmpty()) {
		}

		logger.exitMethod(methodName);
	}

	public void validateCommon(TblBrand tblBrand, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateCommon";
		logger.enterMethod(methodName, tblBrand, gazelleContext, session, transactionTag);

		// getName() is dereferenced directly, so a brand must carry a non-null name; an empty
		// string is rejected with the invalidBrandName message.
		if (tblBrand.getName().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidBrandName"));
		}

		logger.exitMethod(methodName);
	}

}
