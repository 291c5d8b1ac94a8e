/*
 * Checks that a purchase being created or updated agrees with the item create and update actions
 * sent with it. The create and update entry points take the first purchase of their action and
 * pass it, with the action's additional actions, to validateCommon. validateCommon sums cost and
 * tax over those items and compares the sums with the purchase's own tax and amount. A
 * ValidationException with a localized message stops the action on any mismatch. Delete and read
 * only log.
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
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblPurchaseItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.hibernate.Session;

public class PurchaseActionValidator implements CRUDActionValidator<TblPurchase> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(PurchaseActionValidator.class);
	
	public void validateCreateAction(Create<TblPurchase> createPurchase, GazelleContext gazelleContext,
			Session session, String transactionId, boolean forceClient) throws GazelleException {

		String METHOD_NAME = "validateCreateAction";
		logger.enterMethod(METHOD_NAME, createPurchase, gazelleContext, session, transactionId);
		
		// Only the first purchase in the action is validated, and an empty entity list makes
		// get(0) throw IndexOutOfBoundsException.
		TblPurchase tblPurchase = createPurchase.getEntities().get(0);
		validateCommon(tblPurchase, createPurchase.getAdditionalActions(), gazelleContext, session, transactionId);
		
		logger.exitMethod(METHOD_NAME);
	}

	public void validateUpdateAction(Update<TblPurchase> updatePurchase, GazelleContext gazelleContext,
			Session session, String transactionId, boolean forceClient) throws GazelleException {

		String METHOD_NAME = "validateUpdateAction";
		logger.enterMethod(METHOD_NAME, updatePurchase, gazelleContext, session, transactionId);
		
		TblPurchase tblPurchase = updatePurchase.getEntities().get(0);
		// Updates are reconciled the same way as creates, against the item actions that travel
		// with the update.
		validateCommon(tblPurchase, updatePurchase.getAdditionalActions(), gazelleContext, session, transactionId);

		logger.exitMethod(METHOD_NAME);
	}

	public void validateDeleteAction(Delete<TblPurchase> deletePurchase, GazelleContext gazelleContext,
			Session session, String transactionId, boolean forceClient) throws GazelleException {

		String METHOD_NAME = "validateDeleteAction";
		logger.enterMethod(METHOD_NAME, deletePurchase, gazelleContext, session, transactionId);
		
		// A purchase delete is not checked here, so any delete passes.
		logger.exitMethod(METHOD_NAME);
	}

	/**
	 * Rebuilds the purchase totals from the item actions and throws ValidationException on the
	 * first rule broken. The rules are that each item must belong to this purchase, that the
	 * summed tax must equal the header tax, and that the items plus shipping and rounding error
	 * must equal the amount net of tax.
	 */
	public void validateCommon(TblPurchase tblPurchase, ArrayList<Action<?>> additionalActions, GazelleContext gazelleContext, Session session, String transactionId) throws GazelleException {
		String METHOD_NAME = "validateCommon";
		logger.enterMethod(METHOD_NAME, tblPurchase, additionalActions, gazelleContext, session, transactionId);
		
		// A header-only change with existing items is accepted unchecked. If there are no actions
		// and no items, the sums stay zero, so tax must be zero and shipping plus rounding error
		// must equal the amount.
		if(additionalActions.isEmpty() && !tblPurchase.getTblPurchaseItems().isEmpty()) {
			return;
		}

		BigDecimal purchaseAmount = BigDecimal.ZERO;

		BigDecimal paymentAmount = tblPurchase.getAmount();
		BigDecimal taxAmount = BigDecimal.ZERO;
		
		// Only the first entity's type is tested before the whole list is cast, and actions for
		// any other entity type add nothing to the sums.
		for(Action action: additionalActions) {
			if(action instanceof Create && ((Create)action).getEntities().size()>0 && ((Create)action).getEntities().get(0) instanceof TblPurchaseItem) {
				for(TblPurchaseItem tblPurchaseItem: ((ArrayList<TblPurchaseItem>) ((Create)action).getEntities())) {
					// The item's parent is compared with equals, so an item belonging to another
					// purchase fails as invalidChildAction.
					if(!tblPurchaseItem.getTblPurchase().equals(tblPurchase)) {
						throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidChildAction"));
					}
					// Both the product and the running sum are rounded with NumberUtil's shared
					// MathContext, and the tax sum on the next step uses the same MathContext.
					purchaseAmount = purchaseAmount.add(tblPurchaseItem.getUnitCost().multiply(new BigDecimal(tblPurchaseItem.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());
					
					taxAmount =  taxAmount.add(tblPurchaseItem.getUnitTax().multiply(new BigDecimal(tblPurchaseItem.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());
				}
			}						
			
			if(action instanceof Update && ((Update)action).getEntities().size()>0 && ((Update)action).getEntities().get(0) instanceof TblPurchaseItem) {
				for(TblPurchaseItem tblPurchaseItem: ((ArrayList<TblPurchaseItem>) ((Update)action).getEntities())) {
					if(!tblPurchaseItem.getTblPurchase().equals(tblPurchase)) {
						throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidChildAction"));
					}
					purchaseAmount = purchaseAmount.add(tblPurchaseItem.getUnitCost().multiply(new BigDecimal(tblPurchaseItem.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());
					
					taxAmount =  taxAmount.add(tblPurchaseItem.getUnitTax().multiply(new BigDecimal(tblPurchaseItem.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());
				}
			}
		}
		
		// Tax is checked before the amount, and the message appends the computed tax and then the
		// header tax.
		if(!NumberUtil.bigDecimalEquals(taxAmount, tblPurchase.getTax())) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "taxAmountInvalid")+taxAmount.toString()+", "+tblPurchase.getTax().toString());
		}
		
		// Example: 3 units at 10.00 cost and 1.00 tax give purchaseAmount 30 and taxAmount 3.
		// Shipping of 5 and a rounding error of 0 raise this to 35.
		purchaseAmount = purchaseAmount.add(tblPurchase.getShippingHandling(), NumberUtil.getMathContext());
		purchaseAmount = purchaseAmount.add(tblPurchase.getRoundingError(), NumberUtil.getMathContext());
		
		// The header amount includes tax, so in the example an amount of 38 gives 35, which
		// matches the 35 from the items.
		BigDecimal purchaseAmountWithOutTax = paymentAmount.subtract(taxAmount, NumberUtil.getMathContext());
		
		logger.debug(METHOD_NAME, "("  + gazelleContext.getUserName() + "-" + transactionId + ") " + "purchaseAmount : " + purchaseAmount +", paymentAmount : " + paymentAmount + ", withoutTax : " + purchaseAmountWithOutTax);
		
		if(!NumberUtil.bigDecimalEquals(purchaseAmount, purchaseAmountWithOutTax)) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invoiceAmountMustBeEqualTo"));
		}
		
		logger.exitMethod(METHOD_NAME);
	}

	public void validateReadAction(Read<TblPurchase> readPurchase, GazelleContext gazelleContext,
			Session session, String transactionId, boolean forceClient) throws GazelleException {

		String METHOD_NAME = "validateReadAction";
		// Reads are not checked here, so any read passes.
		logger.enterMethod(METHOD_NAME, readPurchase, gazelleContext, session, transactionId);
		
		logger.exitMethod(METHOD_NAME);
		
	}

}
