/*
 * Checks that a payment's amount plus its discount equals the sum of the payment items sent in the
 * same request. Create and update both pass the first payment entity and the additional actions to
 * validateCommon. That method reads the Create and Update actions whose first entity is a
 * TblPaymentItem, requires each item to reference this payment, and allows one item per purchase.
 * It adds up the item amounts, compares the total with amount plus discount, and throws
 * ValidationException on a mismatch; delete and read only log.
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
import com.obtano.gazelle.shared.entity.TblPayment;
import com.obtano.gazelle.shared.entity.TblPaymentItem;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.hibernate.Session;

public class PaymentActionValidator implements CRUDActionValidator<TblPayment> {
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(PaymentActionValidator.class);
	
	@Override
	public void validateCreateAction(Create<TblPayment> create, GazelleContext gazelleContext, Session session, String transactionTag, boolean main)
			throws GazelleException {
		String methodName = "validateCreateAction";
		logger.enterMethod(methodName, create, gazelleContext, session, transactionTag);

		ArrayList<Action<?>> actions = create.getAdditionalActions();
		// Only the first payment of the create is validated, so the action must carry at least one
		// entity.
		validateCommon(create.getEntities().get(0), actions, gazelleContext, session, transactionTag);
		
		logger.exitMethod(methodName);
	}

	@Override
	public void validateUpdateAction(Update<TblPayment> update, GazelleContext gazelleContext, Session session, String transactionTag, boolean main)
			throws GazelleException {
		String methodName = "validateUpdateAction";
		logger.enterMethod(methodName, update, gazelleContext, session, transactionTag);

		ArrayList<Action<?>> actions = update.getAdditionalActions();
		// Update uses the same rules as create. Only the payment items present in this request's
		// additional actions are summed.
		validateCommon(update.getEntities().get(0), actions, gazelleContext, session, transactionTag);
		
		logger.exitMethod(methodName);
	}

	@Override
	public void validateDeleteAction(Delete<TblPayment> delete, GazelleContext gazelleContext, Session session, String transactionTag, boolean main)
			throws GazelleException {
		String methodName = "validateDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName);
	}

	protected void validateCommon(TblPayment tblPayment, ArrayList<Action<?>> actions, 
    		GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		String methodName = "validateCommon";
		logger.enterMethod(methodName, tblPayment, actions, gazelleContext, session);
		
		// Running total of the item amounts. It starts at zero, so a request with no payment items
		// is compared against zero.
		BigDecimal amount = BigDecimal.ZERO;
		// Purchases already covered by an item. One list serves both created and updated items, so
		// a purchase that shows up in both kinds of action is rejected as well.
		ArrayList<TblPurchase> tblPurchases = new ArrayList<TblPurchase>();
    	for (Action<?> tempAction: actions) {
    		if (tempAction instanceof Create<?>) {
            	if (((Create<?>)tempAction).getEntities().size() > 0) {
            		if (((Create<?>)tempAction).getEntities().get(0) instanceof TblPaymentItem) {
            			@SuppressWarnings("unchecked")
            			ArrayList<TblPaymentItem> paymentItems = (ArrayList<TblPaymentItem>)((Create<?>)tempAction).getEntities();
            			for (TblPaymentItem paymentItem : paymentItems) {
            				// Each item must point at the payment being validated; an item for
            				// another payment rejects the whole action.
            				if (!paymentItem.getTblPayment().equals(tblPayment)) {
            					throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidChildAction"));
            				}
            				// Example: two items for the same purchase pass on the first and fail
            				// on the second. The purchase's invoice number is appended to the
            				// message.
            				if (tblPurchases.contains(paymentItem.getTblPurchase())) {
                				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "paymentItemsForOnePurchaseShould")+paymentItem.getTblPurchase().getInvoiceNo());
                			} else {
                				tblPurchases.add(paymentItem.getTblPurchase());
                			}
            				// Each addition rounds with NumberUtil's MathContext, so the total
            				// follows the same precision as the payment side.
            				amount = amount.add(paymentItem.getAmount(), NumberUtil.getMathContext());
            			}
            		}
            	}    			
    		}
    		// Updated items are checked and summed exactly like created ones. Stored items of this
    		// payment that the request leaves unchanged add nothing to the total.
    		if (tempAction instanceof Update<?>) {
            	if (((Update<?>)tempAction).getEntities().size() > 0) {
            		if (((Update<?>)tempAction).getEntities().get(0) instanceof TblPaymentItem) {
            			@SuppressWarnings("unchecked")
            			ArrayList<TblPaymentItem> paymentItems = (ArrayList<TblPaymentItem>)((Update<?>)tempAction).getEntities();
            			for (TblPaymentItem paymentItem : paymentItems) {
            				if (!paymentItem.getTblPayment().equals(tblPayment)) {
            					throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidChildAction"));
            				}
            				if (tblPurchases.contains(paymentItem.getTblPurchase())) {
                				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "paymentItemsForOnePurchaseShould")+paymentItem.getTblPurchase().getInvoiceNo());
                			} else {
                				tblPurchases.add(paymentItem.getTblPurchase());
                			}
            				amount = amount.add(paymentItem.getAmount(), NumberUtil.getMathContext());
            			}
            		}
            	}    			
    		}
		}
    	
    	// The discount counts toward what the payment settles. Example: amount 95 and discount 5
    	// give 100, which items of 60 and 40 match but items of 60 and 30 do not.
    	BigDecimal totalAmount = tblPayment.getAmount().add(tblPayment.getDiscount(), NumberUtil.getMathContext());
    	logger.debug(methodName, "("+gazelleContext.getUserName()+"-"+transactionTag+") "+"paymentAmount add discount : "+totalAmount+", purchaseAmount : "+amount);
    	// Compared through NumberUtil.bigDecimalEquals instead of BigDecimal.equals, which would
    	// also compare the scale of the two values.
    	if (!NumberUtil.bigDecimalEquals(totalAmount, amount)) {
    		throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "paymentAmountDoesNotMatchTotal"));
    	}
    	
		logger.exitMethod(methodName);
	}

	@Override
	public void validateReadAction(Read<TblPayment> read, GazelleContext gazelleContext, Session session, String transactionTag, boolean main)
			throws GazelleException {
		String methodName = "validateDeleteAction";
		logger.enterMethod(methodName, read, gazelleContext, session, transactionTag);
		
		logger.exitMethod(methodName);
	}
}
