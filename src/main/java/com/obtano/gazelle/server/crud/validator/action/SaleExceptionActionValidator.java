/*
 * Validates a sale exception together with the other actions submitted alongside it. The create
 * and update entry points pass the first entity and its additional actions to one shared routine,
 * which does work only when the call is the main one. That routine finds exactly one result sale
 * exception among the additional creates and updates, reloads the sale to reject voided sales, and
 * totals the selling value of the original and the exchanged sale items. It then checks the
 * requested quantity and asks the access manager for permission when the two totals differ. Read
 * and delete actions only log entry and exit.
 */
package com.obtano.gazelle.server.crud.validator.action;

import com.obtano.gazelle.server.crud.validator.action.base.CRUDActionValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.AccessManager;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleException;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.ItemUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.hibernate.Session;

/**
 * Keeps no instance fields; its only field is the static logger shared by all calls.
 */
public class SaleExceptionActionValidator implements
		CRUDActionValidator<TblSaleException> {

	/**
	 * Every method reports entry and exit through it, and validateCommon also logs the two
	 * computed totals at debug level.
	 */
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(SaleExceptionActionValidator.class);

	/*
	 * Checks a sale exception against its single result exception and the
	 * sale items in the additional actions; a value difference between the
	 * original and the exchanged items requires extra access rights.
	 */
	public void validateCommon(TblSaleException tblSaleException,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main,
			ArrayList<Action<?>> additionalActions) throws ValidationException {
		String methodName = "validateCommon";
		logger.enterMethod(methodName, tblSaleException, gazelleContext,
				session);
		// When main is false nothing is checked and the method only logs its exit.
		if (main) {
			// Tolerance for the value difference; at zero, any difference at all triggers the
			// access request below.
			BigDecimal variance = BigDecimal.ZERO;
			TblSaleException resultTblSaleException = null;
			BigDecimal initialValue = BigDecimal.ZERO, exceptionValue = BigDecimal.ZERO;
			// Only creates and updates whose first entity is a TblSaleException count here; the
			// type of the whole list is judged by that first element alone.
			for (Action action : additionalActions) {
				if (action instanceof Create
						&& ((Create) action).getEntities().size() > 0
						&& ((Create) action).getEntities().get(0) instanceof TblSaleException) {
					for (TblSaleException saleException : (ArrayList<TblSaleException>) (((Create) action)
							.getEntities())) {
						// A second result exception, whether in the same action or in a later one,
						// ends validation at once, so at most one is accepted.
						if (resultTblSaleException != null) {
							throw new ValidationException(GazelleMessages
									.getInstance()
									.getCRUDValidatorMessage(gazelleContext,
											"moreThanOneSaleExceptionResult"));
						}
						resultTblSaleException = (TblSaleException) (((Create) action)
								.getEntities().get(0));
					}
				}
				if (action instanceof Update
						&& ((Update) action).getEntities().size() > 0
						&& ((Update) action).getEntities().get(0) instanceof TblSaleException) {
					for (TblSaleException saleException : (ArrayList<TblSaleException>) (((Update) action)
							.getEntities())) {
						if (resultTblSaleException != null) {
							throw new ValidationException(GazelleMessages
									.getInstance()
									.getCRUDValidatorMessage(gazelleContext,
											"moreThanOneSaleExceptionResult"));
						}
						resultTblSaleException = (TblSaleException) (((Update) action)
								.getEntities().get(0));
					}
				}
			}
			// An empty list of additional actions, or one with no sale exception, fails here.
			if (resultTblSaleException == null) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"noSaleExceptionResult"));
			}
			// The result must belong to the same sale as the exception being validated, compared
			// with the entities' equals.
			if (!resultTblSaleException.getTblSale().equals(
					tblSaleException.getTblSale())) {
				throw new ValidationException(
						GazelleMessages
								.getInstance()
								.getCRUDValidatorMessage(gazelleContext,
										"saleExceptionForDifferentSale"));
			}
			// The result exception carries no quantity of its own, while the exception being
			// validated must carry one in the range checked further down.
			if (resultTblSaleException.getQuantity() != null) {
				throw new ValidationException(
						GazelleMessages
								.getInstance()
								.getCRUDValidatorMessage(gazelleContext,
										"saleExceptionResultMustHaveNull"));
			}
			// Removes the passed-in sale from the session cache, so the load by id that follows
			// does not return that same object for the void checks.
			session.evict(tblSaleException.getTblSale());
			TblSale tblSale = (TblSale) session.load(TblSale.class,
					tblSaleException.getTblSale().getSaleId());
			// A sale on either side of a void, as the voided sale or as the voiding one, is
			// rejected with the same message.
			if (tblSale.getTblVoidsForVoidSaleId() != null
					&& !tblSale.getTblVoidsForVoidSaleId().isEmpty()) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext, "voidSale"));
			}
			if (tblSale.getTblVoidsForSaleId() != null
					&& !tblSale.getTblVoidsForSaleId().isEmpty()) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext, "voidSale"));
			}
			// Sum of the original items' quantities, the upper bound for the exception quantity;
			// original items of 2 and 3 units give 5.
			int originalSaleItemQuantity = 0;
			// Sale items are sorted by the exception they point to: those of the exception being
			// validated are the original items, those of the result are the exchanged ones, and an
			// item pointing to any other exception fails validation.
			for (Action action : additionalActions) {
				if (action instanceof Create
						&& ((Create) action).getEntities().size() > 0
						&& ((Create) action).getEntities().get(0) instanceof TblSaleItem) {
					for (TblSaleItem saleItem : (ArrayList<TblSaleItem>) (((Create) action)
							.getEntities())) {
						if (saleItem.getTblSaleException().equals(
								tblSaleException)) {
							// Original items must be fully collected; any pending collection
							// quantity other than zero rejects the whole request.
							if (saleItem.getPendingCollectionQuantity() != 0) {
								throw new ValidationException(
										GazelleMessages
												.getInstance()
												.getCRUDValidatorMessage(
														gazelleContext,
														"saleExceptionOnlyForCollectedItems"));
							}
							originalSaleItemQuantity += saleItem.getQuantity();
							TblBranch tblBranch = (TblBranch) session.load(
									TblBranch.class, saleItem.getTblSale()
											.getTblBranch().getBranchId());
							// Adds the selling price at the branch of the item's sale times the
							// quantity, both operations using the shared math context; 2 units at
							// 10.00 add 20.00.
							initialValue = initialValue.add(ItemUtil
									.getSellingPrice(saleItem.getTblItem(),
											tblBranch, gazelleContext).multiply(
											new BigDecimal(saleItem
													.getQuantity()),
											NumberUtil.getMathContext()),
									NumberUtil.getMathContext());
						} else if (saleItem.getTblSaleException().equals(
								resultTblSaleException)) {
							TblBranch tblBranch = (TblBranch) session.load(
									TblBranch.class, saleItem.getTblSale()
											.getTblBranch().getBranchId());
							// Exchanged items are summed the same way but do not count toward the
							// quantity bound.
							exceptionValue = exceptionValue.add(ItemUtil
									.getSellingPrice(saleItem.getTblItem(),
											tblBranch, gazelleContext).multiply(
											new BigDecimal(saleItem
													.getQuantity()),
											NumberUtil.getMathContext()),
									NumberUtil.getMathContext());
						} else {
							throw new ValidationException(GazelleMessages
									.getInstance()
									.getCRUDValidatorMessage(gazelleContext,
											"invalidSaleExceptionItems"));
						}
					}
				}
				// Updated sale items follow the same rules as created ones and add to the same
				// totals.
				if (action instanceof Update
						&& ((Update) action).getEntities().size() > 0
						&& ((Update) action).getEntities().get(0) instanceof TblSaleItem) {
					for (TblSaleItem saleItem : (ArrayList<TblSaleItem>) (((Update) action)
							.getEntities())) {
						if (saleItem.getTblSaleException().equals(
								tblSaleException)) {
							if (saleItem.getPendingCollectionQuantity() != 0) {
								throw new ValidationException(
										GazelleMessages
												.getInstance()
												.getCRUDValidatorMessage(
														gazelleContext,
														"saleExceptionOnlyForCollectedItems"));
							}
							originalSaleItemQuantity += saleItem.getQuantity();
							TblBranch tblBranch = (TblBranch) session.load(
									TblBranch.class, saleItem.getTblSale()
											.getTblBranch().getBranchId());
							initialValue = initialValue.add(ItemUtil
									.getSellingPrice(saleItem.getTblItem(),
											tblBranch, gazelleContext).multiply(
											new BigDecimal(saleItem
													.getQuantity()),
											NumberUtil.getMathContext()),
									NumberUtil.getMathContext());
						} else if (saleItem.getTblSaleException().equals(
								resultTblSaleException)) {
							TblBranch tblBranch = (TblBranch) session.load(
									TblBranch.class, saleItem.getTblSale()
											.getTblBranch().getBranchId());
							exceptionValue = exceptionValue.add(ItemUtil
									.getSellingPrice(saleItem.getTblItem(),
											tblBranch, gazelleContext).multiply(
											new BigDecimal(saleItem
													.getQuantity()),
											NumberUtil.getMathContext()),
									NumberUtil.getMathContext());
						} else {
							throw new ValidationException(GazelleMessages
									.getInstance()
									.getCRUDValidatorMessage(gazelleContext,
											"invalidSaleExceptionItems"));
						}
					}
				}
			}
			logger.debug(methodName,
					("initialValue : " + initialValue + ", exceptionValue : "
							+ exceptionValue));
			// Runs only after all items are summed; a null, zero or negative quantity, or one
			// above the original total, is rejected, so with 5 original units a quantity of 6
			// fails.
			if (tblSaleException.getQuantity() == null
					|| tblSaleException.getQuantity() < 1
					|| tblSaleException.getQuantity() > originalSaleItemQuantity) {
				throw new ValidationException(GazelleMessages.getInstance()
						.getCRUDValidatorMessage(gazelleContext,
								"invalidSaleExceptionQuantity"));
			}
			// Compares the absolute difference of the two totals with the tolerance: originals
			// worth 20.00 and exchanged items worth 25.00 differ by 5.00, which is above zero, so
			// access is requested; 20.00 against 20.00 needs no request.
			if (NumberUtil.bigDecimalCompareTo(initialValue.subtract(
					exceptionValue, NumberUtil.getMathContext()).abs(),
					variance) > 0) {
				// Any exception from the access request, of whatever type, becomes a validation
				// failure whose message ends with both totals, separated by a comma.
				try {
					AccessManager.getInstance(gazelleContext.getTenant())
							.requestAccess(gazelleContext, 9, "*", null);
				} catch (Exception e) {
					throw new ValidationException(
							GazelleMessages
									.getInstance()
									.getCRUDValidatorMessage(gazelleContext,
											"originalSaleItemsValueDiffersWith")
									+ initialValue + ", " + exceptionValue);
				}
			}
		}
		logger.exitMethod(methodName);
	}

	@Override
	public void validateCreateAction(Create<TblSaleException> create,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main) throws GazelleException {
		String methodName = "validateCreateAction";
		logger.enterMethod(methodName, create, gazelleContext, session,
				transactionTag);
		// Only the first entity of the create is validated; further entities in the same action
		// are not checked here.
		validateCommon(create.getEntities().get(0), gazelleContext, session,
				transactionTag, main, create.getAdditionalActions());
		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdateAction(Update<TblSaleException> update,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main) throws GazelleException {
		String methodName = "validateUpdateAction";
		logger.enterMethod(methodName, update, gazelleContext, session,
				transactionTag);
		// Updates take the same path as creates, so an exception and its result can be changed
		// only with a consistent set of sale items attached.
		validateCommon(update.getEntities().get(0), gazelleContext, session,
				transactionTag, main, update.getAdditionalActions());
		logger.exitMethod(methodName);
	}

	@Override
	public void validateDeleteAction(Delete<TblSaleException> delete,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main) throws GazelleException {
		String methodName = "validateDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext, session,
				transactionTag);
		// Deleting a sale exception passes with no checks.
		logger.exitMethod(methodName);
	}

	@Override
	public void validateReadAction(Read<TblSaleException> read,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main) throws GazelleException {
		String methodName = "validateReadAction";
		logger.enterMethod(methodName, read, gazelleContext, session,
				transactionTag);
		// Reads are not restricted by this validator.
		logger.exitMethod(methodName);
	}
}
