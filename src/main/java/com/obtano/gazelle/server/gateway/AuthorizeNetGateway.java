/*
 * Charges a card through the Authorize.Net AIM API after converting the amount into US dollars.
 * One gateway per tenant is kept in a static map; getInstance creates it on first request and
 * removeInstance discards it. The currency conversion table is built from the TblCountry rows by
 * init, either through refresh or lazily on the first pay, and is read under the instance lock.
 * pay parses four comma-separated settings from the payment method and posts an auth-capture
 * transaction. On approval it audits the payment and returns a masked card label; on decline or
 * error it throws.
 */
package com.obtano.gazelle.server.gateway;

import com.obtano.gazelle.server.gateway.base.Gateway;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.AuditUtil;
import com.obtano.gazelle.server.util.GatewayUtil;
import com.obtano.gazelle.shared.entity.TblCountry;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.NumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.authorize.DeviceType;
import net.authorize.Environment;
import net.authorize.MarketType;
import net.authorize.Merchant;
import net.authorize.TransactionType;
import net.authorize.aim.Transaction;
import net.authorize.aim.cardpresent.Result;
import net.authorize.data.Order;
import net.authorize.data.creditcard.CreditCard;

import org.hibernate.Query;
import org.hibernate.Session;

public class AuthorizeNetGateway implements Gateway {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(AuthorizeNetGateway.class);

	/**
	 * Maps currency name and currency code to the factor that turns an amount in that currency
	 * into USD; null until init has run, and set back to null while init rebuilds it.
	 */
	private Map<String, Double>		currencyConversionMap	= null;
	/**
	 * Gateways by tenant name; every access goes through the static synchronized methods.
	 */
	private static Map<String, AuthorizeNetGateway>		INSTANCES	= new HashMap<String, AuthorizeNetGateway>();
	private String tenant;

	private AuthorizeNetGateway(String tenant)
	{

	}

	/**
	 * Returns the tenant's existing gateway or creates and registers one, so repeated calls with
	 * the same tenant share one instance and its conversion table.
	 */
	public static synchronized AuthorizeNetGateway getInstance(String tenant)
	{
		AuthorizeNetGateway instance = INSTANCES.get(tenant);
		if (instance == null)
		{
			instance = new AuthorizeNetGateway(tenant);
			INSTANCES.put(tenant, instance);
		}
		return instance;
	}

	/**
	 * Rebuilds the conversion table from the country rows the session now reads.
	 */
	public void refresh(Session session) throws GazelleException {
		init(session);
	}

	/**
	 * The next getInstance for this tenant builds a fresh gateway whose table is empty until first
	 * use.
	 */
	public static synchronized void removeInstance(String tenant) {
		INSTANCES.remove(tenant);
	}

	/**
	 * Holds the instance lock, as does the block in pay, so pay never reads a half-built table; if
	 * no USD country is found the exception leaves the field null and the next pay tries again.
	 */
	private synchronized void init(Session session) throws GazelleException {

		final String methodName = "init";
		logger.enterMethod(methodName, session);

		currencyConversionMap = null;
		HashMap<String, Double> conversionMap = new HashMap<String, Double>();

		String currencyProp = "USD";
		TblCountry referenceCountry = null;

		final String queryString = "from TblCountry";
		Query query = session.createQuery(queryString);
		List<TblCountry> countries = query.list();

		// The reference country is the first row whose currency code, or failing that its currency
		// name, equals USD ignoring case.
		if (currencyProp != null && !currencyProp.isEmpty()) {
			for (int i = 0; i < countries.size(); i++) {
				TblCountry tblCountry = countries.get(i);
				if (tblCountry.getCurrencyCode() != null && tblCountry.getCurrencyCode().equalsIgnoreCase(currencyProp)) {
					referenceCountry = tblCountry;
					break;
				} else if (tblCountry.getCurrency() != null && tblCountry.getCurrency().equalsIgnoreCase(currencyProp)) {
					referenceCountry = tblCountry;
					break;
				}
			}
		}
		if (referenceCountry == null) {
			throw new GazelleException("Country with USD Currency not found");
		}
		// Conversion factors from each currency into the USD reference currency
		double refRate = referenceCountry.getExchangeRate();
		for (int i = 0; i < countries.size(); i++) {
			TblCountry tblCountry = countries.get(i);
			// If the USD row's exchange rate is 1.0 and a row's is 0.8, the factor is 1.0 / 0.8 =
			// 1.25, so 100 of that currency becomes 125 USD.
			double rate = refRate / tblCountry.getExchangeRate();
			// Keyed by currency name and currency code; when several countries share one, the last
			// in the list wins.
			conversionMap.put(tblCountry.getCurrency(), rate);
			if (tblCountry.getCurrencyCode() != null) {
				conversionMap.put(tblCountry.getCurrencyCode(), rate);
			}
		}
		currencyConversionMap = conversionMap;

		logger.debug(methodName, "Authorize.Net init() complete : " + currencyConversionMap.toString());

		logger.exitMethod(methodName);
	}

