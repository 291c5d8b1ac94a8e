/*
 * Runs PayPal Express Checkout for one tenant over the NVP API. getInstance keeps one shared
 * object per tenant that holds the 'Paypal' payment method row, its parsed settings and a currency
 * conversion table. init(cart, context) copies these into a fresh checkout object. On that object,
 * initialiseCheckOut sends SetExpressCheckout, keeps the returned token and returns the redirect
 * URL. finaliseCheckOut then checks the token, sends DoExpressCheckoutPayment, audits the outcome
 * and builds a sale payment, and refundTransaction sends a full refund for the cart amount.
 */
package com.obtano.gazelle.server.www.paypal;

import com.paypal.sdk.core.nvp.NVPDecoder;
import com.paypal.sdk.core.nvp.NVPEncoder;
import com.paypal.sdk.exceptions.PayPalException;
import com.paypal.sdk.services.NVPCallerServices;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.AuditUtil;
import com.obtano.gazelle.shared.action.CheckOut;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCountry;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSalePayment;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.shared.util.CurrencyUtil;
import com.obtano.gazelle.shared.www.Cart;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class GazellePaypal implements Serializable {

	/**
	 * PayPal NVP API version
	 */
	final static String PAYPAL_API_VERSION = "74.0";

	private static final long serialVersionUID = -6941221726475024911L;

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(GazellePaypal.class);

	private Cart cart;
	private String tenant;
	private String token;
	private GazelleContext gazelleContext;
	private PaypalProperties paypalProperties;
	
	/**
	 * Holds the single payment method row named 'Paypal'. It is null until init(Session) runs, and
	 * it is attached to each TblSalePayment that finaliseCheckOut creates.
	 */
	private TblPaymentMethod tblPaymentMethod = null;

	/**
	 * Maps a currency code to the factor refRate / countryRate that is passed to PaypalUtil with
	 * the cart. A reload assigns a new map rather than changing this one, so checkout objects made
	 * earlier keep the rates they were given.
	 */
	private Map<String, Double> currencyConversionMap = null;

	/**
	 * Holds the shared object for each tenant; it is only read or changed inside the two
	 * synchronized static methods.
	 */
	private static Map<String, GazellePaypal> INSTANCES = new HashMap<String, GazellePaypal>();

	private GazellePaypal(String tenant) {
		super();
		this.tenant = tenant;
	}

	/**
	 * Creates the object lazily, one per tenant. A new object has no settings until init(Cart,
	 * ...) or refresh loads them.
	 */
	public static synchronized GazellePaypal getInstance(String tenant) {
		GazellePaypal instance = INSTANCES.get(tenant);
		if (instance == null) {
			instance = new GazellePaypal(tenant);
			INSTANCES.put(tenant, instance);
		}
		return instance;
	}

	/**
	 * The next getInstance for this tenant builds a new object, which loads the database settings
	 * again on first use.
	 */
	public static synchronized void removeInstance(String tenant) {
		INSTANCES.remove(tenant);
	}

	/**
	 * A check-out of its own: it shares the tenant's PayPal settings and keeps its own cart, token and context.
	 */
	public GazellePaypal init(Cart cart, GazelleContext gazelleContext) throws GazelleException {
		// The shared object loads settings only once, in a session it opens itself; later calls
		// reuse the loaded row, settings and map.
		if (tblPaymentMethod == null) {
			init(null);
		}
		// The copy shares references to the row, the settings object and the map, so a later
		// refresh that updates paypalProperties in place is seen by existing checkouts.
		GazellePaypal checkOut = new GazellePaypal(tenant);
		checkOut.tblPaymentMethod = tblPaymentMethod;
		checkOut.paypalProperties = paypalProperties;
		checkOut.currencyConversionMap = currencyConversionMap;
		checkOut.setCart(cart);
		checkOut.setGazelleContext(gazelleContext);
		return checkOut;
	}

	/**
	 * Reloads inside the caller's session; that session is neither committed nor closed here.
	 */
	public void refresh(Session session) throws GazelleException {
		init(session);
	}

	/**
	 * Requires exactly one payment method named 'Paypal', parses its settings and chooses a
	 * reference country whose currency matches the PayPal currency. It then fills the map with the
	 * reference exchange rate divided by each country's rate. For example, with a reference rate
	 * of 1.5 and a country rate of 3.0 that country gets 0.5, and the reference country itself
	 * gets 1.0.
	 */
	@SuppressWarnings("unchecked")
	private void init(Session session) throws GazelleException {
		final String methodName = "init";
		logger.enterMethod(methodName);

		// The map is replaced before any lookup, so it stays empty when WWW is disabled, and it is
		// empty or partly filled if a later step throws.
		currencyConversionMap = new HashMap<String, Double>();

		Session hibSession = null;
		Transaction tx = null;

		String queryString = "from TblPaymentMethod where name = 'Paypal'";

		// With no session passed in, this method opens, commits and closes its own session.
		if (session == null) {
			hibSession = HibernateContext.getSessionFactory(tenant).openSession();
			tx = hibSession.beginTransaction();
		} else {
			hibSession = session;
		}

		Query query = hibSession.createQuery(queryString);

		List<TblPaymentMethod> list = query.list();

		// Zero matching rows and duplicate rows both fail. A session this method opened is closed
		// before the throw.
		if (list.size() != 1) {
			if (session == null) {
				hibSession.close();
			}

			throw new GazelleException("No Paypal payment method in database");
		}

		tblPaymentMethod = list.get(0);

		if (EntitlementManager.getInstance(tenant).getGazelleEntitlement().isWWWEnabled()) {
			try {
				if (paypalProperties == null) {
					paypalProperties = new PaypalProperties();
				}
				// A failed update is only logged at debug. On a first load this leaves every field
				// null, so the currency is null and the HQ branch below decides the reference
				// country.
				paypalProperties.update(tblPaymentMethod);

			} catch (Exception e) {
				logger.debug(methodName, e.getMessage());
			}

			String currencyProp = paypalProperties.getCurrency();
			TblCountry referenceCountry = null;

			queryString = "from TblCountry";
			query = hibSession.createQuery(queryString);

			List<TblCountry> countries = query.list();

			// A null or empty currency selects the country of the first HQ branch found in query
			// order.
			if (currencyProp == null || currencyProp.isEmpty()) {
				logger.debug(methodName, "Empty Paypal currency, using HQ currency");

				// Set on the first HQ match so that both loops stop.
				boolean shouldBreak = false;

				for (TblCountry tblCountry : countries) {
					for (TblBranch tblBranch : tblCountry.getTblBranchs()) {
						TblBranch dbTblBranch = tblBranch;
						if (dbTblBranch.getType().equals("HQ")) {
							referenceCountry = tblCountry;
							shouldBreak = true;
							break;
						}
					}
					if (shouldBreak) {
						break;
					}
				}

			} else {
				for (int i = 0; i < countries.size(); i++) {
					TblCountry tblCountry = countries.get(i);

					// Compared case-insensitively, and the first matching country in the list
					// wins.
					if (CurrencyUtil.getCurrencyCode(tblCountry).equalsIgnoreCase(currencyProp)) {
						referenceCountry = tblCountry;
						break;
					}
				}
			}

			if (referenceCountry == null) {
				if (session == null) {
					hibSession.close();
				}
				throw new GazelleException("Paypal reference country not found");
			}

			double refRate = referenceCountry.getExchangeRate();

			// Countries that share a currency code write to the same key, so the last such country
			// in the list sets the factor.
			for (int i = 0; i < countries.size(); i++) {
				TblCountry tblCountry = countries.get(i);
				double rate = refRate / tblCountry.getExchangeRate();

				currencyConversionMap.put(CurrencyUtil.getCurrencyCode(tblCountry), rate);
			}
		}

		// Only a session opened here is committed and closed.
		if (session == null) {
			tx.commit();
			hibSession.close();
		}

		logger.debug(methodName, new StringBuilder("Gazelle Paypal init() complete : ").append(currencyConversionMap.toString()).toString());
		logger.exitMethod(methodName);
	}

	/**
	 * Must be called on an object returned by init(cart, context), since it reads the cart and the
	 * stored context's branch. The passed context supplies the locale, the brand name and the
	 * messages. It records the currencies and the factor on the cart, sends SetExpressCheckout
	 * with the cart lines, stores the token and returns the URL to send the customer to.
	 */
	public String initialiseCheckOut(CheckOut checkout, TblSale tblSale, boolean nonPaypalAccount, GazelleContext gazelleContext) throws PayPalException, GazelleException {
		final String methodName = "initialiseCheckOut";
		logger.enterMethod(methodName);

		NVPCallerServices caller = PaypalUtil.getCaller(paypalProperties);

		String redirectUrl = "";
		String paymentType = "Sale";
		String paymentMethod = "SetExpressCheckout";
		String paymentAction = "Sale";
		String currencyCode = paypalProperties.getCurrency();
		String branchCurrencyCode = CurrencyUtil.getCurrencyCode(getGazelleContext().getTblBranch().getTblCountry());
		// Unboxing the map value throws NullPointerException when the branch currency has no
		// entry, for example when the map was left empty.
		double currencyConversion = currencyConversionMap.get(branchCurrencyCode);

		cart.setSelfCurrencyCode(branchCurrencyCode);
		cart.setPaypalCurrencyCode(currencyCode);
		cart.setConversionRate(currencyConversion);

		StringBuffer url = new StringBuffer();

		// Query pairs are appended straight after the root URL, each ending in '&', and then the
		// fragment is added. With root R, locale fr and instance 7 the return URL is
		// Rlocale=fr&instanceid=7&/#mode=www&paypalresult=success.
		url.append(SettingsManager.getInstance(tenant).getServerRootURL());

		String locale = gazelleContext.getSessionProperties().getClientLocale();

		if (locale != null && !locale.isEmpty()) {
			url.append("locale").append("=").append(locale).append("&").append("instanceid").append("=")
					.append(checkout.getInstanceId()).append("&");
		} else {
			url.append("instanceid").append("=").append(checkout.getInstanceId()).append("&");
		}

		String returnURL = new StringBuilder(url.toString()).append("/#mode=www&paypalresult=success").toString();
		String cancelURL = new StringBuilder(url.toString()).append("/#mode=www&paypalresult=cancel").toString();

		NVPEncoder encoder = new NVPEncoder();

		encoder.add("VERSION", PAYPAL_API_VERSION);

		encoder.add("METHOD", "SetExpressCheckout");
		encoder.add("RETURNURL", returnURL);
		encoder.add("CANCELURL", cancelURL);
		encoder.add("NOSHIPPING", "1");
		encoder.add("ALLOWNOTE", "0");

		encoder.add("PAYMENTREQUEST_0_PAYMENTACTION", paymentAction);
		encoder.add("PAYMENTREQUEST_0_CURRENCYCODE", currencyCode);

		encoder.add("PAYMENTREQUEST_0_INVNUM", tblSale.getReceiptNo());
		encoder.add("BRANDNAME", gazelleContext.getTblBranch().getDisplayName());

		// Without a PayPal account the customer lands on the billing page with SOLUTIONTYPE Sole;
		// otherwise the customer lands on the login page.
		if (nonPaypalAccount) {
			encoder.add("SOLUTIONTYPE", "Sole");
			encoder.add("LANDINGPAGE", "Billing");
		} else {
			encoder.add("LANDINGPAGE", "Login");
		}

		// Cart lines are added using the branch factor chosen above.
		PaypalUtil.encodeCart(encoder, getCart(), currencyConversion);
		String strNVPRequest = encoder.encode();

		logger.debug(methodName, new StringBuilder("Call : ").append(strNVPRequest).toString());

		String ppresponse = caller.call(strNVPRequest);

		logger.debug(methodName, new StringBuilder("Response : ").append(ppresponse).toString());

		NVPDecoder resultValues = new NVPDecoder();
		resultValues.decode(ppresponse);

		String strAck = resultValues.get("ACK");
		// The token is stored before ACK is checked, so a failed call still replaces any earlier
		// token.
		setToken(resultValues.get("TOKEN"));

		// Only Success and SuccessWithWarning pass. A missing ACK or any other value is logged
		// with the whole response map and raised.
		if (strAck == null || !(strAck.equals("Success") || strAck.equals("SuccessWithWarning"))) {

			logger.error(methodName,
					new StringBuilder(String.valueOf(GazelleMessages.getInstance().getWWWMessage(gazelleContext, "failMessage")))
							.append(resultValues.getMap().toString()).toString());

			throw new GazelleException(GazelleMessages.getInstance().getWWWMessage(gazelleContext, "paypalError"));
		}

		String environment = paypalProperties.getEnvironment();

		if (environment != null && !environment.isEmpty()) {
			environment = environment.trim();

			if (environment.equalsIgnoreCase("live")) {
				environment = "";
			} else {
				environment = new StringBuilder(environment).append(".").toString();
			}

			/**
			 * URL the customer is sent to on PayPal, identified by the token.
			 */
			redirectUrl = new StringBuilder("https://www.").append(environment).append("paypal.com/cgi-bin/webscr?cmd=_express-checkout&token=")
					.append(getToken()).toString();

			logger.debug(methodName, new StringBuilder("Redirect URL : ").append(redirectUrl).toString());
			logger.exitMethod(methodName, redirectUrl);
			return redirectUrl;
		} else {
			throw new GazelleException(GazelleMessages.getInstance().getWWWMessage(gazelleContext, "paypalEnvironmentEmptyMustEitherBe"));
		}

	}

	/**
	 * Completes the payment after PayPal sends the customer back with the token and payer id. The
	 * stored token must come from initialiseCheckOut on this same object; if it is null,
	 * token.equals throws. The payment outcome is audited before any failure is raised, and the
	 * returned payment is built from the cart's own amount.
	 */
	public TblSalePayment finaliseCheckOut(String paypalToken, String payerId) throws PayPalException, GazelleException {

		String methodName = "finaliseCheckOut";
		logger.enterMethod(methodName, paypalToken, payerId);

		NVPCallerServices caller = PaypalUtil.getCaller(paypalProperties);

		String paymentType = "Sale";
		String paymentMethod = "DoExpressCheckoutPayment";
		String paymentAction = "Sale";
		String currencyCode = paypalProperties.getCurrency();
		String branchCurrencyCode = CurrencyUtil.getCurrencyCode(getGazelleContext().getTblBranch().getTblCountry());
		double currencyConversion = currencyConversionMap.get(branchCurrencyCode);

		if (!token.equals(paypalToken)) {
			throw new GazelleException(GazelleMessages.getInstance().getWWWMessage(gazelleContext, "paypalTokenInvalid"));
		}

		BigDecimal amount = PaypalUtil.getCartAmount(cart, currencyConversion);

		NVPEncoder encoder = new NVPEncoder();

		encoder.add("VERSION", PAYPAL_API_VERSION);
		encoder.add("METHOD", "DoExpressCheckoutPayment");
		encoder.add("TOKEN", token);
		encoder.add("PAYERID", payerId);
		encoder.add("PAYMENTACTION", paymentAction);

		// The amount is rounded half-up to two places, so 12.345 is sent as 12.35.
		encoder.add("PAYMENTREQUEST_0_AMT", new StringBuilder().append(amount.setScale(2, RoundingMode.HALF_UP).toString()).toString());
		encoder.add("PAYMENTREQUEST_0_CURRENCYCODE", currencyCode);

		String strNVPString = encoder.encode();

		logger.debug(methodName, new StringBuilder("Call : ").append(strNVPString).toString());

		String strNVPResponse = caller.call(strNVPString);

		logger.debug(methodName, new StringBuilder("Response : ").append(strNVPResponse).toString());

		NVPDecoder decoder = new NVPDecoder();
		decoder.decode(strNVPResponse);

		String strAck = decoder.get("ACK");

		String toLog = new StringBuilder(String.valueOf(cart.getTblCustomer().getEmail())).append(" : ").append(decoder.getMap().toString()).toString();

		Session session = null;
		Transaction tx = null;
		GazelleException paypalError = null;
		// Failure is decided before auditing, and the exception is held back so the audit row can
		// be written first.
		if (strAck == null || !(strAck.equals("Success") || strAck.equals("SuccessWithWarning"))) {
			// raised after the audit has been attempted
			paypalError = new GazelleException(GazelleMessages.getInstance().getWWWMessage(gazelleContext, "paypalError"));
		}
		// Any exception while auditing is rolled back and only logged, so an audit problem never
		// changes the payment result returned or thrown.
		try {
			session = HibernateContext.getSessionFactory(tenant).openSession();
			tx = session.beginTransaction();

			String subject = AuditUtil.getSubject(gazelleContext);
			if (paypalError != null) {

				logger.error(methodName,
						new StringBuilder(String.valueOf(GazelleMessages.getInstance().getWWWMessage(gazelleContext, "failMessage"))).append(toLog).toString());

				// audit user activities
				AuditUtil.audit(subject, GazelleMessages.getInstance().getWWWMessage(gazelleContext, "paypal"),
						GazelleMessages.getInstance().getWWWMessage(gazelleContext, "payment"),
						GazelleMessages.getInstance().getWWWMessage(gazelleContext, "fail"), toLog, session);

			} else {

				String paymentStatus = decoder.get("PAYMENTINFO_0_PAYMENTSTATUS");
				// An accepted ACK whose status is anything but Completed is logged and audited as
				// partial, yet it still produces a payment record below.
				if (!"Completed".equals(paymentStatus)) {
					logger.warn(methodName, new StringBuilder(String.valueOf(GazelleMessages.getInstance().getWWWMessage(gazelleContext, "partialSuccess")))
							.append(decoder.getMap().toString()).toString());

					// audit user activities
					AuditUtil.audit(subject, GazelleMessages.getInstance().getWWWMessage(gazelleContext, "paypal"),
							GazelleMessages.getInstance().getWWWMessage(gazelleContext, "payment"),
							GazelleMessages.getInstance().getWWWMessage(gazelleContext, "partial"), toLog, session);

				} else {
					AuditUtil.audit(subject, GazelleMessages.getInstance().getWWWMessage(gazelleContext, "paypal"),
							GazelleMessages.getInstance().getWWWMessage(gazelleContext, "payment"),
							GazelleMessages.getInstance().getWWWMessage(gazelleContext, "success"), toLog, session);
				}
			}

			tx.commit();

		} catch (Exception e) {
			try {
				if (tx != null) {
					tx.rollback();
				}
			} catch (Exception ex) {
				logger.exception(methodName, ex);
			}
		} finally {
			try {
				if (session != null) {
					session.close();
				}
			} catch (Exception e) {
				logger.exception(methodName, e);
			}
		}

		// Raised only once the audit session is closed.
		if (paypalError != null) {
			throw paypalError;
		}

		String transactionId = decoder.get("PAYMENTINFO_0_TRANSACTIONID");
		// The cart gets the raw returned id, which may be null or empty, before the fallback below
		// is applied.
		cart.setTransactionId(transactionId);

		if (transactionId == null || transactionId.isEmpty()) {
			// fall back to a fixed id when none was returned
			transactionId = "PAYPAL";
		}

		// The payment records the cart's amount including shipping, not the converted and rounded
		// PayPal amount.
		BigDecimal cartAmount = cart.getAmountInclusiveShipping();

		TblSalePayment tblSalePayment = new TblSalePayment(null, tblPaymentMethod, cartAmount, transactionId);
		// The full PayPal response map is kept with the payment.
		tblSalePayment.setInformation(decoder.getMap().toString());

		logger.exitMethod(methodName, tblSalePayment);
		return tblSalePayment;
	}

	/**
	 * Requests a full refund of the given transaction for the cart's current amount, converted
	 * with the branch factor and rounded to two places. It needs a checkout object with a cart and
	 * a context. The outcome is audited in its own session, and afterwards anything other than an
	 * ACK of Success in any case, SuccessWithWarning included, is raised as an error.
	 */
	public void refundTransaction(String transactionId) throws PayPalException, GazelleException {

		String methodName = "refundTransaction";
		logger.enterMethod(methodName, transactionId);

		NVPCallerServices caller = PaypalUtil.getCaller(paypalProperties);

		String refundType = "Full";
		String refundAction = "RefundTransaction";
		String refundNote = "RefundTransaction";
		String currencyCode = paypalProperties.getCurrency();
		String branchCurrencyCode = CurrencyUtil.getCurrencyCode(getGazelleContext().getTblBranch().getTblCountry());
		double currencyConversion = currencyConversionMap.get(branchCurrencyCode);
		BigDecimal amount = PaypalUtil.getCartAmount(cart, currencyConversion);

		NVPEncoder encoder = new NVPEncoder();

		encoder.add("VERSION", PAYPAL_API_VERSION);

		encoder.add("TRANSACTIONID", transactionId);
		/*
		 * Refund type - full, etc
		 */
		encoder.add("REFUNDTYPE", refundType);

		/*
		 * Api function code
		 */
		encoder.add("METHOD", refundAction);

		/*
		 * Amount to be refunded
		 */
		encoder.add("AMT", new StringBuilder().append(amount.setScale(2, RoundingMode.HALF_UP).toString()).toString());
		encoder.add("CURRENCYCODE", currencyCode);
		encoder.add("NOTE", refundNote);

		String strNVPString = encoder.encode();

		logger.debug(methodName, new StringBuilder("Call : ").append(strNVPString).toString());

		String strNVPResponse = caller.call(strNVPString);

		logger.debug(methodName, new StringBuilder("Response : ").append(strNVPResponse).toString());

		NVPDecoder decoder = new NVPDecoder();
		decoder.decode(strNVPResponse);

		String strAck = decoder.get("ACK");

		String toLog = new StringBuilder(String.valueOf(cart.getTblCustomer().getEmail())).append(" : ").append(decoder.getMap().toString()).toString();

		Session session = null;
		Transaction tx = null;
		try {
			session = HibernateContext.getSessionFactory(tenant).openSession();
			tx = session.beginTransaction();

			String subject = AuditUtil.getSubject(gazelleContext);
			// The comparison is case-insensitive and accepts only Success.
			if ("Success".equalsIgnoreCase(strAck)) {

				AuditUtil.audit(subject, GazelleMessages.getInstance().getWWWMessage(gazelleContext, "paypal"),
						GazelleMessages.getInstance().getWWWMessage(gazelleContext, "refund"),
						GazelleMessages.getInstance().getWWWMessage(gazelleContext, "success"), toLog, session);

			} else {

				logger.error(methodName,
						new StringBuilder(String.valueOf(GazelleMessages.getInstance().getWWWMessage(gazelleContext, "failMessage"))).append(toLog).toString());

				AuditUtil.audit(subject, GazelleMessages.getInstance().getWWWMessage(gazelleContext, "paypal"),
						GazelleMessages.getInstance().getWWWMessage(gazelleContext, "refund"),
						GazelleMessages.getInstance().getWWWMessage(gazelleContext, "fail"), toLog, session);
			}

			tx.commit();

		} catch (Exception e) {
			try {
				if (tx != null) {
					tx.rollback();
				}
			} catch (Exception ex) {
				logger.exception(methodName, ex);
			}
		} finally {
			try {
				if (session != null) {
					session.close();
				}
			} catch (Exception e) {
				logger.exception(methodName, e);
			}
		}

		// Raised only after the audit session is closed.
		if (!"Success".equalsIgnoreCase(strAck)) {
			throw new GazelleException(GazelleMessages.getInstance().getWWWMessage(gazelleContext, "paypalError"));
		}

		String refundTransactionId = decoder.get("REFUNDTRANSACTIONID");

		logger.exitMethod(methodName);
	}

	public void setCart(Cart cart) {
		this.cart = cart;
	}

	public Cart getCart() {
		return cart;
	}

	public void setGazelleContext(GazelleContext gazelleContext) {
		this.gazelleContext = gazelleContext;
	}

	public GazelleContext getGazelleContext() {
		return gazelleContext;
	}

	/**
	 * Set by initialiseCheckOut and compared against PayPal's returned token in finaliseCheckOut.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}
}
