package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblPayment;
import com.obtano.gazelle.shared.entity.TblPaymentItem;
import com.obtano.gazelle.shared.entity.TblPurchase;
import com.obtano.gazelle.shared.entity.TblPurchaseItem;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.PropagationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

import org.hibernate.Session;

/**
 * Keeps a purchase's unpaid amount and its items' running unit cost sums in step with the payment
 * items that settle it. Both the purchase and the items are reloaded through the session and saved
 * with CRUDHelper.safeUpdate.
 */
public class PaymentItemPropagator implements CRUDPropagator<TblPaymentItem>{
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(PaymentItemPropagator.class);
	/**
	 * <ul>
	 * <li>Recalculate purchase's unpaid amount</li>
	 * <li>Recalculate and round exchange rate</li>
	 * <li>Update purchase's exchange rate and items' running cost if the rate differs</li>
	 * </ul>
	 */
	@Override
	public TblPaymentItem propagateCreate(TblPaymentItem entity, GazelleContext gazelleContext, Session session, String transactionTag)
		throws GazelleException {
		final String methodName = "propagateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		/*
		 * Recalculate purchase's unpaid amount
		 * 
		 * Update based on unpaid amount:
		 * 		The next unpaid amount at least should be equal to zero
		 * 		The next unpaid amount at most should be equal to purchase's 
		 * 			absolute amount
		 */
		//1. initialize - find current purchase and proposed next unpaid amount
		TblPurchase tblPurchase = entity.getTblPurchase();
		// Reload through the session so the checks and updates below use the persistent purchase,
		// not the copy attached to the incoming entity.
		tblPurchase = (TblPurchase)session.load(TblPurchase.class, tblPurchase.getPurchaseId());
		// A payment lowers the unpaid amount. For example, unpaid 500 minus payment 200 gives 300.
		BigDecimal unpaidAmount = tblPurchase.getUnpaidAmount().subtract(entity.getAmount(), NumberUtil.getMathContext());
		logger.debug(methodName, new StringBuilder("purchaseAmount : ")
				.append(tblPurchase.getUnpaidAmount()).append(", paymentAmount : ").append(entity.getAmount()).toString());
		//2. is next unpaid amount negative?
		if (NumberUtil.bigDecimalCompareTo(tblPurchase.getAmount(), BigDecimal.ZERO) >= 0) {
			//2.1 +INV+ > -PAY-> overpaid
			//2.2 +INV+ < -PAY-> this is okay!
			if (NumberUtil.bigDecimalCompareTo(unpaidAmount, BigDecimal.ZERO) < 0) {
				// For a purchase amount of zero or more, the new unpaid amount may not drop below
				// zero. For example, unpaid 200 minus payment 250 gives -50, which is rejected.
				// Every check runs before setUnpaidAmount, so a rejected payment leaves the
				// purchase unchanged.
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "paidAmountMoreThanPurchaseAmount"));
			}
		} else {
			//2.3 -INV- < -PAY-> overpaid
			//2.4 -INV- > -PAY-> this is okay!
			if (NumberUtil.bigDecimalCompareTo(unpaidAmount, BigDecimal.ZERO) > 0) {
				// For a negative purchase amount the sign flips: the unpaid amount may not rise
				// above zero.
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "paidAmountMoreThanPurchaseAmount"));
			}
		}
		//3. is next unpaid amount greater than total amount?
		if(NumberUtil.bigDecimalAbsoluteCompareTo(unpaidAmount, tblPurchase.getAmount()) > 0) {
			// The unpaid amount is also bounded by the purchase amount, using the helper's
			// absolute comparison.
			throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "unpaidAmountMoreThanPurchaseAmount"));
		}
		//4. set the current purchase's unpaid amount to the adjusted one
		tblPurchase.setUnpaidAmount(unpaidAmount);
		
		/*
		 * Recalculate and round exchange rate
		 * Update purchase's exchange rate and items' running cost if the rate differs
		 */
		//1. initialize - find related payment and its exchange rates
		TblPayment tblPayment = entity.getTblPayment();
		//1.1 perform rounding
		BigDecimal purchaseExchangeRate = new BigDecimal(tblPurchase.getExchangeRate(), NumberUtil.getMathContext())
			.setScale(2, RoundingMode.HALF_UP);
		// Defaults to 1 when the payment's local amount is zero, so the division below never
		// divides by zero.
		BigDecimal paymentExchangeRate = BigDecimal.ONE;
		if (!NumberUtil.bigDecimalEquals(tblPayment.getLocalAmount(), BigDecimal.ZERO)){
			// Rate is amount over local amount, rounded half-up to 2 places. For example, 250 /
			// 100 gives 2.50. A rate that rounds to 0.00 makes the divisions below throw
			// ArithmeticException.
			paymentExchangeRate = tblPayment.getAmount().divide(tblPayment.getLocalAmount(), NumberUtil.getMathContext()).setScale(2, RoundingMode.HALF_UP);
		}
		logger.debug(methodName, new StringBuilder("Purchase Exchange Rate : ").append(purchaseExchangeRate)
				.append(", Payment Exchange Rate : ").append(paymentExchangeRate).toString());
		//2. if both exchange rate are not equal (-> difference), then update running sum for all items
		if (!NumberUtil.bigDecimalEquals(purchaseExchangeRate, paymentExchangeRate)) {
			// Change in cost per unit of foreign amount. With a purchase rate of 2.00 and a
			// payment rate of 2.50: 1/2.50 - 1/2.00 = 0.40 - 0.50 = -0.10.
			BigDecimal exchangeRateDifference = BigDecimal.ONE.divide(paymentExchangeRate, NumberUtil.getMathContext())
				.subtract(BigDecimal.ONE.divide(purchaseExchangeRate, NumberUtil.getMathContext()), NumberUtil.getMathContext());
			// Each line adds unitCost * quantity * difference to its item. For example, 10 * 3 *
			// -0.10 gives -3. Lines that share an item load the same session instance, so their
			// increments add up.
			for(TblPurchaseItem tblPurchaseItem : tblPurchase.getTblPurchaseItems()) {
				TblItem purchasedItem = tblPurchaseItem.getTblItem();
				TblItem tblItem = (TblItem)
					session.load(TblItem.class, purchasedItem.getItemId());
				// The running sum is stored as text. A value that is not a plain number makes this
				// constructor throw NumberFormatException.
				BigDecimal runningCost = new BigDecimal(tblItem.getRunningUnitCostSum());
				BigDecimal increment = tblPurchaseItem.getUnitCost()
					.multiply(new BigDecimal(tblPurchaseItem.getQuantity()), NumberUtil.getMathContext())
					.multiply(exchangeRateDifference, NumberUtil.getMathContext());
				BigDecimal newCost = runningCost.add(increment, NumberUtil.getMathContext());
				tblItem.setRunningUnitCostSum(newCost.toPlainString());
				logger.debug(methodName, new StringBuilder("Item : ").append(tblItem.getName())
						.append(", Cost : ").append(runningCost).append(" -> ").append(newCost).toString());
				CRUDHelper.safeUpdate(tblItem, gazelleContext, session, transactionTag, false, false);
			}
			// Stored as the rounded rate, so the next comparison sees the same 2-place value.
			tblPurchase.setExchangeRate(paymentExchangeRate.doubleValue());
		}
		// Always saved, because the unpaid amount changes even when the rates match.
		CRUDHelper.safeUpdate(tblPurchase, gazelleContext, session, transactionTag, false, false);
		
		logger.exitMethod(methodName, null);
		return null;
	}

	/**
	 * <ul>
	 * <li>Fetch from db and find:
	 * <ul><li>currently set amount (*P)</li>
	 * <li>newly set amount (*P')</li>
	 * <li>currently associated purchase (*Pch)</li></ul>
	 * <li>Find P'-P, and find difference in paid amount (diff) in associated purchase</li>
	 * <li>Get:<ul>
	 * <li>associated purchase's unpaid amount (+pa)</li>
	 * <li>associated purchase's total amount (+ta)</li></ul>
	 * <li>New next unpaid amount should be at least 0 and at most +ta, with +pa tentatively modified by
	 * <ul><li>+pa = +pa-diff</li></ul></li>
	 * </ul>
	 * 
	 * Loading:
	 * <ul><li>P = fetch from db
	 * <li>P' = newEntity
	 * <li>Pch = currentEntity.tblPurchase</li></ul>
	 */
	@Override
	public TblPaymentItem propagateUpdate(TblPaymentItem entity,
			GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {
		String methodName = "propagateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		// The incoming instance is evicted before the load. Otherwise load returns this same
		// instance, the stored amount is lost, and the difference is always zero.
		TblPaymentItem newEntity = entity;
		
		//detach the entity from hibernate cache
		session.evict(newEntity);
		//retrieve persistent entity reference used to identify current amount in the db
		TblPaymentItem currentEntity = (TblPaymentItem)session.load(TblPaymentItem.class, newEntity.getPaymentItemId());
		
		//initialize
		BigDecimal difference = newEntity.getAmount().subtract(currentEntity.getAmount(), NumberUtil.getMathContext());
		// The purchase comes from the stored payment item, not from the incoming one.
		TblPurchase tblPurchase = currentEntity.getTblPurchase();
		tblPurchase = (TblPurchase)session.load(TblPurchase.class, tblPurchase.getPurchaseId());
		// Only the change in amount is applied. For example, stored 100 and new 150 give a
		// difference of 50, so unpaid 400 becomes 350. A lower new amount raises the unpaid
		// amount.
		BigDecimal unpaidAmount = tblPurchase.getUnpaidAmount().subtract(difference, NumberUtil.getMathContext());
		logger.debug(methodName, new StringBuilder("purchaseAmount : ")
				.append(tblPurchase.getUnpaidAmount()).append(", currentPaymentAmount : ")
				.append(currentEntity.getAmount())
				.append(", newPaymentAmount : ").append(newEntity.getAmount())
				.toString());
		//2. is next unpaid amount negative?
		if (NumberUtil.bigDecimalCompareTo(tblPurchase.getAmount(), BigDecimal.ZERO) >= 0) {
			//2.1 +INV+ > -PAY-> overpaid
			//2.2 +INV+ < -PAY-> this is okay!
			if (NumberUtil.bigDecimalCompareTo(unpaidAmount, BigDecimal.ZERO) < 0) {
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "paidAmountMoreThanPurchaseAmount"));
			}
		} else {
			//2.3 -INV- < -PAY-> overpaid
			//2.4 -INV- > -PAY-> this is okay!
			if (NumberUtil.bigDecimalCompareTo(unpaidAmount, BigDecimal.ZERO) > 0) {
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "paidAmountMoreThanPurchaseAmount"));
			}
		}
		//3. is next unpaid amount greater than total amount?
		if(NumberUtil.bigDecimalAbsoluteCompareTo(unpaidAmount, tblPurchase.getAmount()) > 0) {
			throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "unpaidAmountMoreThanPurchaseAmount"));
		}
		//4. set the current purchase's unpaid amount to the adjusted one
		tblPurchase.setUnpaidAmount(unpaidAmount);
		
		/*
		 * Recalculate and round exchange rate
		 * Update purchase's exchange rate and items' running cost if the rate differs
		 */
		//1. initialize - find related payment and its exchange rates
		TblPayment tblPayment = entity.getTblPayment();
		//1.1 perform rounding
		BigDecimal purchaseExchangeRate = new BigDecimal(tblPurchase.getExchangeRate(), NumberUtil.getMathContext())
			.setScale(2, RoundingMode.HALF_UP);
		BigDecimal paymentExchangeRate = BigDecimal.ONE;
		if (!NumberUtil.bigDecimalEquals(tblPayment.getLocalAmount(), BigDecimal.ZERO)){
			paymentExchangeRate = tblPayment.getAmount()
				.divide(tblPayment.getLocalAmount(), NumberUtil.getMathContext()).setScale(2, RoundingMode.HALF_UP);
		}
		logger.debug(methodName, new StringBuilder("Purchase Exchange Rate : ").append(purchaseExchangeRate)
				.append(", Payment Exchange Rate : ").append(paymentExchangeRate).toString());
		//2. if both exchange rate are not equal (-> difference), then update running sum for all items
		if (!NumberUtil.bigDecimalEquals(purchaseExchangeRate, paymentExchangeRate)) {
			// Same rate adjustment as on create, using the payment attached to the incoming
			// entity.
			BigDecimal exchangeRateDifference = BigDecimal.ONE.divide(paymentExchangeRate, NumberUtil.getMathContext())
				.subtract(BigDecimal.ONE.divide(purchaseExchangeRate, NumberUtil.getMathContext()), NumberUtil.getMathContext());
			for(TblPurchaseItem tblPurchaseItem : tblPurchase.getTblPurchaseItems()) {
				TblItem purchasedItem = tblPurchaseItem.getTblItem();
				TblItem tblItem = (TblItem)
					session.load(TblItem.class, purchasedItem.getItemId());
				BigDecimal runningCost = new BigDecimal(tblItem.getRunningUnitCostSum());
				BigDecimal increment = tblPurchaseItem.getUnitCost()
					.multiply(new BigDecimal(tblPurchaseItem.getQuantity()), NumberUtil.getMathContext())
					.multiply(exchangeRateDifference, NumberUtil.getMathContext());
				BigDecimal newCost = runningCost.add(increment, NumberUtil.getMathContext());
				tblItem.setRunningUnitCostSum(newCost.toPlainString());
				logger.debug(methodName, new StringBuilder("Item : ").append(tblItem.getName())
						.append(", Cost : ").append(runningCost).append(" -> ").append(newCost).toString());
				CRUDHelper.safeUpdate(tblItem, gazelleContext, session, transactionTag, false, false);
			}
			tblPurchase.setExchangeRate(paymentExchangeRate.doubleValue());
		}
		// The merge follows this save and the reading of currentEntity's amount. The merge copies
		// the incoming state onto the persistent instance and would overwrite the stored amount.
		CRUDHelper.safeUpdate(tblPurchase, gazelleContext, session, transactionTag, false, false);
		
		//merge the new state of the entity into the session
		newEntity = (TblPaymentItem)session.merge(newEntity);
		
		logger.exitMethod(methodName, newEntity);
		return newEntity;
	}

	@Override
	public TblPaymentItem propagateDelete(TblPaymentItem entity,
			GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {
		String methodName = "propagateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		// Evicted before the load so the stored amount, not the incoming one, is restored.
		TblPaymentItem newEntity = entity;
		
		//detach the entity from hibernate cache
		session.evict(newEntity);
		//retrieve persistent entity reference used to identify previous amount in the db
		TblPaymentItem currentEntity = (TblPaymentItem)session.load(TblPaymentItem.class, newEntity.getPaymentItemId());
		
		//restore the removed payment amount to the purchase's unpaid amount
		TblPurchase tblPurchase = newEntity.getTblPurchase();
		tblPurchase = (TblPurchase)session.load(TblPurchase.class, tblPurchase.getPurchaseId());
		// Deleting gives the stored amount back. For example, unpaid 300 plus a removed payment of
		// 200 gives 500. The same bound checks then apply.
		BigDecimal unpaidAmount = tblPurchase.getUnpaidAmount().add(currentEntity.getAmount(), NumberUtil.getMathContext());
		logger.debug(methodName, new StringBuilder("purchaseAmount : ").append(tblPurchase.getAmount())
				.append(", previousUnpaid : ").append(tblPurchase.getUnpaidAmount())
				.append(", toBeRestored : ").append(currentEntity.getAmount()).toString());
		//2. is next unpaid amount negative?
		if (NumberUtil.bigDecimalCompareTo(tblPurchase.getAmount(), BigDecimal.ZERO) >= 0) {
			//2.1 +INV+ > -PAY-> overpaid
			//2.2 +INV+ < -PAY-> this is okay!
			if (NumberUtil.bigDecimalCompareTo(unpaidAmount, BigDecimal.ZERO) < 0) {
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "paidAmountMoreThanPurchaseAmount"));
			}
		} else {
			//2.3 -INV- < -PAY-> overpaid
			//2.4 -INV- > -PAY-> this is okay!
			if (NumberUtil.bigDecimalCompareTo(unpaidAmount, BigDecimal.ZERO) > 0) {
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "paidAmountMoreThanPurchaseAmount"));
			}
		}
		//3. is next unpaid amount greater than total amount?
		if(NumberUtil.bigDecimalAbsoluteCompareTo(unpaidAmount, tblPurchase.getAmount()) > 0) {
			throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "unpaidAmountMoreThanPurchaseAmount"));
		}
		//4. set the current purchase's unpaid amount to the adjusted one
		tblPurchase.setUnpaidAmount(unpaidAmount);
		
		/*
		 * Recalculate and round exchange rate
		 * Update purchase's exchange rate and items' running cost if the rate differs
		 */
		//1. initialize - find related payment and its exchange rates
		TblPayment tblPayment = entity.getTblPayment();
		//1.1 perform rounding
		BigDecimal purchaseExchangeRate = new BigDecimal(tblPurchase.getExchangeRate(), NumberUtil.getMathContext())
			.setScale(2, RoundingMode.HALF_UP);
		// The supplier country's rate is used as is, without the 2-place rounding applied to the
		// purchase rate.
		BigDecimal currentExchangeRate = new BigDecimal(tblPayment.getTblSupplier().getTblCountry().getExchangeRate(), NumberUtil.getMathContext());
		logger.debug(methodName, new StringBuilder("Purchase Exchange Rate : ").append(purchaseExchangeRate)
				.append(", Current Exchange Rate : ").append(currentExchangeRate).toString());
		//2. if both exchange rate are not equal (-> difference), then update running sum for all items
		if (!NumberUtil.bigDecimalEquals(purchaseExchangeRate, currentExchangeRate)) {
			BigDecimal exchangeRateDifference = BigDecimal.ONE.divide(currentExchangeRate, NumberUtil.getMathContext())
				.subtract(BigDecimal.ONE.divide(purchaseExchangeRate, NumberUtil.getMathContext()), NumberUtil.getMathContext());
			for(TblPurchaseItem tblPurchaseItem : tblPurchase.getTblPurchaseItems()) {
				TblItem purchasedItem = tblPurchaseItem.getTblItem();
				TblItem tblItem = (TblItem)
					session.load(TblItem.class, purchasedItem.getItemId());
				BigDecimal runningCost = new BigDecimal(tblItem.getRunningUnitCostSum());
				BigDecimal increment = tblPurchaseItem.getUnitCost()
					.multiply(new BigDecimal(tblPurchaseItem.getQuantity()), NumberUtil.getMathContext())
					.multiply(exchangeRateDifference, NumberUtil.getMathContext());
				BigDecimal newCost = runningCost.add(increment, NumberUtil.getMathContext());
				tblItem.setRunningUnitCostSum(newCost.toPlainString());
				logger.debug(methodName, new StringBuilder("Item : ").append(tblItem.getName())
						.append(", Cost : ").append(runningCost).append(" -> ").append(newCost).toString());
				CRUDHelper.safeUpdate(tblItem, gazelleContext, session, transactionTag, false, false);
			}
			// The purchase takes the country rate, so later comparisons start from it.
			tblPurchase.setExchangeRate(currentExchangeRate.doubleValue());
		}
		CRUDHelper.safeUpdate(tblPurchase, gazelleContext, session, transactionTag, false, false);
		
		//merge the entity back into the session
		newEntity = (TblPaymentItem)session.merge(newEntity);
		
		logger.exitMethod(methodName, newEntity);
		return newEntity;
	}

}