	@Override
	public String pay(String receiptNo, String currencyCode, BigDecimal amount, String reference, TblPaymentMethod tblPaymentMethod, GazelleContext gazelleContext, Session session) throws GazelleException {

		final String methodName = "pay";
		logger.enterMethod(methodName, amount, tblPaymentMethod, gazelleContext);

		String transactionResult = "";

		// The parameter must hold exactly four comma-separated fields, taken as apiLoginID,
		// transactionKey, MD5Value and the environment name; any other count is rejected.
		if (tblPaymentMethod.getParameter() == null) {
			throw new GazelleException("Invalid Authorize.Net Parameter");
		}
		String settingsSplitted[] = tblPaymentMethod.getParameter().split(",");
		if (settingsSplitted.length != 4) {
			throw new GazelleException("Invalid Authorize.Net Parameter");
		}

		String apiLoginID = settingsSplitted[0];
		String transactionKey = settingsSplitted[1];
		String MD5Value = settingsSplitted[2];
		String environmentStr = settingsSplitted[3];

		Map<String, Double> conversionMap;
		// The reference is taken under the lock, so a concurrent refresh replaces the field
		// without changing the map this call goes on to read.
		synchronized (this) {
			if (currencyConversionMap == null) {
				init(session);
			}
			conversionMap = currencyConversionMap;
		}
		// Looked up by the map's currency-code or currency-name key; a currency with no entry gives
		// null and fails on unboxing.
		double conversion = conversionMap.get(currencyCode).doubleValue();

		// Names are matched ignoring case; an unrecognised name leaves the production environment
		// in place.
		Environment environment = Environment.PRODUCTION;
		if (environmentStr.equalsIgnoreCase("SANDBOX")) {
			environment = Environment.SANDBOX;
		} else if (environmentStr.equalsIgnoreCase("SANDBOX_TESTMODE")) {
			environment = Environment.SANDBOX_TESTMODE;
		} else if (environmentStr.equalsIgnoreCase("PRODUCTION")) {
			environment = Environment.PRODUCTION;
		} else if (environmentStr.equalsIgnoreCase("PRODUCTION_TESTMODE")) {
			environment = Environment.PRODUCTION_TESTMODE;
		} else if (environmentStr.equalsIgnoreCase("CUSTOM")) {
			// a custom environment's gateway address comes from the system property authorizenet.url
			String url = System.getProperty("authorizenet.url");
			environment = Environment.createEnvironment(url, url, url);
		}

		Merchant merchant = Merchant.createMerchant(environment, apiLoginID, transactionKey);
		merchant.setDeviceType(DeviceType.VIRTUAL_TERMINAL);
		merchant.setMarketType(MarketType.RETAIL);

		merchant.setMD5Value(MD5Value);

		CreditCard creditCard = CreditCard.createCreditCard();
		// The card is described only by track-1 data that GatewayUtil derives from the reference
		// argument.
		creditCard.setTrack1(GatewayUtil.getTrack1(reference));

		// For example, a factor of 1.25 and an amount of 19.99 give 24.9875, which rounds half-up
		// to 24.99.
		BigDecimal convertedAmount = new BigDecimal(conversion, NumberUtil.getMathContext()).multiply(amount).setScale(2, RoundingMode.HALF_UP);
		net.authorize.aim.Transaction authCaptureTransaction = merchant.createAIMTransaction(TransactionType.AUTH_CAPTURE, convertedAmount);
		authCaptureTransaction.setCreditCard(creditCard);

		Order order = Order.createOrder();
		// Receipt number, a dash and a random number from 0 to 998, e.g. R1001-42.
		order.setInvoiceNumber(receiptNo + "-" + new Random().nextInt(999));
		order.setDescription("Gazelle");
		authCaptureTransaction.setOrder(order);
		Result<?> result = (Result<?>) merchant.postTransaction(authCaptureTransaction);

		if (result.isApproved()) {
			// The approved result's target is cast to the AIM transaction to read back the card
			// type and number.
			CreditCard transactionCreditCard = ((Transaction) result.getTarget()).getCreditCard();

			String cardType = transactionCreditCard.getCardType().getValue();
			String cardNumber = transactionCreditCard.getCreditCardNumber();
			String last4Digits = "";
			if (cardNumber != null) {
				// Keeps the last four characters, e.g. 4111111111111111 gives 1111; numbers of
				// four characters or fewer are used whole.
				last4Digits = cardNumber.length() > 4 ? cardNumber.substring(cardNumber.length() - 4) : cardNumber;
			}
			transactionResult = cardType + " *" + last4Digits;

			String subject = AuditUtil.getSubject(gazelleContext);
			// The audit entry records the card label, transaction id, hash and converted USD
			// amount under the localized payment and success messages.
			String toLog = "CARD : " + transactionResult + ", TRANSID : " + result.getTransId() + ", TRANSHASH : " + result.getTransHash() + ", AMOUNT : (USD) " + convertedAmount.toString();
			AuditUtil.audit(subject, "AUTHORIZE.NET", GazelleMessages.getInstance().getWWWMessage(gazelleContext, "payment"), GazelleMessages.getInstance().getWWWMessage(gazelleContext, "success"), toLog, session);

			logger.exitMethod(methodName, result);
			return transactionResult;
		} else if (result.isDeclined()) {
			// Declines and other failures both report only the first response reason code and its
			// text.
			throw new GazelleException("Authorize.Net DECLINED : " + result.getResponseReasonCodes().get(0) + " : "
					                   + result.getResponseReasonCodes().get(0).getReasonText());
		} else {
			throw new GazelleException("Authorize.Net ERROR : " + result.getResponseReasonCodes().get(0) + " : "
					                   + result.getResponseReasonCodes().get(0).getReasonText());
		}
	}

}
