/*
 * Checks that a sale being created or updated agrees with the payment and item actions sent with
 * it, and blocks changes to sales that have sale exceptions. validateCommon gathers payments, item
 * totals, item tax and whether every item is fully collected in one pass over the actions. It then
 * checks, in this order: the totals against the header, the rounding bound, the zero or negative
 * sale settings, overpayment, the minimum deposit and the collect date. Tenant settings from
 * SettingsManager and an AccessManager request can relax some of these rules. Each failure is a
 * ValidationException with a localized message.
 */
package com.obtano.gazelle.server.crud.validator.action;

import com.obtano.gazelle.server.crud.validator.action.base.CRUDActionValidator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.AccessManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblSalePayment;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.ValidationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.DateUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;

import org.hibernate.Session;

public class SaleActionValidator implements CRUDActionValidator<TblSale> {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(SaleActionValidator.class);
	
	public void validateCreateAction(Create<TblSale> createSale, GazelleContext gazelleContext,
			Session session, String transactionId, boolean forceClient) throws GazelleException {

		String METHOD_NAME = "validateCreateAction";
		logger.enterMethod(METHOD_NAME, createSale, gazelleContext, session, transactionId);
		
		// Only the first sale in the action is validated, and an empty entity list makes get(0)
		// throw.
		TblSale tblSale = createSale.getEntities().get(0);
		validateCommon(tblSale, createSale.getAdditionalActions(), gazelleContext, session, transactionId);
		
		logger.exitMethod(METHOD_NAME);
	}

	public void validateUpdateAction(Update<TblSale> updateSale, GazelleContext gazelleContext,
			Session session, String transactionId, boolean forceClient) throws GazelleException {

		String METHOD_NAME = "validateUpdateAction";
		logger.enterMethod(METHOD_NAME, updateSale, gazelleContext, session, transactionId);
		
		TblSale tblSale = updateSale.getEntities().get(0);
		// Updates are reconciled the same way as creates.
		validateCommon(tblSale, updateSale.getAdditionalActions(), gazelleContext, session, transactionId);

		logger.exitMethod(METHOD_NAME);
	}

	public void validateDeleteAction(Delete<TblSale> deleteSale, GazelleContext gazelleContext,
			Session session, String transactionId, boolean forceClient) throws GazelleException {

		String METHOD_NAME = "validateDeleteAction";
		logger.enterMethod(METHOD_NAME, deleteSale, gazelleContext, session, transactionId);
		
		// Only the first sale of the delete is inspected.
		TblSale tblSale = deleteSale.getEntities().get(0);
		
		// A null exceptions collection counts as none, so only a non-empty one blocks the delete.
		if(tblSale.getTblSaleExceptions()!=null && !tblSale.getTblSaleExceptions().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToDeleteSaleSale"));
		}
		
		logger.exitMethod(METHOD_NAME);
	}

