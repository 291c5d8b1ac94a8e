/*
 * Adjusts stored balances when a collection payment is created or deleted. propagateCreate debits
 * a gift card, consumes one use of a voucher, debits the customer's account or points, charges an
 * external gateway when one is configured, and records a cash activity. propagateDelete undoes the
 * same balance changes in the same order and records a negative cash activity, but it has no
 * gateway step. Each tracked branch runs only when its tenant setting is on and the payment method
 * name matches case-insensitively. Any update attempt throws, and both other methods return null.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.gateway.GatewayManager;
import com.obtano.gazelle.server.gateway.base.Gateway;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.entity.TblCollection;
import com.obtano.gazelle.shared.entity.TblCollectionPayment;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblGiftCard;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblVoucher;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.exception.PropagationException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.CurrencyUtil;
import com.obtano.gazelle.shared.util.DateUtil;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;

/**
 * Propagates changes made to Collection Payment
 *
 */
public class CollectionPaymentPropagator implements CRUDPropagator<TblCollectionPayment> {

	/**
	 * Shared by every instance and used only to log method entry and exit.
	 */
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(CollectionPaymentPropagator.class);

	/**
	 * Runs the branches in a fixed order: gift card, voucher, account, points, gateway, cash.
	 * Inside a branch, every check runs before the entity is changed, so a failing check leaves
	 * that record untouched. Changes already made by earlier branches stay in the shared session,
	 * and the caller's transaction deals with them. The payment method name picks the branches, so
	 * usually only one balance branch applies. The gateway and cash steps can still run after it.
	 */
	@Override
	public TblCollectionPayment propagateCreate(TblCollectionPayment entity,
			GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {
		String methodName = "propagateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);

		if (SettingsManager.getInstance(gazelleContext.getTenant())
				.getBehaviourTrackGiftCardValue()
				&& entity.getTblPaymentMethod().getName()
						.equalsIgnoreCase("Gift Card")) {
			// The payment reference is the card's serial number, and it is bound as a named
			// parameter.
			String queryStr = "from TblGiftCard where serialNo = :serialNo";
			List list = session.createQuery(queryStr)
					.setParameter("serialNo", entity.getReference()).list();
			if (list == null || list.isEmpty()) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext, "invalidGiftCard"));
			}
			// When several cards share a serial number, only the first returned row is used.
			TblGiftCard tblGiftCard = (TblGiftCard) list.get(0);
			if (!tblGiftCard.isValid()) {
				throw new PropagationException(
						GazelleMessages.getInstance().getCRUDMessage(
								gazelleContext, "giftCardMarkedAsInvalid"));
			}
			// A positive result means the current client date is past the card's expiry date, so
			// the payment is refused.
			if (DateUtil.compareClientDate(
					new Date(), tblGiftCard.getExpiryDate(),
					gazelleContext) > 0) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext, "giftCardHasExpired"));
			}
			// Convert amount to giftCard currency
			BigDecimal toBeSubtract = entity.getAmount();
			// The rate compounds the sale's exchange rate with the rate from the head-office
			// country to the card branch's country. This expresses the payment in the currency the
			// card value is held in.
			toBeSubtract = CurrencyUtil.convertCurrency(toBeSubtract,
					CurrencyUtil.getCompoundExchangeRate(
							entity.getTblCollection().getTblSale()
									.getExchangeRate(),
							CurrencyUtil.getExchangeRate(gazelleContext
									.getHqTblBranch().getTblCountry(),
									tblGiftCard.getTblBranch().getTblCountry())));
			BigDecimal newValue = tblGiftCard.getValue().subtract(
					toBeSubtract, NumberUtil.getMathContext());
			// The balance must not go below zero. For example, a value of 50 minus a converted 20
			// leaves 30 and is accepted. A converted 60 would leave -10 and is rejected.
			if (NumberUtil.bigDecimalCompareTo(newValue,
					BigDecimal.ZERO) < 0) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext,
								"insufficientGiftCardValue"));
			}
			// The new value is set only after all card checks have passed.
			tblGiftCard.setValue(newValue);

			CRUDHelper.safeUpdate(tblGiftCard, gazelleContext, session,
					transactionTag, false, true);
		}

		if (SettingsManager.getInstance(gazelleContext.getTenant())
				.getBehaviourTrackVoucher()
				&& entity.getTblPaymentMethod().getName()
						.equalsIgnoreCase("Voucher")) {
			// For vouchers, the payment reference is the voucher code.
			String queryStr = "from TblVoucher where code = :code";
			List list = session.createQuery(queryStr)
					.setParameter("code", entity.getReference()).list();
			if (list == null || list.isEmpty()) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext, "invalidVoucher"));
			}
			TblVoucher tblVoucher = (TblVoucher) list.get(0);
			if (!tblVoucher.isValid()) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext, "invalidVoucher"));
			}
			if (DateUtil.compareClientDate(
					new Date(), tblVoucher.getEndDate(),
					gazelleContext) > 0) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext, "voucherHasExpired"));
			}
			// Convert amount to voucher currency
			BigDecimal convertedAmount = CurrencyUtil.convertCurrency(
					entity.getAmount(),
					CurrencyUtil.getCompoundExchangeRate(
							entity.getTblCollection().getTblSale()
									.getExchangeRate(),
							CurrencyUtil.getExchangeRate(gazelleContext
									.getHqTblBranch().getTblCountry(),
									tblVoucher.getTblBranch().getTblCountry())));
			// A voucher can only be redeemed for exactly its face value. Any difference after
			// conversion, higher or lower, raises invalidVoucherValue.
			if (NumberUtil.bigDecimalCompareTo(convertedAmount,
					tblVoucher.getValue()) != 0) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext, "invalidVoucherValue"));
			}
			// Consumes one use of the voucher. When no uses are left, 0 becomes -1 and is rejected
			// with the generic invalidVoucher message.
			int newUnusedQty = tblVoucher.getUnusedQty() - 1;
			if (newUnusedQty < 0) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext, "invalidVoucher"));
			}
			tblVoucher.setUnusedQty(newUnusedQty);

			CRUDHelper.safeUpdate(tblVoucher, gazelleContext, session,
					transactionTag, false, true);
		}

		// Account payments are taken from the sale customer's stored account balance.
		if (SettingsManager.getInstance(gazelleContext.getTenant())
				.getBehaviourTrackCustomerAccountValue()
				&& entity.getTblPaymentMethod().getName()
						.equalsIgnoreCase("Account")) {
			// Avoid adding credit to walkin customer
			if (entity.getTblCollection().getTblSale().getTblCustomer()
					.getCustomerId().intValue() == 1) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext,
								"cannotUseAccountPaymentMethodFor"));
			}
			// The customer id is inserted into the query text as a quoted literal rather than
			// bound as a parameter. It reloads the customer of the collection's sale.
			String queryStr = new StringBuilder("from TblCustomer where customerId = '")
					.append(entity.getTblCollection().getTblSale()
							.getTblCustomer().getCustomerId())
					.append("'").toString();
			List list = session.createQuery(queryStr).list();
			if (list == null || list.isEmpty()) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext, "invalidCustomer"));
			}
			TblCustomer tblCustomer = (TblCustomer) list.get(0);

			BigDecimal toBeSubtract = entity.getAmount();
			// Account and points amounts use only the sale exchange rate, with no branch-country
			// factor, unlike gift cards and vouchers.
			toBeSubtract = CurrencyUtil.convertCurrency(toBeSubtract,
					entity.getTblCollection().getTblSale().getExchangeRate());
			// For example, an account of 100 minus a converted 30 gives 70. A converted 150 gives
			// -50, and that is stored as well.
			BigDecimal newValue = tblCustomer.getAccount().subtract(
					toBeSubtract, NumberUtil.getMathContext());
			// Negative To allow going into credit
			NumberUtil.bigDecimalCompareTo(newValue, BigDecimal.ZERO);
			tblCustomer.setAccount(newValue);

			CRUDHelper.safeUpdate(tblCustomer, gazelleContext, session,
					transactionTag, false, true);
		}

		// The points branch has the same walk-in guard and customer reload as the account branch.
		if (SettingsManager.getInstance(gazelleContext.getTenant())
				.getBehaviourTrackCustomerPointsValue()
				&& entity.getTblPaymentMethod().getName()
						.equalsIgnoreCase("Points")) {
			// Avoid adding points to walkin customer
			if (entity.getTblCollection().getTblSale().getTblCustomer()
					.getCustomerId().intValue() == 1) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext,
								"cannotUsePointsPaymentMethodFor"));
			}
			String queryStr = new StringBuilder("from TblCustomer where customerId = '")
					.append(entity.getTblCollection().getTblSale()
							.getTblCustomer().getCustomerId())
					.append("'").toString();
			List list = session.createQuery(queryStr).list();
			if (list == null || list.isEmpty()) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext, "invalidCustomer"));
			}
			TblCustomer tblCustomer = (TblCustomer) list.get(0);

			BigDecimal toBeSubtract = entity.getAmount();
			toBeSubtract = CurrencyUtil.convertCurrency(toBeSubtract,
					entity.getTblCollection().getTblSale().getExchangeRate());
			// Points must stay non-negative. For example, 10 points minus a converted 12 gives -2
			// and raises insufficientPointsValue.
			BigDecimal newValue = tblCustomer.getPoints().subtract(
					toBeSubtract, NumberUtil.getMathContext());
			if (NumberUtil.bigDecimalCompareTo(newValue,
					BigDecimal.ZERO) < 0) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext,
								"insufficientPointsValue"));
			}
			tblCustomer.setPoints(newValue);
		}

		// The gateway is chosen per payment method and tenant. A null result means no external
		// charge is made.
		Gateway gateway = GatewayManager.getInstance().getGateway(
				entity.getTblPaymentMethod(), gazelleContext.getTenant());
		if(gateway != null) {
			// Convert amount to sale currency
			BigDecimal toBeSubtract = entity.getAmount();
			// The gateway receives the sale-rate-converted amount, the sale receipt number, the
			// currency of the sale branch's country and the current reference.
			toBeSubtract = CurrencyUtil.convertCurrency(toBeSubtract,
					entity.getTblCollection().getTblSale().getExchangeRate());
			String ref = gateway.pay(entity.getTblCollection().getTblSale().getReceiptNo(), entity.getTblCollection().getTblSale().getTblBranch().getTblCountry().getCurrency(),
					toBeSubtract, entity.getReference(), entity.getTblPaymentMethod(),gazelleContext,session);
			// The reference returned by the gateway replaces the stored one and is written with
			// session.update. The gift card and voucher branches have already read the original
			// reference.
			entity.setReference(ref);
			session.update(entity);
		}
		
		// Charge cash
		if (entity.getTblPaymentMethod().getName().equals("Cash")) {
			// The cash test uses case-sensitive equals, so only the exact name "Cash" records cash
			// activity.
			TblCollection tblCollection = entity.getTblCollection();
			TblSale tblSale = tblCollection.getTblSale();
			// Cash is recorded in the payment's own amount without conversion, rounded to two
			// places half-up. For example, 12.345 becomes 12.35. The description is "Collection: "
			// followed by the sale receipt number.
			CRUDHelper.createTblCashActivity(entity.getAmount().setScale(2,
					RoundingMode.HALF_UP), new StringBuilder("Collection: ")
					.append(tblSale.getReceiptNo()).toString(), tblCollection
					.getTblTerminal(), tblSale.getTblBranch(), tblCollection
					.getTblStaff(), gazelleContext, session, transactionTag);
		}

		logger.exitMethod(methodName, null);

		// Returns null instead of the entity.
		return null;
	}

	/**
	 * Always refuses the update. Entry is logged, but no exit is logged because the exception is
	 * thrown first.
	 */
	@Override
	public TblCollectionPayment propagateUpdate(TblCollectionPayment entity,
			GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {
		String methodName = "propagateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);

		throw new PropagationException(GazelleMessages.getInstance()
				.getCRUDMessage(gazelleContext, "notAllowedToUpdateCollection"));
	}

	/**
	 * Reverses the balance effects of propagateCreate in the same branch order. The same validity
	 * and expiry checks apply, so a payment made with a card or voucher that has since expired or
	 * been invalidated cannot be removed. No walk-in customer check and no gateway call happen
	 * here.
	 */
	@Override
	public TblCollectionPayment propagateDelete(TblCollectionPayment entity,
			GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {
		String methodName = "propagateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session,
				transactionTag);

		if (SettingsManager.getInstance(gazelleContext.getTenant())
				.getBehaviourTrackGiftCardValue()
				&& entity.getTblPaymentMethod().getName()
						.equalsIgnoreCase("Gift Card")) {
			// The card is found by the same reference lookup used on create. The first match is
			// used.
			String queryStr = "from TblGiftCard where serialNo = :serialNo";
			List list = session.createQuery(queryStr)
					.setParameter("serialNo", entity.getReference()).list();
			if (list == null || list.isEmpty()) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext, "invalidGiftCard"));
			}
			TblGiftCard tblGiftCard = (TblGiftCard) list.get(0);
			if (!tblGiftCard.isValid()) {
				throw new PropagationException(
						GazelleMessages.getInstance().getCRUDMessage(
								gazelleContext, "giftCardMarkedAsInvalid"));
			}
			if (DateUtil.compareClientDate(
					new Date(), tblGiftCard.getExpiryDate(),
					gazelleContext) > 0) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext, "giftCardHasExpired"));
			}
			// Convert amount to giftCard currency
			BigDecimal toBeAdded = entity.getAmount();
			// The conversion matches propagateCreate, so the amount added back equals the amount
			// that was taken, as long as the rates have not changed.
			toBeAdded = CurrencyUtil.convertCurrency(toBeAdded,
					CurrencyUtil.getCompoundExchangeRate(
							entity.getTblCollection().getTblSale()
									.getExchangeRate(),
							CurrencyUtil.getExchangeRate(gazelleContext
									.getHqTblBranch().getTblCountry(),
									tblGiftCard.getTblBranch().getTblCountry())));
			// The value is restored. For example, 30 plus a converted 20 gives 50. The negative
			// check below can fail only if the stored value was already negative by more than the
			// amount added.
			BigDecimal newValue = tblGiftCard.getValue().add(toBeAdded,
					NumberUtil.getMathContext());

			if (NumberUtil.bigDecimalCompareTo(newValue,
					BigDecimal.ZERO) < 0) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext,
								"insufficientGiftCardValue"));
			}
			tblGiftCard.setValue(newValue);

			CRUDHelper.safeUpdate(tblGiftCard, gazelleContext, session,
					transactionTag, false, true);
		}

		if (SettingsManager.getInstance(gazelleContext.getTenant())
				.getBehaviourTrackVoucher()
				&& entity.getTblPaymentMethod().getName()
						.equalsIgnoreCase("Voucher")) {
			String queryStr = "from TblVoucher where code = :code";
			List list = session.createQuery(queryStr)
					.setParameter("code", entity.getReference()).list();
			if (list == null || list.isEmpty()) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext, "invalidVoucher"));
			}
			TblVoucher tblVoucher = (TblVoucher) list.get(0);
			if (!tblVoucher.isValid()) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext, "invalidVoucher"));
			}
			if (DateUtil.compareClientDate(
					new Date(), tblVoucher.getEndDate(),
					gazelleContext) > 0) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext, "voucherHasExpired"));
			}
			// Convert amount to voucher currency
			BigDecimal convertedAmount = CurrencyUtil.convertCurrency(
					entity.getAmount(),
					CurrencyUtil.getCompoundExchangeRate(
							entity.getTblCollection().getTblSale()
									.getExchangeRate(),
							CurrencyUtil.getExchangeRate(gazelleContext
									.getHqTblBranch().getTblCountry(),
									tblVoucher.getTblBranch().getTblCountry())));
			// The voucher must still match the payment exactly before its use is returned.
			if (NumberUtil.bigDecimalCompareTo(convertedAmount,
					tblVoucher.getValue()) != 0) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext, "invalidVoucherValue"));
			}
			// Returns one use to the voucher. No upper limit is checked against the original
			// quantity.
			int newUnusedQty = tblVoucher.getUnusedQty() + 1;
			tblVoucher.setUnusedQty(newUnusedQty);

			CRUDHelper.safeUpdate(tblVoucher, gazelleContext, session,
					transactionTag, false, true);
		}

		if (SettingsManager.getInstance(gazelleContext.getTenant())
				.getBehaviourTrackCustomerAccountValue()
				&& entity.getTblPaymentMethod().getName()
						.equalsIgnoreCase("Account")) {
			// The customer is reloaded by the sale customer's id, using the same inline-literal
			// query as on create.
			String queryStr = new StringBuilder("from TblCustomer where customerId = '")
					.append(entity.getTblCollection().getTblSale()
							.getTblCustomer().getCustomerId())
					.append("'").toString();
			List list = session.createQuery(queryStr).list();
			if (list == null || list.isEmpty()) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext, "invalidCustomer"));
			}
			TblCustomer tblCustomer = (TblCustomer) list.get(0);

			BigDecimal toBeAdded = entity.getAmount();
			toBeAdded = CurrencyUtil.convertCurrency(toBeAdded,
					entity.getTblCollection().getTblSale().getExchangeRate());
			// The account is credited back. For example, a balance of -50 plus a converted 150
			// returns to 100.
			BigDecimal newValue = tblCustomer.getAccount().add(toBeAdded,
					NumberUtil.getMathContext());
			// Negative To allow going into credit
			NumberUtil.bigDecimalCompareTo(newValue, BigDecimal.ZERO);
			tblCustomer.setAccount(newValue);

			CRUDHelper.safeUpdate(tblCustomer, gazelleContext, session,
					transactionTag, false, true);
		}

		if (SettingsManager.getInstance(gazelleContext.getTenant())
				.getBehaviourTrackCustomerPointsValue()
				&& entity.getTblPaymentMethod().getName()
						.equalsIgnoreCase("Points")) {
			String queryStr = new StringBuilder("from TblCustomer where customerId = '")
					.append(entity.getTblCollection().getTblSale()
							.getTblCustomer().getCustomerId())
					.append("'").toString();
			List list = session.createQuery(queryStr).list();
			if (list == null || list.isEmpty()) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext, "invalidCustomer"));
			}
			TblCustomer tblCustomer = (TblCustomer) list.get(0);

			BigDecimal toBeAdded = entity.getAmount();
			toBeAdded = CurrencyUtil.convertCurrency(toBeAdded,
					entity.getTblCollection().getTblSale().getExchangeRate());
			// Points are added back. For example, 8 points plus a converted 12 gives 20.
			BigDecimal newValue = tblCustomer.getPoints().add(toBeAdded,
					NumberUtil.getMathContext());
			if (NumberUtil.bigDecimalCompareTo(newValue,
					BigDecimal.ZERO) < 0) {
				throw new PropagationException(GazelleMessages.getInstance()
						.getCRUDMessage(gazelleContext,
								"insufficientPointsValue"));
			}
			tblCustomer.setPoints(newValue);

			// Unlike the create path, the points branch here saves the customer through
			// safeUpdate.
			CRUDHelper.safeUpdate(tblCustomer, gazelleContext, session,
					transactionTag, false, true);
		}

		// Credit cash
		if (entity.getTblPaymentMethod().getName().equals("Cash")) {
			TblCollection tblCollection = entity.getTblCollection();
			TblSale tblSale = tblCollection.getTblSale();
			// The cash entry is the negated amount, rounded half-up to two places. For example,
			// 12.345 becomes -12.345 and then -12.35, because HALF_UP rounds ties away from zero.
			CRUDHelper.createTblCashActivity(
					BigDecimal
							.ZERO
							.subtract(entity.getAmount(),
									NumberUtil.getMathContext()).setScale(2,
									RoundingMode.HALF_UP),
					new StringBuilder("Collection: ").append(
							tblSale.getReceiptNo()).toString(), tblCollection
							.getTblTerminal(), tblSale.getTblBranch(),
					tblCollection.getTblStaff(), gazelleContext, session,
					transactionTag);
		}

		logger.exitMethod(methodName, null);

		// Returns null, as propagateCreate does.
		return null;
	}

}
