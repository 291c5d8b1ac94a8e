/*
 * Checks a transfer being created or updated against the transfer item rows sent with it in the
 * same request. Create and update pass the action's first entity and its additional actions to
 * validateCommon. validateCommon sums cost, sell and tax over the item lists of those additional
 * actions and compares the sums with the totals stored on the transfer. It throws
 * ValidationException on the first mismatch. Read and delete only log entry and exit.
 */
package com.obtano.gazelle.server.crud.validator.action;

import com.obtano.gazelle.server.crud.validator.action.base.CRUDActionValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.entity.TblTransfer;
import com.obtano.gazelle.shared.entity.TblTransferItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.hibernate.Session;

public class TransferActionValidator implements CRUDActionValidator<TblTransfer> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(TransferActionValidator.class);

	@Override
	public void validateCreateAction(Create<TblTransfer> crudAction, GazelleContext gazelleContext, Session session, String transactionTag, boolean ignoreValidation) throws GazelleException {
		String methodName = "validateCreateAction";
		logger.enterMethod(methodName, crudAction, gazelleContext, session, transactionTag);

		// Only the first entity is validated; any further transfers in the same action are not
		// looked at.
		TblTransfer transfer = crudAction.getEntities().get(0);
		validateCommon(transfer, crudAction.getAdditionalActions(), gazelleContext, session, transactionTag);

		logger.exitMethod(methodName);
	}

	@Override
	public void validateReadAction(Read<TblTransfer> crudAction, GazelleContext gazelleContext, Session session, String transactionTag, boolean ignoreValidation) throws GazelleException {
		String methodName = "validateReadAction";
		logger.enterMethod(methodName, crudAction, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdateAction(Update<TblTransfer> crudAction, GazelleContext gazelleContext, Session session, String transactionTag, boolean ignoreValidation) throws GazelleException {
		String methodName = "validateUpdateAction";
		logger.enterMethod(methodName, crudAction, gazelleContext, session, transactionTag);

		// Same rules as on create: only the first transfer in the action is checked.
		TblTransfer purchase = crudAction.getEntities().get(0);
		validateCommon(purchase, crudAction.getAdditionalActions(), gazelleContext, session, transactionTag);

		logger.exitMethod(methodName);
	}

	@Override
	public void validateDeleteAction(Delete<TblTransfer> crudAction, GazelleContext gazelleContext, Session session, String transactionTag, boolean ignoreValidation) throws GazelleException {
		String methodName = "validateDeleteAction";
		logger.enterMethod(methodName, crudAction, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName);
	}

	/**
	 * Sums item totals from the additional actions and compares them with the transfer's own
	 * totals. Example: one item with quantity 2, unit cost 10, unit sell 15 and unit tax 1.5 gives
	 * cost 20, sell 30 and tax 3. With shipping 5 and rounding error 0, the transfer must carry
	 * tax 3, cost amount 28 and amount 38, because both stored amounts include the tax.
	 */
	public void validateCommon(TblTransfer transfer, ArrayList<Action<?>> additionalActions, GazelleContext gazelleContext, Session sesssion, String transactionTag) throws GazelleException {
		String methodName = "validateCommon";
		logger.enterMethod(methodName, additionalActions, gazelleContext, sesssion, transactionTag);

		// The checks run only when the request carries additional actions or the transfer has no
		// item rows, so a transfer with items and no additional actions passes without any
		// comparison. With neither, all sums stay zero, so the transfer's tax must be zero and
		// both amounts must equal shipping plus rounding error.
		if (!additionalActions.isEmpty() || transfer.getTblTransferItems().isEmpty()) {

			// Every multiply and add is rounded with NumberUtil's MathContext, so the totals
			// depend on that context's precision.
			BigDecimal costAmount = BigDecimal.ZERO;
			BigDecimal sellAmount = BigDecimal.ZERO;
			BigDecimal taxAmount = BigDecimal.ZERO;

			for (Action action : additionalActions) {
				// Only the first entity's class is checked; the whole list is then iterated as
				// transfer items. Actions of other kinds, such as deletes, add nothing to the
				// totals.
				if ((action instanceof Create) && ((Create) action).getEntities().size() > 0 && ((Create) action).getEntities().get(0) instanceof TblTransferItem) {
					for (TblTransferItem item : ((ArrayList<TblTransferItem>) ((Create) action).getEntities())) {
						// Each item must point to this transfer; an item that belongs elsewhere
						// rejects the whole request before any total is compared.
						if (!item.getTblTransfer().equals(transfer)) {
							throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidChildAction"));
						}
						costAmount = costAmount.add(item.getUnitCost().multiply(new BigDecimal(item.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());
						sellAmount = sellAmount.add(item.getUnitSell().multiply(new BigDecimal(item.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());
						taxAmount = taxAmount.add(item.getUnitTax().multiply(new BigDecimal(item.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());
					}
				}

				// Updated items count the same as created ones; items already stored but not
				// resent in this request are not counted.
				if ((action instanceof Update) && ((Update) action).getEntities().size() > 0 && ((Update) action).getEntities().get(0) instanceof TblTransferItem) {
					for (TblTransferItem item : ((ArrayList<TblTransferItem>) ((Update) action).getEntities())) {
						if (!item.getTblTransfer().equals(transfer)) {
							throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidChildAction"));
						}
						costAmount = costAmount.add(item.getUnitCost().multiply(new BigDecimal(item.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());
						sellAmount = sellAmount.add(item.getUnitSell().multiply(new BigDecimal(item.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());
						taxAmount = taxAmount.add(item.getUnitTax().multiply(new BigDecimal(item.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());
					}
				}
			}

			// Valider le montant de taxe reçu
			if (!NumberUtil.bigDecimalEquals(taxAmount, transfer.getTax())) {
				// The message gets the computed tax and then the transfer's tax appended.
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "taxAmountInvalid") + taxAmount.toString() + ", " + transfer.getTax().toString());
			}

			// Shipping and rounding error are added to both item totals, so the stored amounts
			// must include them.
			costAmount = costAmount.add(transfer.getShippingHandling(), NumberUtil.getMathContext());
			costAmount = costAmount.add(transfer.getRoundingError(), NumberUtil.getMathContext());

			sellAmount = sellAmount.add(transfer.getShippingHandling(), NumberUtil.getMathContext());
			sellAmount = sellAmount.add(transfer.getRoundingError(), NumberUtil.getMathContext());

			// Both stored amounts are treated as tax-inclusive: the summed item tax is subtracted
			// before comparing.
			BigDecimal amountWithoutTax = transfer.getAmount().subtract(taxAmount, NumberUtil.getMathContext());
			BigDecimal costAmountWithoutTax = transfer.getCostAmount().subtract(taxAmount, NumberUtil.getMathContext());

			logger.debug(methodName, "(" + gazelleContext.getUserName() + "-" + transactionTag + ") " + "costAmount : " + costAmount + ", sellAmount : " + sellAmount + ", amountWithoutTax : " + amountWithoutTax + ", costAmountWithoutTax : " + costAmountWithoutTax);

			// Valider que les montants reçus en entré correspondent bien aux
			// montant des lignes de transfert.
			if (!NumberUtil.bigDecimalEquals(costAmount, costAmountWithoutTax)) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invoiceCostAmountMustBeEqual"));
			}

			if (!NumberUtil.bigDecimalEquals(sellAmount, amountWithoutTax)) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invoiceBuyAmountMustBeEqual"));
			}
		}

		logger.exitMethod(methodName);
	}

}