	/**
	 * Recomputes the sale from its child actions and throws on the first rule broken. Nothing is
	 * returned and nothing is changed.
	 */
	public void validateCommon(TblSale tblSale, ArrayList<Action<?>> additionalActions, GazelleContext gazelleContext, Session session, String transactionId) throws GazelleException {
		String METHOD_NAME = "validateCommon";
		logger.enterMethod(METHOD_NAME, tblSale, additionalActions, gazelleContext, session, transactionId);
		
		// A header-only change with existing items returns before any check below, including the
		// sale-exception block.
		if(additionalActions.isEmpty() && !tblSale.getTblSaleItems().isEmpty()) {
			return;
		}
		
		// Once child actions are present, a sale that has sale exceptions cannot be edited.
		if(tblSale.getTblSaleExceptions()!=null && !tblSale.getTblSaleExceptions().isEmpty()) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "notAllowedToEditSaleSale"));
		}

		BigDecimal saleAmount = BigDecimal.ZERO;
		BigDecimal paymentAmount = BigDecimal.ZERO;
		BigDecimal taxAmount = BigDecimal.ZERO;

		// Stays true when there are no item actions, and is cleared by any item that still has a
		// pending collection quantity.
		boolean collectedAll = true;
		// Shared by the create and update payment loops, so the same payment method used in both
		// kinds of action is still caught. Matching uses the methods' equals.
		ArrayList<TblPaymentMethod> paymentForPaymentMethods = new ArrayList<TblPaymentMethod>();
		
		for(Action action: additionalActions) {
			
			if(action instanceof Create && ((Create)action).getEntities().size()>0 && ((Create)action).getEntities().get(0) instanceof TblSalePayment) {
				for(TblSalePayment tblSalePayment: ((ArrayList<TblSalePayment>) ((Create)action).getEntities())) {
					if(!tblSalePayment.getTblSale().equals(tblSale)) {
						throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidChildAction"));
					}

					// Example: a cash payment created and another cash payment updated in the same
					// request fail on the second one.
					if(paymentForPaymentMethods.contains(tblSalePayment.getTblPaymentMethod())) {
						throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "paymentForSamePaymentMethodShould"));
					}					
					paymentForPaymentMethods.add(tblSalePayment.getTblPaymentMethod());					
					
					// Payments are summed with plain add, with no MathContext, unlike the item
					// sums.
					paymentAmount = paymentAmount.add(tblSalePayment.getAmount());
				}
			}						

			if(action instanceof Update && ((Update)action).getEntities().size()>0 && ((Update)action).getEntities().get(0) instanceof TblSalePayment) {
				for(TblSalePayment tblSalePayment: ((ArrayList<TblSalePayment>) ((Update)action).getEntities())) {
					if(!tblSalePayment.getTblSale().equals(tblSale)) {
						throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidChildAction"));
					}

					if(paymentForPaymentMethods.contains(tblSalePayment.getTblPaymentMethod())) {
						throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "paymentForSamePaymentMethodShould"));
					}					
					paymentForPaymentMethods.add(tblSalePayment.getTblPaymentMethod());
					
					paymentAmount = paymentAmount.add(tblSalePayment.getAmount());
				}
			}						

			// Item actions are detected by the type of their first entity only, as payment actions
			// are above.
			if(action instanceof Create && ((Create)action).getEntities().size()>0 && ((Create)action).getEntities().get(0) instanceof TblSaleItem) {
				for(TblSaleItem tblSaleItem: ((ArrayList<TblSaleItem>) ((Create)action).getEntities())) {
					if(!tblSaleItem.getTblSale().equals(tblSale)) {
						throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidChildAction"));
					}
					saleAmount = saleAmount.add(tblSaleItem.getUnitSell().multiply(new BigDecimal(tblSaleItem.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());
					
					taxAmount =  taxAmount.add(tblSaleItem.getUnitTax().multiply(new BigDecimal(tblSaleItem.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());
					
					// Any non-zero pending quantity, negative as well as positive, marks the sale
					// as not fully collected.
					if(tblSaleItem.getPendingCollectionQuantity()!=0) {
						collectedAll = false;
					}
				}
			}						

			if(action instanceof Update && ((Update)action).getEntities().size()>0 && ((Update)action).getEntities().get(0) instanceof TblSaleItem) {
				for(TblSaleItem tblSaleItem: ((ArrayList<TblSaleItem>) ((Update)action).getEntities())) {
					if(!tblSaleItem.getTblSale().equals(tblSale)) {
						throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "invalidChildAction"));
					}
					saleAmount = saleAmount.add(tblSaleItem.getUnitSell().multiply(new BigDecimal(tblSaleItem.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());
				
					taxAmount =  taxAmount.add(tblSaleItem.getUnitTax().multiply(new BigDecimal(tblSaleItem.getQuantity()), NumberUtil.getMathContext()), NumberUtil.getMathContext());
					
					if(tblSaleItem.getPendingCollectionQuantity()!=0) {
						collectedAll = false;
					}
				}
			}
		}
		
		// Logged before shipping and rounding are added, so saleAmount here is the item total
		// only.
		logger.debug(METHOD_NAME, "("  + gazelleContext.getUserName() + "-" + transactionId + ") " + "saleAmount : " + saleAmount + " taxAmount : "+taxAmount+", shippingHandling : " + tblSale.getShippingHandling() + ", rounding : "+tblSale.getRounding()+", paymentAmount : " + paymentAmount);
		
		// Example: items 100.00, shipping 10.00 and rounding -0.02 give 109.98, which must equal
		// the header amount. All later checks use this full total.
		saleAmount = saleAmount.add(tblSale.getShippingHandling());
		saleAmount = saleAmount.add(tblSale.getRounding());

		if(!NumberUtil.bigDecimalEquals(taxAmount, tblSale.getTax())) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "taxAmountInvalid")+taxAmount.toString()+", "+tblSale.getTax().toString());
		}
		
		if(!NumberUtil.bigDecimalEquals(saleAmount, tblSale.getAmount())) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "saleAmountInvalid"));
		}

		// The payment actions must add up exactly to the sale's recorded payment amount.
		if(!NumberUtil.bigDecimalEquals(paymentAmount, tblSale.getSalePaymentAmount())) {
			throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "salePaymentAmountInvalid"));
		}
	
		// The magnitude of the rounding may not exceed the branch's rounding value. With a branch
		// value of 0.05, roundings of -0.03 and 0.05 pass, while -0.07 fails.
		boolean roundingNegative = NumberUtil.bigDecimalCompareTo(tblSale.getRounding(), BigDecimal.ZERO)<0;
		if(roundingNegative) {
			if(NumberUtil.bigDecimalCompareTo(BigDecimal.ZERO.subtract(tblSale.getRounding(), NumberUtil.getMathContext()), new BigDecimal(tblSale.getTblBranch().getRounding(), NumberUtil.getMathContext()))>0) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "roundingInvalid"));
			}
		} else {
			if(NumberUtil.bigDecimalCompareTo(tblSale.getRounding(), new BigDecimal(tblSale.getTblBranch().getRounding(), NumberUtil.getMathContext()))>0) {
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "roundingInvalid"));
			}
		}
		

		
		// A zero total is refused unless the tenant setting allows zero sales. A zero total is not
		// negative, so the check below does not apply to it.
		if(NumberUtil.bigDecimalEquals(saleAmount, BigDecimal.ZERO)) {
			 if(!SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourAllowZeroSale()) {
				 throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "saleAmountMustNotBeZero"));
			 }
		}
		
		if(NumberUtil.bigDecimalCompareTo(saleAmount, BigDecimal.ZERO)<0) {
			 if(!SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourAllowNegativeSale()) {
				 throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "saleAmountMustBeGreaterThan"));
			 }
		}
		
		// Paying more than the sale total is refused, and paying exactly the total passes.
		if(NumberUtil.bigDecimalCompareTo(saleAmount, paymentAmount)<0)
			 throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "paymentAmountMustBeLessThan"));
	 	
		if(collectedAll) {
		  NumberUtil.bigDecimalEquals(paymentAmount, saleAmount);
		}
		
		// -1 is the marker for no setting, and it also stands when reading the setting throws. The
		// setting is truncated to a whole number by intValue.
		double minDeposit = -1;
		try {
			minDeposit = SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourMinDeposit().intValue();
		} catch(Exception e) {
			logger.debug(METHOD_NAME, "mindeposit is missing");
		}
		
		// The deposit rule applies only while some item is still pending collection.
		if(minDeposit>=0 && !collectedAll) {
			// Example: a setting of 20 gives 0.2 times a 150.00 sale, so the minimum deposit is
			// 30.00. A payment of 25.00 falls short.
			BigDecimal minDepositAmount = new BigDecimal(minDeposit/100, NumberUtil.getMathContext()).multiply(saleAmount, NumberUtil.getMathContext());
			if(NumberUtil.bigDecimalCompareTo(paymentAmount, minDepositAmount)<0) {
				// a deposit below the minimum needs access to option 8
				try {
					// If the access request throws for any reason, the sale is refused with the
					// minimumDeposit message and the percentage appended.
					AccessManager.getInstance(gazelleContext.getTenant()).requestAccess(gazelleContext, 8, "*", null);
				} catch(Exception e) {
					throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "minimumDeposit")+minDeposit+"%");
				}
			}
		}
		
		Date saleDateTime = tblSale.getDateTime();
		Date collectDateTime = tblSale.getCollectTime();
		
		// The comparison is made through the client context. A positive result is refused, and
		// zero is needed by the same-day rule below.
		int result = DateUtil.compareClientDate(saleDateTime, collectDateTime, gazelleContext);
		logger.debug(METHOD_NAME, "("  + gazelleContext.getUserName() + "-" + transactionId + ") " + "saleDate : " + saleDateTime.toString() + ", collectDate : "+collectDateTime.toString());
		
		if(result>0)
			 throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "collectDateMustNotBeBeforeSaleDate"));

		// A sale that is both fully collected and fully paid must have its collect date on the
		// same day as the sale date.
		if(collectedAll) {
		  if(NumberUtil.bigDecimalEquals(paymentAmount, saleAmount)) {
			if(result!=0)
				throw new ValidationException(GazelleMessages.getInstance().getCRUDValidatorMessage(gazelleContext, "collectDateMustBeSameDay"));
		  }
		}
		
		logger.exitMethod(METHOD_NAME);
	}

	public void validateReadAction(Read<TblSale> readSale, GazelleContext gazelleContext,
			Session session, String transactionId, boolean forceClient) throws GazelleException {

		String METHOD_NAME = "validateReadAction";
		// Reads are not checked here, so any read passes.
		logger.enterMethod(METHOD_NAME, readSale, gazelleContext, session, transactionId);
		
		logger.exitMethod(METHOD_NAME);
		
	}
	
	

}
