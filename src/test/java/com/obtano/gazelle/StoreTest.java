/*
 * Integration tests drive the online store through RPC sessions authenticated as the web-store
 * staff user, while an admin session creates the fixtures behind them. The class setup logs in as
 * admin, starts the messaging hosts and creates two taxable store items whose names carry a
 * per-run suffix. The helpers then build carts, countries and check-out actions, and each test
 * opens its own store session to walk one check-out stage or account flow. The expected messages
 * come from the action-handler bundle in the admin context. Settings and payment methods changed
 * by a test are reset in a finally block or in the class teardown.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.server.www.paypal.GazellePaypal;
import com.obtano.gazelle.shared.action.Authenticate;
import com.obtano.gazelle.shared.action.AuthenticateCustomer;
import com.obtano.gazelle.shared.action.CheckOut;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.ReadGazelleContext;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.filter.CompoundFilter;
import com.obtano.gazelle.shared.constant.EntityConstant;
import com.obtano.gazelle.shared.entity.TblBrandTblSupplier;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.entity.TblCollection;
import com.obtano.gazelle.shared.entity.TblCollectionPayment;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSalePayment;
import com.obtano.gazelle.shared.entity.TblCountry;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.base.GazelleEntity;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CheckOutResponse;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.server.util.JSONUtil;
import com.obtano.gazelle.shared.www.Cart;
import com.obtano.gazelle.stub.AuthorizeNetStub;
import com.obtano.gazelle.stub.PaypalServiceStub;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.obtano.gazelle.MessagingHosts.mailbox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The online store in a session logged in as the store's staff user "WWW". */
public class StoreTest {
	static GazelleContext admin;
	/**
	 * Base-36 nanosecond stamp appended to item names, barcodes, e-mail addresses and the card
	 * gateway login, so rows made in one run don't collide with rows already in the database.
	 */
	static final String RUN = Long.toString(System.nanoTime(), 36);
	static TblItem shirt, mug;

