package com.obtano.gazelle.server.crud.validator;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.validator.base.CRUDValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;

import java.util.Date;

import org.hibernate.Session;

/**
 * Validator for TblSale entity
 */
public class SaleValidator implements CRUDValidator<TblSale> {
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(SaleValidator.class);

	/**
	 * Checks run in order and the first failure throws: dates, void links, active staff and
	 * customer, settlement, then the monthly sale limit.
	 */
	@Override
	public void validateCreate(TblSale entity,
			GazelleContext gazelleContext, Session session, String transactionTag)
					throws GazelleException {
		String methodName = "validateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);

		// check to see sale date time <= collect date time
		Date saleDate = entity.getDateTime();
		Date collectionDate = entity.getCollectTime();
		// The dates are compared in the client's time. A sale dated after its collect time fails,
		// and an equal time passes.
		int compareResult = DateUtil.compareClientDate(saleDate, collectionDate,
				gazelleContext);
		if (compareResult > 0) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext,
							"collectDateShouldNotBeSet"));
		}

		// since a void sale can't be voided, let's make sure the sale provided
		// is not a void sale
		if (entity.getTblVoidsForSaleId() != null
				&& !entity.getTblVoidsForSaleId().isEmpty()) {
			// A new sale must have no void link on either side, so both sets are checked. A null
			// set and an empty set both pass.
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext,
							"notAllowedToCreateVoidSale"));
		}
		// also the new sale can't be a void sale
		if (entity.getTblVoidsForVoidSaleId() != null
				&& !entity.getTblVoidsForVoidSaleId().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext,
							"notAllowedToCreateVoidSale"));
		}

		// check to see staff is active
		if (!entity.getTblStaff().isActive()) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext, "staffNotActive")
					+ entity.getTblStaff().getUserName());
		}

		// check to see customer is active
		if (!entity.getTblCustomer().isActive()) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext, "customerNotActive")
					+ entity.getTblCustomer().getEmail());
		}

		// check to see if we have a settlement in business date
		CRUDHelper.validateSettlementExistence(entity, gazelleContext, session,
				transactionTag);

		// check to see entitlement is allowing us to have new sales?
		int entitledCount = EntitlementManager
				.getInstance(gazelleContext.getTenant())
				.getGazelleEntitlement().getEntitledMonthlySaleCount();

		// we have limits?
		if (entitledCount != Integer.MAX_VALUE) {
			// get current monthly sale count
			Date clientDate = DateUtil.convertFromServerTime(new Date(),
					gazelleContext);

			// This is only reached when the entitlement is not Integer.MAX_VALUE, which means no
			// limit. The count covers the calendar month of the client's current date, not the
			// month of the sale's own date. Date.getMonth() is zero-based, so a value of 0 becomes
			// month 1. Date.getYear() counts years from 1900, so 1900 is added back.
			int currentCount = ((Long) session
					.createQuery(
							"select count(*) from TblSale sale where month(sale.dateTime) = "
									+ (clientDate.getMonth() + 1)
									+ " and year(sale.dateTime) = "
									+ (clientDate.getYear() + 1900)).iterate()
									.next()).intValue();

			// new count
			if ((currentCount + 1) > entitledCount) {
				// The +1 counts the sale being created. With a limit of 100 and 100 sales already
				// this month, 101 > 100 fails.
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"entitlementAllowsToHave") + entitledCount + " "
						+ GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"monthlySales"));
			}
		}

		logger.exitMethod(methodName);
	}

	/**
	 * This repeats the create checks on the incoming sale. It adds rules that compare against the
	 * stored sale: void state, customer and receipt number must not change, and both business
	 * dates must pass the settlement check.
	 */
	@Override
	public void validateUpdate(TblSale entity, TblSale currentEntity,
			GazelleContext gazelleContext, Session session, String transactionTag)
					throws GazelleException {
		String methodName = "validateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);

		// check to see sale date time <= collect date time
		Date saleDate = entity.getDateTime();
		Date collectionDate = entity.getCollectTime();
		int compareResult = DateUtil.compareClientDate(saleDate, collectionDate,
				gazelleContext);
		if (compareResult > 0) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext,
							"collectDateShouldNotBeSet"));
		}

		// check to see staff is active
		if (!entity.getTblStaff().isActive()) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext, "staffNotActive")
					+ entity.getTblStaff().getUserName());
		}

		// check to see customer is active
		if (!entity.getTblCustomer().isActive()) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext, "customerNotActive")
					+ entity.getTblCustomer().getEmail());
		}

		// check to see if we have a settlement in business date
		CRUDHelper.validateSettlementExistence(entity, gazelleContext, session,
				transactionTag);

		// check to see the business date of previous date is same or not, and
		// if not,
		// validate settlement existence on the previous one
		Date currentSaleDate = currentEntity.getDateTime();
		// When the sale moves to another day, the stored date must also pass the settlement check.
		// Otherwise a sale could be moved out of a day that fails that check.
		if (DateUtil.compareDate(currentSaleDate, saleDate) != 0) {
			CRUDHelper.validateSettlementExistence(entity, gazelleContext,
					session, transactionTag, currentSaleDate);
		}

		// make sure we are not updating a void sale, since void sales has been
		// voided
		TblSale existingSale = currentEntity;
		// Void state is read from the stored sale, not the incoming one. The caller cannot clear
		// the void links to get past this check.
		if (existingSale.getTblVoidsForSaleId() != null
				&& !existingSale.getTblVoidsForSaleId().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext, "saleVoidSale"));
		}
		// also we shouldn't update sales that are voided
		if (existingSale.getTblVoidsForVoidSaleId() != null
				&& !existingSale.getTblVoidsForVoidSaleId().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext, "saleVoidSale"));
		}

		// Customer and receipt number are fixed once the sale exists. The date may change, subject
		// to the settlement checks above.
		if (!existingSale.getTblCustomer().equals(
				entity.getTblCustomer())) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext,
							"updatingCustomerNotAllowed")
							+ existingSale.getTblCustomer().getFirstName()
							+ ", "
							+ entity.getTblCustomer().getFirstName());
		}

		if (!existingSale.getDateTime().equals(
				entity.getDateTime())) {
			// changing date time is allowed
		}

		if (!existingSale.getReceiptNo().equals(
				entity.getReceiptNo())) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext,
							"updatingReceiptNoNotAllowed"));
		}

		// check to see entitlement is allowing us to have these sales?
		int entitledCount = EntitlementManager
				.getInstance(gazelleContext.getTenant())
				.getGazelleEntitlement().getEntitledMonthlySaleCount();

		// we have limits?
		if (entitledCount != Integer.MAX_VALUE) {
			// get current monthly sale count
			Date clientDate = DateUtil.convertFromServerTime(new Date(),
					gazelleContext);

			// The sale being updated is already in the count, so there is no +1. An update fails
			// only when the month is already over the limit, for example 101 sales against a limit
			// of 100.
			int currentCount = ((Long) session
					.createQuery(
							"select count(*) from TblSale sale where month(sale.dateTime) = "
									+ (clientDate.getMonth() + 1)
									+ " and year(sale.dateTime) = "
									+ (clientDate.getYear() + 1900)).iterate()
									.next()).intValue();

			// new count
			if ((currentCount) > entitledCount) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"entitlementAllowsToHave") + entitledCount + " "
						+ GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"monthlySales"));
			}
		}

		logger.exitMethod(methodName);
	}

	/**
	 * The settlement check runs before the collection and void checks. A sale that has collections
	 * or any void link cannot be deleted.
	 */
	@Override
	public void validateDelete(TblSale entity, TblSale currentEntity,
			GazelleContext gazelleContext, Session session, String transactionTag)
					throws GazelleException {
		String methodName = "validateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);

		// check to see if we have a settlement in business date
		CRUDHelper.validateSettlementExistence(entity, gazelleContext, session,
				transactionTag);

		// make sure we don't have collection for this sale
		if (!currentEntity.getTblCollections().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext, "collectionForSale"));
		}

		// make sure we are not deleting a void sale, since void sales has been
		// voided
		TblSale existingSale = currentEntity;
		if (existingSale.getTblVoidsForSaleId() != null
				&& !existingSale.getTblVoidsForSaleId().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext, "saleVoidSale"));
		}
		// also we shouldn't delete sales that are voided
		if (existingSale.getTblVoidsForVoidSaleId() != null
				&& !existingSale.getTblVoidsForVoidSaleId().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance()
					.getCRUDValidatorMessage(gazelleContext, "saleVoidSale"));
		}
		logger.exitMethod(methodName);
	}

}
