/*
 * Validates customer records before create, update or delete. It covers gender codes, the reserved
 * walk-in customer email, limits on web updates and the tenant's cap on active customers. Create
 * and update read the entitled count from EntitlementManager for the context's tenant. Unless that
 * count is Integer.MAX_VALUE, treated as unlimited, they count active customers through the
 * Hibernate session. Delete looks only at the stored record and refuses the walk-in customer or
 * any customer with non-zero points or account.
 */
package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.NumberUtil;
import com.obtano.gazelle.shared.util.StringUtil;

import java.math.BigDecimal;

import org.hibernate.Session;

public class CustomerValidator implements CRUDValidator<TblCustomer> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(CustomerValidator.class);

	@Override
	public void validateCreate(TblCustomer entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// A null gender is allowed. Otherwise only M or F passes, in either case: "m" passes and
		// "X" is rejected.
		if (entity.getGender() != null && !(entity.getGender().equalsIgnoreCase("M") || entity.getGender().equalsIgnoreCase("F")))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidGender"));

		// The match is exact and case-sensitive, so only the literal reserved walk-in email is
		// refused for a new customer.
		if (entity.getEmail().equals("walkin@email.com")) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "emailAddressReservedForWalkIn"));
		}

		// Any email that contains a slash is rejected.
		if (entity.getEmail().contains("/")) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "emailAddressInvalid"));
		}

		// No currentEntity in create scenario
		int entitledCount = EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().getEntitledCustomerCount();
		// A new customer that is inactive skips the count, and no query runs when the entitlement
		// is unlimited.
		if (entity.isActive() && entitledCount != Integer.MAX_VALUE) {
			// The query counts active rows in the session, and the check below adds one back. With
			// an entitlement of 10, a count of 10 gives 9, and 9 + 1 = 10 is not greater than 10,
			// so it passes. A count of 11 fails, so in effect this rejects when the queried count
			// exceeds the entitlement.
			int currentCount = ((Long) session.createQuery("select count(*) from TblCustomer where active = true").iterate().next()).intValue() - 1;
			if (currentCount + 1 > entitledCount)
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementAllowsToHave") + entitledCount
						+ " " + GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "customers") + "<br />"
						+ StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"), gazelleContext));
		}

		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdate(TblCustomer entity, TblCustomer currentEntity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		if (entity.getGender() != null && !(entity.getGender().equalsIgnoreCase("M") || entity.getGender().equalsIgnoreCase("F")))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidGender"));

		// The walk-in record's email is frozen. Other records may not take the reserved email or
		// an email with a slash.
		if (currentEntity.getEmail().equals("walkin@email.com")) {
			if (!entity.getEmail().equals("walkin@email.com")) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notNotAllowedToModifyEmail"));
			}
		} else {
			if (entity.getEmail().equals("walkin@email.com")) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "emailAddressReservedForWalkIn"));
			}

			if (entity.getEmail().contains("/")) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "emailAddressInvalid"));
			}
		}

		// updates through the www api must not change points, account or email
		if (gazelleContext.isWWW()) {
			// Points and account are compared with NumberUtil.bigDecimalEquals against the stored
			// values. Email must match exactly.
			if (!NumberUtil.bigDecimalEquals(entity.getPoints(), currentEntity.getPoints()))
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "wwwNotAllowedToUpdatePoints"));
			if (!NumberUtil.bigDecimalEquals(entity.getAccount(), currentEntity.getAccount()))
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "wwwNotAllowedToUpdateAccount"));
			if (!entity.getEmail().equals(currentEntity.getEmail()))
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "wwwNotAllowedToUpdateEmail"));
		}

		int entitledCount = EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().getEntitledCustomerCount();

		// only check if it's not unlimited
		if (entitledCount != Integer.MAX_VALUE) {
			// The count is one less than the queried number, and one more if this update turns the
			// customer from inactive to active. With an entitlement of 10 and a count of 10, a
			// reactivation gives 9 + 1 = 10 and passes. With a count of 11 it gives 11 and fails.
			// A customer staying active with a count of 11 gives 10 and passes.
			int currentCount = ((Long) session.createQuery("select count(*) from TblCustomer where active = true").iterate().next()).intValue() - 1;
			if (!currentEntity.isActive() && entity.isActive()) {
				// active state changed from false to true
				currentCount++;
			}

			// An update that leaves the customer inactive never fails this check, whatever the
			// count.
			if (entity.isActive() && currentCount > entitledCount)
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "entitlementAllowsToHave") + entitledCount
						+ " " + GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "customers") + "<br />"
						+ StringUtil.getPartnerMessage(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "pleaseVisitWebsite"), gazelleContext));
		}

		logger.exitMethod(methodName);
	}

	@Override
	public void validateDelete(TblCustomer entity, TblCustomer currentEntity, GazelleContext gazelleContext, Session session, String transactionTag)
			throws GazelleException {
		final String methodName = "validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		// Delete rules use the stored record, not the incoming entity.
		if (currentEntity.getEmail().equals("walkin@email.com"))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToDeleteWalkIn"));

		// Points and account must both be zero before deletion; points are checked first.
		if (!NumberUtil.bigDecimalEquals(currentEntity.getPoints(), BigDecimal.ZERO))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "mustSetPointsOfCustomerTo"));

		if (!NumberUtil.bigDecimalEquals(currentEntity.getAccount(), BigDecimal.ZERO))
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "mustSetAccountOfCustomerTo"));

		logger.exitMethod(methodName);
	}

}