	@BeforeClass
	public static void start() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		admin = client.context();
		MessagingHosts.start(admin);
		// Prices and masses are chosen so a cart of two of each gives 2 × 12.50 + 2 × 6.00 = 37.00
		// and a total mass of 2 × 0.4 + 2 × 0.7 = 2.2, which the shipping tests rely on.
		shirt = item("Shirt" + RUN, new BigDecimal("12.50"), 0.4);
		mug = item("Mug" + RUN, new BigDecimal("6.00"), 0.7);
	}

	@AfterClass
	public static void stop() throws Exception {
		// Two tests switch cash on delivery on, so it is switched off here before the messaging
		// hosts are restored.
		MessagingHosts.settings(admin, "www.allow.cod", "false");
		MessagingHosts.restore(admin);
	}

	/** A browser store session: logged in as "WWW" with the store client's password. */
	static RpcTest.Client store() throws Exception {
		// The context must be read first, with start set, because Authenticate needs a branch and
		// terminal object taken from it; the first branch and its first terminal are used.
		RpcTest.Client store = new RpcTest.Client();
		ReadGazelleContext open = new ReadGazelleContext();
		open.setStart(true);
		open.setClientDate(new java.util.Date());
		GazelleContext context = store.execute(open).getData().get(0);
		store.execute(new Authenticate("WWW", EntityConstant.STAFF_PASSWORD_WWW, context.getTblBranches().get(0),
				context.getTblBranches().get(0).getTblTerminals().iterator().next(), new HashMap<String, String>()));
		return store;
	}

	static TblItem item(String name, BigDecimal price, double mass) throws Exception {
		TblItem item = new TblItem();
		// Class 1 and brand-supplier 1 are loaded inside a session so the new item refers to
		// persisted rows rather than bare objects.
		Behind.transaction(admin, (session, tag) -> {
			item.setTblClass((TblClass) session.get(TblClass.class, 1));
			item.setTblBrandTblSupplier((TblBrandTblSupplier) session.get(TblBrandTblSupplier.class, 1));
			return null;
		});
		item.setName(name);
		item.setBarcode(name);
		item.setBaseSellingPrice(price);
		item.setBaseCostPrice(BigDecimal.ONE);
		item.setActive(true);
		item.setShowWww(true);
		item.setTaxable(true);
		item.setMass(mass);
		item.setVolume(1);
		// The returned entity is the one from the create response, so it carries the generated id
		// that cart lines and reads depend on.
		return Behind.create(admin, new Create<TblItem>(item), false).getData().get(0);
	}

	static Cart cart(TblCustomer customer, String paymentMethod) {
		Cart cart = new Cart();
		cart.setTblCustomer(customer);
		cart.setPaymentMethod(paymentMethod);
		// Two lines of quantity 2 at the item's base price with zero unit tax: 25.00 + 12.00 =
		// 37.00, the amount the session-cart test expects.
		for (TblItem item : new TblItem[] { shirt, mug }) {
			TblSaleItem line = new TblSaleItem();
			line.setTblItem(item);
			line.setItemDescription(item.getName());
			line.setQuantity(2);
			line.setUnitSell(item.getBaseSellingPrice());
			line.setUnitTax(BigDecimal.ZERO);
			cart.getTblSaleItems().add(line);
		}
		return cart;
	}

	/** The customer's country as the store client holds it, with its shipping and handling. */
	static TblCountry country(String shipping) {
		// Built client-side and attached to the customer unsaved; the shipping string is either a
		// fixed amount such as "7" or a JSON map of mass bands to amounts.
		TblCountry country = new TblCountry();
		country.setCountryId(1);
		country.setName("United States");
		country.setShipping(shipping);
		return country;
	}

	static CheckOut checkOut(CheckOut.Stage stage, Cart cart, Serializable parameter) {
		// The parameter type depends on the stage: REGISTER takes a list of e-mail and code,
		// RECOVERPASSWORD takes the e-mail string, and most other stages take null.
		CheckOut action = new CheckOut(cart);
		action.setStage(stage);
		action.setParameter(parameter);
		return action;
	}

	static String message(String key) {
		// Refusal texts are compared against this lookup, so the assertions follow the bundle's
		// wording rather than hard-coded strings.
		return GazelleMessages.getInstance().getActionHandlerMessage(admin, key);
	}

	// Each __WWW_ query reads; other queries are not for web access, and the WWW branch stays hidden without the entitlement
	@Test
	public void catalogue() throws Exception {
		RpcTest.Client store = store();
		assertTrue(store.context().isWWW());
		assertFalse(store.context().getTblBranches().stream().anyMatch(b -> "WWW".equals(b.getType())));
		List<String> items = new ArrayList<String>();
		for (Read.Query query : new Read.Query[] { Read.Query.__WWW_COUNTRY, Read.Query.__WWW_CUSTOMER, Read.Query.__WWW_CLASS,
				Read.Query.__WWW_ITEM_BRAND_BRANDSUPPLIER_BRANCH_COUNTRY_CLASS_STOCK, Read.Query.__WWW_DISCOUNT_BRANCH_BRAND_CLASS_ITEM,
				Read.Query.__WWW_TEMPLATE_ }) {
			// An empty AND compound filter reads every row the query allows; only item and country
			// names are kept, and other entities add an empty string.
			for (GazelleEntity entity : store.execute(new Read<GazelleEntity>(query, new CompoundFilter(CompoundFilter.Qualifier.AND))).getData()) {
				items.add(entity instanceof TblItem ? ((TblItem) entity).getName() : entity instanceof TblCountry ? ((TblCountry) entity).getName() : "");
			}
		}
		assertTrue(items.containsAll(Arrays.asList("United States", "Shirt" + RUN, "Mug" + RUN)));
		// A non-web query from the same session is refused with the web-access message.
		assertEquals(message("notAllowedForWebAccess"),
				store.refusal(new Read<TblStaff>(Read.Query.STAFF_, new CompoundFilter(CompoundFilter.Qualifier.AND))));
	}

	// Registering writes through the licence check (refused); behind it the confirmation code activates, a
	// recovered password arrives by e-mail and logs in, and a profile update is refused at the licence check
	@Test
	public void customerAccount() throws Exception {
		RpcTest.Client store = store();
		String email = "kim." + RUN + "@shop.test";
		TblCustomer kim = new TblCustomer();
		kim.setFirstName("Kim");
		kim.setEmail(email);
		assertEquals(message("invalidEntitlementMsg"), store.refusal(checkOut(CheckOut.Stage.REGISTEREMAIL, cart(kim, null), null)));
		// An empty mailbox shows the refused registration sent no confirmation e-mail.
		assertEquals(0, mailbox(email).size());

		// the inactive customer REGISTEREMAIL would make, behind the licence check
		kim = MessagingHosts.customer(admin, null, "Kim", email, null, false);
		// The customer is made inactive, with the confirmation code stored in its attributes, so
		// REGISTER has a pending registration to confirm.
		kim.setActive(false);
		kim.setRemarks("(Online Registration)");
		kim.setAttributes(JSONUtil.encodeMap(Collections.singletonMap("CUSTOMER_CONFIRM_ATTRIBUTE", "CODE" + RUN)));
		Behind.update(admin, new Update<TblCustomer>(kim), false);
		// A wrong code is refused; the next call, with the stored code, activates the customer
		// without a refusal.
		assertEquals(message("confirmationCodeNotValid"), store.refusal(checkOut(CheckOut.Stage.REGISTER, null, new ArrayList<String>(Arrays.asList(email, "WRONG")))));
		store.execute(checkOut(CheckOut.Stage.REGISTER, null, new ArrayList<String>(Arrays.asList(email, "CODE" + RUN))));

		store.execute(checkOut(CheckOut.Stage.RECOVERPASSWORD, null, email));
		// The recovery mail carries the new password as the first word-only text inside a
		// paragraph tag; it is hashed as a client would before authenticating.
		Matcher password = Pattern.compile("<p>(\\w+)</p>").matcher(mailbox(email).get(0));
		assertTrue(password.find());
		GazelleContext customer = store.execute(new AuthenticateCustomer(email, ServerUtil.hashPassword(password.group(1)))).getData().get(0);
		assertEquals(email, customer.getTblCustomer().getEmail());

		TblCustomer profile = customer.getTblCustomer();
		profile.setLastName("Moved");
		// Changing the last name and sending PROFILE is refused at the entitlement check.
		assertEquals(message("invalidEntitlementMsg"), store.refusal(checkOut(CheckOut.Stage.PROFILE, cart(profile, null), null)));
	}

	// The cart is kept in the HTTP session until cancelled
	@Test
	public void cartInSession() throws Exception {
		RpcTest.Client store = store();
		// The stored cart is the two-item one at 37.00; LOAD_CART in the same session returns it.
		store.execute(checkOut(CheckOut.Stage.STORE_CART, cart(new TblCustomer(), "Paypal"), null));
		Cart loaded = store.execute(checkOut(CheckOut.Stage.LOAD_CART, null, null)).getCart();
		assertEquals(new BigDecimal("37.00"), loaded.getAmount());
		// A second store session sees an empty cart, so the cart is bound to the HTTP session, not
		// to the user.
		assertEquals(0, store().execute(checkOut(CheckOut.Stage.LOAD_CART, null, null)).getCart().getTblSaleItems().size());
		store.execute(checkOut(CheckOut.Stage.CANCEL, null, null));
		assertEquals(0, store.execute(checkOut(CheckOut.Stage.LOAD_CART, null, null)).getCart().getTblSaleItems().size());
	}

	// INITIALISE by cash on delivery ("W" receipt, shipping by mass range); FINALISE writes through the licence check
	@Test
	public void checkOutCashOnDelivery() throws Exception {
		RpcTest.Client store = store();
		// Reset to false in the class teardown.
		MessagingHosts.settings(admin, "www.allow.cod", "true");
		TblCustomer lee = MessagingHosts.customer(admin, null, "Lee", "lee." + RUN + "@shop.test", null, false);
		// The customer needs a hashed password and the www flag before it can authenticate through
		// the store session.
		lee.setPassword(ServerUtil.hashPassword("secret"));
		lee.setWww(true);
		Behind.update(admin, new Update<TblCustomer>(lee), false);
		lee = store.execute(new AuthenticateCustomer(lee.getEmail(), ServerUtil.hashPassword("secret"))).getData().get(0).getTblCustomer();
		// Cart mass 2.2 falls in the "2-10" band, so shipping is 9.50 and the sale amount 37.00 +
		// 9.50 = 46.50, the zero unit tax adding nothing.
		lee.setTblCountry(country("{\"0-2\":\"5\",\"2-10\":\"9.5\"}"));
		// A CheckOut built with only the cart runs the default stage; the response holds the
		// computed sale and the redirect for cash on delivery.
		CheckOutResponse response = store.execute(new CheckOut(cart(lee, "Cash On Delivery")));
		Cart cart = response.getCart();
		assertTrue(response.getRedirectUrl().endsWith("/#mode=www&cod=true"));
		assertTrue(cart.getTblSale().getReceiptNo().startsWith("W"));
		assertEquals(new BigDecimal("9.50"), cart.getTblSale().getShippingHandling());
		assertEquals(new BigDecimal("46.50"), cart.getTblSale().getAmount());
		assertEquals(message("invalidEntitlementMsg"), store.refusal(new CheckOut("", "")));
	}

	// Check-out rules: shipping and handling as a fixed amount, by mass range, or refused; the payment method and the e-mail of a new customer
	@Test
	public void checkOutRules() throws Exception {
		RpcTest.Client store = store();
		MessagingHosts.settings(admin, "www.allow.cod", "true");
		TblCustomer ray = MessagingHosts.customer(admin, null, "Ray", "ray." + RUN + "@shop.test", null, false);
		// Each row pairs a shipping string with the expected amount; null expects the
		// invalid-shipping message. The mass of 2.2 gives 7.00 for the fixed amount, no band for
		// "0-2" and 4.00 for the "0-3" band.
		String[][] shipping = { { "7", "7.00" }, { "{\"0-2\":\"5\"}", null }, { "{\"0-3\":\"4\",\"3-9\":\"8\"}", "4.00" } };
		for (String[] s : shipping) {
			ray.setTblCountry(country(s[0]));
			String shipped;
			try {
				shipped = store.execute(new CheckOut(cart(ray, "Cash On Delivery"))).getCart().getTblSale().getShippingHandling().toString();
			} catch (GazelleException e) {
				shipped = e.getMessage();
			}
			assertEquals(s[1] == null ? GazelleMessages.getInstance().getUtilMessage(admin, "invalidShipping") : s[1], shipped);
		}
		assertEquals(message("paymentMethodInvalid"), store.refusal(new CheckOut(cart(ray, "Bitcoin"))));
		// A new customer object without an id but with an existing customer's e-mail is refused,
		// asking the user to log in first.
		TblCustomer copy = new TblCustomer();
		copy.setEmail(ray.getEmail());
		copy.setTblCountry(ray.getTblCountry());
		assertEquals(message("ifExistingCustomerPleaseLoginFirst"), store.refusal(new CheckOut(cart(copy, "Paypal"))));
	}

	/** Sets a seed payment method's parameter and returns it. */
	static TblPaymentMethod paymentMethod(String name, String parameter, boolean active) throws Exception {
		// A bulk HQL update on the seed row by name, then a read in the same transaction;
		// uniqueResult assumes exactly one method has that name.
		return Behind.transaction(admin, (session, tag) -> {
			session.createQuery("update TblPaymentMethod set parameter = :p, active = :a where name = :n").setParameter("n", name)
					.setParameter("p", parameter).setParameter("a", active).executeUpdate();
			return (TblPaymentMethod) session.createQuery("from TblPaymentMethod where name = :n").setParameter("n", name).uniqueResult();
		});
	}

	// Check-out by PayPal or card: the PayPal settings are read only with the web-store entitlement, so without it INITIALISE
	// stops before any call reaches PayPal (that refusal stays)
	@Test
	public void paypalNeedsTheWebStoreEntitlement() throws Exception {
		PaypalServiceStub paypal = new PaypalServiceStub(0);
		// Port 0 lets the PayPal service class pick a free port, and the endpoint property points
		// the PayPal calls at it.
		System.setProperty("paypal.nvp.endpoint", "http://localhost:" + paypal.getPort() + "/nvp");
		paymentMethod("Paypal", "user,pwd,sig,sandbox,USD", true);
		// The settings manager is refreshed so the new method parameters are read.
		SettingsManager.getInstance(TestServer.TENANT).refresh();
		try {
			RpcTest.Client store = store();
			TblCustomer sue = MessagingHosts.customer(admin, null, "Sue", "sue." + RUN + "@shop.test", null, false);
			sue.setTblCountry(country("3"));
			for (String method : new String[] { "Paypal", "Credit Card" }) {
				// The refusals are not checked here; the point is that the PayPal service records
				// no request for either method.
				store.refusal(new CheckOut(cart(sue, method)));
			}
			assertEquals(0, paypal.received().size());

			// two check-outs at once each keep their own cart, though both start from the tenant's PayPal settings
			Cart first = cart(sue, "Paypal"), second = cart(sue, "Credit Card");
			// Both instances come from the same tenant, yet each keeps the cart passed to its own
			// init, checked by identity.
			GazellePaypal one = GazellePaypal.getInstance(TestServer.TENANT).init(first, admin);
			GazellePaypal two = GazellePaypal.getInstance(TestServer.TENANT).init(second, admin);
			assertSame(first, one.getCart());
			assertSame(second, two.getCart());
		} finally {
			// Deactivating the method and refreshing restores the settings seen by later tests;
			// the service is stopped even on failure.
			paymentMethod("Paypal", "", false);
			SettingsManager.getInstance(TestServer.TENANT).refresh();
			paypal.stop();
		}
	}

	/** A sale of 30.00 with a 20.00 deposit by card, as the till sends it: the payment a child of the sale. */
	static Create<TblSale> paidByCard(TblCustomer customer, TblPaymentMethod card, String track) {
		Create<TblSale> create = MessagingHosts.saleAction(admin, customer);
		TblSale sale = create.getEntities().get(0);
		sale.setAmount(new BigDecimal("30.00"));
		sale.setSalePaymentAmount(new BigDecimal("20.00"));
		sale.setTotalPaymentAmount(new BigDecimal("20.00"));
		// The payment is both in the sale's payment set and a child create of the action, so it is
		// written with the sale in one request.
		TblSalePayment payment = new TblSalePayment(sale, card, new BigDecimal("20.00"), track);
		sale.setTblSalePayments(new java.util.HashSet<TblSalePayment>(java.util.List.of(payment)));
		create.addCreate(new Create<TblSalePayment>(payment));
		return create;
	}

	// Sale and collection, card path: a sale payment and a collection payment by "Authorize.Net" go through the gateway to its
	// stand-in, declined by default (the code's error), approved when the test's own stand-in approves
	@Test
	public void cardPayments() throws Exception {
		AuthorizeNetStub declining = new AuthorizeNetStub(0);
		// Overriding approve makes this gateway approve every request, while the plain one
		// declines.
		AuthorizeNetStub approving = new AuthorizeNetStub(0) {
			@Override
			protected boolean approve(java.util.Map<String, String> request) {
				return true;
			}
		};
		// The login carries the run suffix; the parameter string is comma-separated as the method
		// expects.
		TblPaymentMethod card = paymentMethod("Authorize.Net", "login" + RUN + ",key,md5,CUSTOM", true);
		String track = "%B4111111111111111^LEE/ANN^2912101000000000?";
		try {
			TblCustomer ann = MessagingHosts.customer(admin, null, "Ann", null, null, false);
			System.setProperty("authorizenet.url", "http://localhost:" + declining.getPort());
			try {
				// Creating the sale charges the card through the gateway; a decline must surface
				// as a GazelleException, so a successful create fails the test.
				Behind.create(admin, paidByCard(ann, card, track), false);
				throw new AssertionError("card charged");
			} catch (GazelleException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("Authorize.Net DECLINED : "));
			}
			// With the URL pointing at the approving gateway, the same sale is created and its
			// stored payment reference is checked.
			System.setProperty("authorizenet.url", "http://localhost:" + approving.getPort());
			TblSale sale = Behind.create(admin, paidByCard(ann, card, track), false).getData().get(0);
			TblSalePayment paid = Behind.transaction(admin, (session, tag) -> (TblSalePayment) session
					.createQuery("from TblSalePayment where tblSale.saleId = :sale").setInteger("sale", sale.getSaleId()).uniqueResult());
			assertEquals("Visa *1111", paid.getReference());

			// A collection of 5.00 against the 10.00 left on the sale goes through the same card
			// path, and its payment reference is read back from the database.
			TblCollection collection = new TblCollection();
			collection.setTblSale(sale);
			collection.setTblTerminal(admin.getTblTerminal());
			collection.setTblStaff(admin.getTblStaff());
			collection.setDateTime(new java.util.Date());
			collection.setCollectionPaymentAmount(new BigDecimal("5.00"));
			collection.setCsvCollectedSaleItemIds("");
			collection.setNote("");
			TblCollectionPayment part = new TblCollectionPayment(collection, card, new BigDecimal("5.00"), track);
			collection.setTblCollectionPayments(new java.util.HashSet<TblCollectionPayment>(java.util.List.of(part)));
			Create<TblCollection> collect = new Create<TblCollection>(collection);
			collect.addCreate(new Create<TblCollectionPayment>(part));
			TblCollection collected = Behind.create(admin, collect, false).getData().get(0);
			part = Behind.transaction(admin, (session, tag) -> (TblCollectionPayment) session
					.createQuery("from TblCollectionPayment where tblCollection.collectionId = :id").setInteger("id", collected.getCollectionId()).uniqueResult());
			assertEquals("Visa *1111", part.getReference());
		} finally {
			// Deactivates the method and stops both gateways whatever the outcome.
			paymentMethod("Authorize.Net", "", false);
			declining.stop();
			approving.stop();
		}
	}
}
