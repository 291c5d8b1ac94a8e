/*
 * Keeps stored balances in step with sale payment rows as they are created, changed or deleted:
 * gift card values, voucher use counts, customer account balances and customer points. Each tenant
 * setting switches on one kind of tracking, and the payment method's name picks which branch runs.
 * Create and delete take off or put back the full converted payment amount. Update applies only
 * the difference between the edited amount and the stored one. Any failed check throws a
 * PropagationException before that branch writes anything. Create also charges the payment through
 * a gateway when one is configured, and cash payments on create or delete add a cash activity
 * entry.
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
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblGiftCard;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSalePayment;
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
 * Has no state of its own apart from the logger, so every call works only on the entity, the
 * context and the Hibernate session passed in.
 */
public class SalePaymentPropagator implements CRUDPropagator<TblSalePayment>
{
	/**
	 * Shared by all instances; each public method logs its entry with all arguments and its exit
	 * with the value it returns.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(SalePaymentPropagator.class);
	
	/**
	 * Takes the payment off whatever balance its method tracks, then charges any configured
	 * gateway, then records cash movement. The branches are separate ifs, but each checks a
	 * different method name, so at most one balance branch runs for a payment. Always returns
	 * null.
	 */
	@Override
	public TblSalePayment propagateCreate(TblSalePayment entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException
	{
		String methodName = "propagateCreate";
		
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		// The setting is read first, so with tracking off the method name is never compared. The
		// name match ignores case.
		if( SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourTrackGiftCardValue() 
			&& entity.getTblPaymentMethod().getName().equalsIgnoreCase("Gift Card") 
			) 
		{
			String queryStr = "from TblGiftCard where serialNo = :serialNo";
			// The payment's reference holds the card serial number. Only the first matching row is
			// used, and no match means the card is unknown.
			List list = session.createQuery(queryStr).setParameter("serialNo", entity.getReference()).list();
			if( list == null || list.isEmpty() ) 
			{
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "invalidGiftCard"));
			}
			else
			{
				List<TblGiftCard> tblGiftCardList = (List<TblGiftCard>) list; 
				TblGiftCard tblGiftCard = tblGiftCardList.get(0);
				
				if( !tblGiftCard.isValid() ) 
				{
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "giftCardMarkedAsInvalid"));
				}
				// Rejects the card when the current date compares after its expiry date in the
				// client's time terms.
				if( DateUtil.compareClientDate(new Date(), tblGiftCard.getExpiryDate(), gazelleContext) > 0 )
				{
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "giftCardHasExpired"));
				}
				
				BigDecimal toBeSubtract = entity.getAmount();
				
				// The sale's exchange rate is combined with the rate from the head-office branch's
				// country to the card branch's country, so the amount is taken off in the card's
				// own currency.
				BigDecimal convertedAmount = CurrencyUtil.convertCurrency(toBeSubtract
					  												    , CurrencyUtil.getCompoundExchangeRate(entity.getTblSale().getExchangeRate()
					  												    									 , CurrencyUtil.getExchangeRate(gazelleContext.getHqTblBranch().getTblCountry(), tblGiftCard.getTblBranch().getTblCountry())
					  												    									  )
					  												    );
				toBeSubtract = convertedAmount;
					
				// For example, a card holding 100 and a converted payment of 30 gives 70. A
				// converted payment of 120 gives -20, which the next check rejects, leaving the
				// card untouched.
				BigDecimal newValue = tblGiftCard.getValue().subtract(toBeSubtract, NumberUtil.getMathContext());
				if( NumberUtil.bigDecimalCompareTo(newValue, BigDecimal.ZERO) < 0 )
				{
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "insufficientGiftCardValue"));
				}
				tblGiftCard.setValue(newValue);
				// Runs only once every check has passed, so a rejected payment leaves the card's
				// stored value unchanged.
				CRUDHelper.safeUpdate(tblGiftCard, gazelleContext, session, transactionTag, false, true);
			}
		}
		// Here the reference is matched against the voucher code, not a serial number.
		if( SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourTrackVoucher() 
			&& entity.getTblPaymentMethod().getName().equalsIgnoreCase("Voucher") 
			) 
		{
			String queryStr = "from TblVoucher where code = :code";
			List list = session.createQuery(queryStr).setParameter("code", entity.getReference()).list();
			if( list == null || list.isEmpty() ) 
			{
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "invalidVoucher"));
			}
			else
			{
				List<TblVoucher> tblVoucherList = (List<TblVoucher>) list; 
				TblVoucher tblVoucher = tblVoucherList.get(0);
				
				if( !tblVoucher.isValid() ) 
				{
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "invalidVoucher"));
				}
				if( DateUtil.compareClientDate(new Date(), tblVoucher.getEndDate(), gazelleContext) > 0 )
				{
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "voucherHasExpired"));
				}
				
				BigDecimal convertedAmount = CurrencyUtil.convertCurrency(entity.getAmount()
				    												    , CurrencyUtil.getCompoundExchangeRate(entity.getTblSale().getExchangeRate()
				    												    									 , CurrencyUtil.getExchangeRate(gazelleContext.getHqTblBranch().getTblCountry(), tblVoucher.getTblBranch().getTblCountry())
				    												    									  )
				    												    );
					
				// A voucher covers at most its face value. A converted payment above that value is
				// rejected, but any amount up to and including it is accepted.
				if( NumberUtil.bigDecimalCompareTo(convertedAmount, tblVoucher.getValue()) > 0 )
				{
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "invalidVoucherValue"));
				}
				
				// Each payment uses up one voucher, whatever its amount. With an unused count of 0
				// the result is -1, and the payment is refused.
				int newUnusedQty = tblVoucher.getUnusedQty() - 1;
				
				if( newUnusedQty < 0 )
				{
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "invalidVoucher"));
				}
				
				tblVoucher.setUnusedQty(newUnusedQty);
				
				CRUDHelper.safeUpdate(tblVoucher, gazelleContext, session, transactionTag, false, true);
			}
		}
		// The account and points branches find the customer through the sale, not through the
		// payment reference.
		if( SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourTrackCustomerAccountValue() 
			&& entity.getTblPaymentMethod().getName().equalsIgnoreCase("Account")
			)
		{
			// The customer whose id is 1 may not pay from an account. The same id is refused for
			// points below.
			if( entity.getTblSale().getTblCustomer().getCustomerId().intValue() == 1 )
			{
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "cannotUseAccountPaymentMethodFor"));
			}
			
			// The customer id is joined into the query text inside quotes instead of being bound
			// as a parameter, unlike the gift card and voucher queries.
			String queryStr = new StringBuilder("from TblCustomer where customerId = '")
				  				  .append(entity.getTblSale().getTblCustomer().getCustomerId()).append("'")
				  				  .toString();
			List list = session.createQuery(queryStr).list();
			if( list == null || list.isEmpty() ) 
			{
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "invalidCustomer"));
			}
			else
			{
				List<TblCustomer> tblCustomerList = (List<TblCustomer>) list; 
				TblCustomer tblCustomer = tblCustomerList.get(0);
				
				// Only the sale's own exchange rate is applied here. No branch country rate is
				// involved, unlike for cards and vouchers.
				BigDecimal toBeSubtract = entity.getAmount();
				toBeSubtract = CurrencyUtil.convertCurrency(toBeSubtract, entity.getTblSale().getExchangeRate());
				// The new balance is stored even when it falls below zero. This branch has no
				// insufficient-funds rejection, unlike the gift card and points branches.
				BigDecimal newValue = tblCustomer.getAccount().subtract(toBeSubtract, NumberUtil.getMathContext());
				
				NumberUtil.bigDecimalCompareTo(newValue, BigDecimal.ZERO);
				
				tblCustomer.setAccount(newValue);
				CRUDHelper.safeUpdate(tblCustomer, gazelleContext, session, transactionTag, false, true);
			}
		}
		
		// Same lookup as the account branch, but it reduces the points total and does reject a
		// negative result.
		if( SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourTrackCustomerPointsValue() 
			&& entity.getTblPaymentMethod().getName().equalsIgnoreCase("Points")
			)
		{
			if( entity.getTblSale().getTblCustomer().getCustomerId().intValue() == 1 )
			{
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "cannotUsePointsPaymentMethodFor"));
			}
			
			String queryStr = new StringBuilder("from TblCustomer where customerId = '")
				  				  .append(entity.getTblSale().getTblCustomer().getCustomerId()).append("'")
				  				  .toString();
			List list = session.createQuery(queryStr).list();
			if( list == null || list.isEmpty() ) 
			{
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "invalidCustomer"));
			}
			else
			{
				List<TblCustomer> tblCustomerList = (List<TblCustomer>) list; 
				TblCustomer tblCustomer = tblCustomerList.get(0);
				
				BigDecimal toBeSubtract = entity.getAmount();
				toBeSubtract = CurrencyUtil.convertCurrency(toBeSubtract, entity.getTblSale().getExchangeRate());
				BigDecimal newValue = tblCustomer.getPoints().subtract(toBeSubtract, NumberUtil.getMathContext());
				
				// A points total of 50 and a converted payment of 60 gives -10, so the payment
				// fails with insufficientPointsValue.
				if( NumberUtil.bigDecimalCompareTo(newValue, BigDecimal.ZERO) < 0 )
				{
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "insufficientPointsValue"));
				}
				
				tblCustomer.setPoints(newValue);
				CRUDHelper.safeUpdate(tblCustomer, gazelleContext, session, transactionTag, false, true);
			}
		}

		//invoke payment processor:
		Gateway gateway = GatewayManager.getInstance().getGateway(entity.getTblPaymentMethod(), gazelleContext.getTenant());
		if( gateway != null )
		{
			BigDecimal toBePaid = entity.getAmount();
			// The gateway gets the amount converted with the sale's rate, together with the
			// currency of the sale branch's country.
			toBePaid = CurrencyUtil.convertCurrency(toBePaid, entity.getTblSale().getExchangeRate());
			String ref = gateway.pay(entity.getTblSale().getReceiptNo(), entity.getTblSale().getTblBranch().getTblCountry().getCurrency(), toBePaid, entity.getReference(), entity.getTblPaymentMethod(), gazelleContext, session);
			// Whatever reference the gateway returns replaces the one the caller supplied. The
			// entity is updated in the session so the new reference is kept.
			entity.setReference(ref);	//set reference returned by gateway
			session.update(entity);
		}
		
		// Unlike the other name checks this match is case-sensitive, so only the exact name "Cash"
		// creates a cash activity. It runs on the raw payment amount, with no currency conversion.
		if( entity.getTblPaymentMethod().getName().equals("Cash") )
		{
			TblSale tblSale = entity.getTblSale();
			// Rounded half up to two places, so 12.345 is recorded as 12.35.
			CRUDHelper.createTblCashActivity(entity.getAmount().setScale(2, RoundingMode.HALF_UP)
										   , "Sale: " + tblSale.getReceiptNo()
										   , tblSale.getTblTerminal()
										   , tblSale.getTblBranch()
										   , tblSale.getTblStaff()
										   , gazelleContext
										   , session
										   , transactionTag
										   );
		}
		
		logger.exitMethod(methodName, null);
		// The caller receives null from create whichever branches ran.
		return null;
	}
	/**
	 * Handles an edited payment by applying only the change in amount. The branches form an
	 * else-if chain, so only one runs, in order: gift card, then account, then points. Voucher
	 * payments, gateways and cash are not handled on update. A matching branch returns the merged
	 * entity; with no match nothing is changed and null is returned.
	 */
	@Override
	public TblSalePayment propagateUpdate(TblSalePayment entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException
	{
		String methodName = "propagateUpdate";
		
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		if( SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourTrackGiftCardValue() 
		    && entity.getTblPaymentMethod().getName().equalsIgnoreCase("Gift Card") 
		    ) 
		{
			// The edited object is evicted from the session first, so that loading by the same id
			// gives the stored row with its old amount and not this same instance.
			TblSalePayment newEntity = entity;
			session.evict(newEntity);
			TblSalePayment currentEntity = (TblSalePayment)session.load(TblSalePayment.class, newEntity.getSalePaymentId());
			
			// The card is looked up by the edited entity's reference. If the reference changed,
			// the difference is applied to the new card.
			String queryStr = "from TblGiftCard where serialNo = :serialNo";
			List list = session.createQuery(queryStr).setParameter("serialNo", entity.getReference()).list();
			if( list == null || list.isEmpty() ) 
			{
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "invalidGiftCard"));
			}
			else
			{
				List<TblGiftCard> tblGiftCardList = (List<TblGiftCard>) list; 
				TblGiftCard tblGiftCard = tblGiftCardList.get(0);
				
				if( !tblGiftCard.isValid() ) 
				{
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "giftCardMarkedAsInvalid"));
				}
				if( DateUtil.compareClientDate(new Date(), tblGiftCard.getExpiryDate(), gazelleContext) > 0 )
				{
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "giftCardHasExpired"));
				}
				
				BigDecimal toBeSubtract = newEntity.getAmount();
				// Paying 50 where 30 was stored gives 20 more to take off the card. Lowering it to
				// 10 gives -20, and subtracting that puts 20 back on the card.
				toBeSubtract = toBeSubtract.subtract(currentEntity.getAmount(), NumberUtil.getMathContext()); //get difference
				BigDecimal convertedAmount = CurrencyUtil.convertCurrency(toBeSubtract
																	    , CurrencyUtil.getCompoundExchangeRate(entity.getTblSale().getExchangeRate()
																	    									 , CurrencyUtil.getExchangeRate(gazelleContext.getHqTblBranch().getTblCountry(), tblGiftCard.getTblBranch().getTblCountry())
																	    									  )
					    												    );
				toBeSubtract = convertedAmount;
					
				BigDecimal newValue = tblGiftCard.getValue().subtract(toBeSubtract, NumberUtil.getMathContext());
				
				// Only the net effect can fail. Raising a payment past what the card has left is
				// rejected, while lowering a payment always passes this check.
				if( NumberUtil.bigDecimalCompareTo(newValue, BigDecimal.ZERO) < 0 )
				{
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "insufficientGiftCardValue"));
				}
				tblGiftCard.setValue(newValue);
				CRUDHelper.safeUpdate(tblGiftCard, gazelleContext, session, transactionTag, false, true);
				
				// Merging copies the edited detached state onto the session's persistent instance.
				// The managed copy is what gets logged and returned.
				newEntity = (TblSalePayment)session.merge(newEntity);
				logger.exitMethod(methodName, newEntity);
				
				return newEntity;
			}
		}
		else if( SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourTrackCustomerAccountValue() 
				 && entity.getTblPaymentMethod().getName().equalsIgnoreCase("Account")
				)
		{
			TblSalePayment newEntity = entity;
			session.evict(newEntity);
			TblSalePayment currentEntity = (TblSalePayment)session.load(TblSalePayment.class, newEntity.getSalePaymentId());
			
			String queryStr = new StringBuilder("from TblCustomer where customerId = '")
				  				  .append(entity.getTblSale().getTblCustomer().getCustomerId()).append("'")
				  				  .toString();
			List list = session.createQuery(queryStr).list();
			if( list == null || list.isEmpty() ) 
			{
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "invalidCustomer"));
			}
			else
			{
				List<TblCustomer> tblCustomerList = (List<TblCustomer>) list; 
				TblCustomer tblCustomer = tblCustomerList.get(0);
				
				BigDecimal toBeSubtract = newEntity.getAmount();
				toBeSubtract = toBeSubtract.subtract(currentEntity.getAmount(), NumberUtil.getMathContext()); //get difference
				// The amount difference is converted with the sale's rate, the same way the
				// account branch of create does it.
				toBeSubtract = CurrencyUtil.convertCurrency(toBeSubtract, entity.getTblSale().getExchangeRate());
				// As on create, the account balance is stored even when it falls below zero.
				BigDecimal newValue = tblCustomer.getAccount().subtract(toBeSubtract, NumberUtil.getMathContext());
				
				NumberUtil.bigDecimalCompareTo(newValue, BigDecimal.ZERO);
				
				tblCustomer.setAccount(newValue);
				CRUDHelper.safeUpdate(tblCustomer, gazelleContext, session, transactionTag, false, true);
				
				newEntity = (TblSalePayment)session.merge(newEntity);
				logger.exitMethod(methodName, newEntity);
				
				return newEntity;
			}
		}
		else if( SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourTrackCustomerPointsValue() 
				 && entity.getTblPaymentMethod().getName().equalsIgnoreCase("Points")
				)
		{
			TblSalePayment newEntity = entity;
			session.evict(newEntity);
			TblSalePayment currentEntity = (TblSalePayment)session.load(TblSalePayment.class, newEntity.getSalePaymentId());
			
			String queryStr = new StringBuilder("from TblCustomer where customerId = '")
				  				  .append(entity.getTblSale().getTblCustomer().getCustomerId()).append("'")
				  				  .toString();
			List list = session.createQuery(queryStr).list();
			if( list == null || list.isEmpty() ) 
			{
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "invalidCustomer"));
			}
			else
			{
				List<TblCustomer> tblCustomerList = (List<TblCustomer>) list; 
				TblCustomer tblCustomer = tblCustomerList.get(0);
				
				BigDecimal toBeSubtract = newEntity.getAmount();
				toBeSubtract = toBeSubtract.subtract(currentEntity.getAmount(), NumberUtil.getMathContext()); //get difference
				toBeSubtract = CurrencyUtil.convertCurrency(toBeSubtract, entity.getTblSale().getExchangeRate());
				BigDecimal newValue = tblCustomer.getPoints().subtract(toBeSubtract, NumberUtil.getMathContext());
				
				// The points check applies to the net result. For example, 10 points left and a
				// raise of 15 gives -5, which is rejected.
				if( NumberUtil.bigDecimalCompareTo(newValue, BigDecimal.ZERO) < 0 )
				{
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "insufficientPointsValue"));
				}
				
				tblCustomer.setPoints(newValue);
				CRUDHelper.safeUpdate(tblCustomer, gazelleContext, session, transactionTag, false, true);
				
				newEntity = (TblSalePayment)session.merge(newEntity);
				logger.exitMethod(methodName, newEntity);
				
				return newEntity;
			}
		}
		
		// Reached only when no tracked method matched. The entity was never evicted in that case,
		// and null is returned.
		logger.exitMethod(methodName, null);
		return null;
	}
	/**
	 * Reverses a payment being deleted: it puts amounts back on cards, accounts and points, frees
	 * one voucher use, and records a negative cash activity. No gateway is called. Always returns
	 * null.
	 */
	@Override
	public TblSalePayment propagateDelete(TblSalePayment entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException
	{
		String methodName = "propagateDelete";
		
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);
		
		if( SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourTrackGiftCardValue() 
			&& entity.getTblPaymentMethod().getName().equalsIgnoreCase("Gift Card")
			) 
		{
			String queryStr = "from TblGiftCard where serialNo = :serialNo";
			List list = session.createQuery(queryStr).setParameter("serialNo", entity.getReference()).list();
			if( list == null || list.isEmpty() ) 
			{
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "invalidGiftCard"));
			}
			else
			{
				List<TblGiftCard> tblGiftCardList = (List<TblGiftCard>) list; 
				TblGiftCard tblGiftCard = tblGiftCardList.get(0);
				
				// Validity and expiry are checked before the refund too, so deleting a payment
				// made with a card that has since expired or been marked invalid throws and puts
				// nothing back.
				if( !tblGiftCard.isValid() ) 
				{
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "giftCardMarkedAsInvalid"));
				}
				if( DateUtil.compareClientDate(new Date(), tblGiftCard.getExpiryDate(), gazelleContext) > 0 )
				{
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "giftCardHasExpired"));
				}
				
				BigDecimal toBeAdded = entity.getAmount();
				
				BigDecimal convertedAmount = CurrencyUtil.convertCurrency(toBeAdded
					  												    , CurrencyUtil.getCompoundExchangeRate(entity.getTblSale().getExchangeRate()
					  												    									 , CurrencyUtil.getExchangeRate(gazelleContext.getHqTblBranch().getTblCountry(), tblGiftCard.getTblBranch().getTblCountry())
					  												    									  )
					  												    );
				toBeAdded = convertedAmount;
					
				// The refund uses the same combined rate as create, so a card that went from 100
				// to 70 returns to 100 if the rates are unchanged.
				BigDecimal newValue = tblGiftCard.getValue().add(toBeAdded, NumberUtil.getMathContext());
				// After adding, the result can be negative only if the stored value or the
				// converted amount was already negative.
				if( NumberUtil.bigDecimalCompareTo(newValue, BigDecimal.ZERO) < 0 )
				{
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "insufficientGiftCardValue"));
				}
				tblGiftCard.setValue(newValue);
				CRUDHelper.safeUpdate(tblGiftCard, gazelleContext, session, transactionTag, false, true);
			}
		}
		if( SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourTrackVoucher() 
			&& entity.getTblPaymentMethod().getName().equalsIgnoreCase("Voucher") 
			) 
		{
			String queryStr = "from TblVoucher where code = :code";
			List list = session.createQuery(queryStr).setParameter("code", entity.getReference()).list();
			if( list == null || list.isEmpty() ) 
			{
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "invalidVoucher"));
			}
			else
			{
				List<TblVoucher> tblVoucherList = (List<TblVoucher>) list; 
				TblVoucher tblVoucher = tblVoucherList.get(0);
				
				if( !tblVoucher.isValid() ) 
				{
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "invalidVoucher"));
				}
				if( DateUtil.compareClientDate(new Date(), tblVoucher.getEndDate(), gazelleContext) > 0 )
				{
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "voucherHasExpired"));
				}
				
				BigDecimal convertedAmount = CurrencyUtil.convertCurrency(entity.getAmount()
				  												    , CurrencyUtil.getCompoundExchangeRate(entity.getTblSale().getExchangeRate()
				  												    									 , CurrencyUtil.getExchangeRate(gazelleContext.getHqTblBranch().getTblCountry(), tblVoucher.getTblBranch().getTblCountry())
				  												    									  )
				  												    );
				
				// The face-value check runs on delete as well, so a payment above the voucher's
				// value cannot be reversed here.
				if( NumberUtil.bigDecimalCompareTo(convertedAmount, tblVoucher.getValue()) > 0 )
				{
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "invalidVoucherValue"));
				}
					
				// No upper limit is checked, so the unused count is simply raised by one for each
				// deleted voucher payment.
				int newUnusedQty = tblVoucher.getUnusedQty() + 1;
				
				tblVoucher.setUnusedQty(newUnusedQty);
			
				CRUDHelper.safeUpdate(tblVoucher, gazelleContext, session, transactionTag, false, true);
			}
		}
		if( SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourTrackCustomerAccountValue() 
			&& entity.getTblPaymentMethod().getName().equalsIgnoreCase("Account")
			)
		{
			String queryStr = new StringBuilder("from TblCustomer where customerId = '")
				  				  .append(entity.getTblSale().getTblCustomer().getCustomerId()).append("'")
				  				  .toString();
			List list = session.createQuery(queryStr).list();
			if( list == null || list.isEmpty() ) 
			{
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "invalidCustomer"));
			}
			else
			{
				List<TblCustomer> tblCustomerList = (List<TblCustomer>) list; 
				TblCustomer tblCustomer = tblCustomerList.get(0);
				
				// The reversal converts with the sale's current exchange rate, which could differ
				// from the rate used on create if the sale's rate has changed.
				BigDecimal toBeAdded = entity.getAmount();
				toBeAdded = CurrencyUtil.convertCurrency(toBeAdded, entity.getTblSale().getExchangeRate());
				BigDecimal newValue = tblCustomer.getAccount().add(toBeAdded, NumberUtil.getMathContext());
				
				NumberUtil.bigDecimalCompareTo(newValue, BigDecimal.ZERO);
				
				tblCustomer.setAccount(newValue);
				CRUDHelper.safeUpdate(tblCustomer, gazelleContext, session, transactionTag, false, true);
			}
		}
		if( SettingsManager.getInstance(gazelleContext.getTenant()).getBehaviourTrackCustomerPointsValue() 
			&& entity.getTblPaymentMethod().getName().equalsIgnoreCase("Points")
			)
		{
			String queryStr = new StringBuilder("from TblCustomer where customerId = '")
				  				  .append(entity.getTblSale().getTblCustomer().getCustomerId()).append("'")
				  				  .toString();
			List list = session.createQuery(queryStr).list();
			if( list == null || list.isEmpty() ) 
			{
				throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "invalidCustomer"));
			}
			else
			{
				List<TblCustomer> tblCustomerList = (List<TblCustomer>) list; 
				TblCustomer tblCustomer = tblCustomerList.get(0);
				
				BigDecimal toBeAdded = entity.getAmount();
				toBeAdded = CurrencyUtil.convertCurrency(toBeAdded, entity.getTblSale().getExchangeRate());
				// Adds the converted amount back to the points total. The following check fails
				// only when the result is still below zero.
				BigDecimal newValue = tblCustomer.getPoints().add(toBeAdded, NumberUtil.getMathContext());
				
				if( NumberUtil.bigDecimalCompareTo(newValue, BigDecimal.ZERO) < 0 )
				{
					throw new PropagationException(GazelleMessages.getInstance().getCRUDMessage(gazelleContext, "insufficientPointsValue"));
				}
				
				tblCustomer.setPoints(newValue);
				CRUDHelper.safeUpdate(tblCustomer, gazelleContext, session, transactionTag, false, true);
			}
		}
		
		if( entity.getTblPaymentMethod().getName().equals("Cash") )
		{
			TblSale tblSale = entity.getTblSale();
			// The amount is negated before rounding, so 12.345 becomes -12.35 (half up rounds away
			// from zero), offsetting the +12.35 recorded on create.
			CRUDHelper.createTblCashActivity((BigDecimal.ZERO.subtract(entity.getAmount(), NumberUtil.getMathContext())).setScale(2, RoundingMode.HALF_UP)
										   , "Sale: " + tblSale.getReceiptNo()
										   , tblSale.getTblTerminal()
										   , tblSale.getTblBranch()
										   , tblSale.getTblStaff()
										   , gazelleContext
										   , session
										   , transactionTag
										   );
		}
		
		// The exit is logged with null, matching the value returned.
		logger.exitMethod(methodName, null);
		return null;
	}
}
