/*
 * Exercises the JSON API over HTTP against the test server, with one shared set of records built
 * once in records and read back by every test. Writes the licence check refuses on the outer path
 * go through admin, an ApiBehind whose call swaps in handlers that run the write directly, while
 * each write test also sends the same request through the plain client to see the licence message.
 * Reads use api, the authenticated plain client, through read and message, which check the status
 * field and hand back the payload or the error text. The ids kept in static fields are zero until
 * records has run, and JUnit fixes no order among the tests, so checks that other tests could
 * disturb sum or filter instead of counting.
 */
package com.obtano.gazelle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obtano.gazelle.server.api.handler.CreateAPIHandler;
import com.obtano.gazelle.server.api.handler.DeleteAPIHandler;
import com.obtano.gazelle.server.api.handler.SystemAPIHandler;
import com.obtano.gazelle.server.api.handler.UpdateAPIHandler;
import com.obtano.gazelle.server.cloud.Serializer;
import com.obtano.gazelle.server.cloud.server.APIServer;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblBrand;
import com.obtano.gazelle.shared.entity.TblClass;
import com.obtano.gazelle.shared.entity.TblCountry;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblCustomerGroup;
import com.obtano.gazelle.shared.entity.TblDiscount;
import com.obtano.gazelle.shared.entity.TblItem;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.entity.TblPromotion;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblSaleItem;
import com.obtano.gazelle.shared.entity.TblSalePayment;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.entity.TblStaffGroup;
import com.obtano.gazelle.shared.entity.TblTaxCode;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.response.CreateResponse;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.Serializable;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.ResourceBundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The JSON API's read, promotion, create, update, delete, system, offline and V1 actions, over HTTP. */
public class ApiJobsTest {
	/**
	 * Tenant of the test server, passed to every handler's process call and placed in the V1 form
	 * body.
	 */
	static final String T = TestServer.TENANT;
	/**
	 * Refusal text read from the action handlers' own message bundle, so each assertion compares
	 * against the live wording rather than a copied literal.
	 */
	static final String LICENCE = ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.ActionHandlerMessages").getString("invalidEntitlementMsg");
	/**
	 * Session of Admin behind the licence check; create, save, load, update and delete all use its
	 * servlet, request and context.
	 */
	static ApiBehind admin;
	/**
	 * Plain HTTP client, authenticated as Admin at the end of records; its writes meet the licence
	 * check, its reads serve most tests.
	 */
	static TestServer.Api api;
	/**
	 * Ids of the setup records, shared by all tests.
	 */
	static int brand, cls, kettle, mug, customer, quickkey, sale;

	/** Records of this test, made by the API's own creators behind the licence check. */
	@BeforeClass
	public static void records() throws Exception {
		// Built first, because save, load and create all depend on its context and request.
		admin = new ApiBehind("Admin", "admin");
		// Saved directly through Behind.create rather than the API; the returned entity carries
		// the generated id.
		brand = save(new TblBrand("ApiJob Brand", "ApiJobB")).getBrandId();
		TblClass child = new TblClass("ApiJob Class", "ApiJobC");
		// Parent class 1 is loaded inside a transaction and set before saving, so the new class
		// hangs under an existing one.
		child.setTblClass(load(TblClass.class, 1));
		cls = save(child).getClassId();
		// Items go through the API's own create handler with validators off; parameters alternate
		// name and value, with ids passed as strings.
		kettle = create("type", "item", "name", "ApiJob Kettle", "barcode", "ApiJobK", "price", "12.50", "brandid", "" + brand, "classid", "" + cls, "supplierid", "1");
		mug = create("type", "item", "name", "ApiJob Mug", "barcode", "ApiJobM", "price", "3.00", "brandid", "" + brand, "classid", "" + cls, "supplierid", "1");
		customer = create("type", "customer", "firstname", "ApiJob", "lastname", "Ann", "email", "apijobann@example.com");
		create("type", "customer", "firstname", "ApiJob", "lastname", "Bob", "email", "apijobbob@example.com");
		// Two quick keys share one section, priorities 1 and 2, which readServesEveryQuery counts
		// back by section.
		quickkey = create("type", "quickkey", "itemid", "" + kettle, "priority", "1", "section", "ApiJob Keys");
		create("type", "quickkey", "itemid", "" + mug, "priority", "2", "section", "ApiJob Keys");
		// Five kettles bought at unit cost 6 give the kettle the stock that
		// createRunsEachCreatorBehindAndReadsBack expects, less what is sold.
		create("type", "purchase", "supplierid", "1", "purchaseitem_1_itemid", "" + kettle, "purchaseitem_1_quantity", "5", "purchaseitem_1_unitcost", "6");
		// Ann's sale of two kettles at 12.50 with tax 0 is paid 25.00 by method 1, since 2 × 12.50
		// = 25.00; its id is kept for later reads.
		sale = create("type", "sale", "customerid", "" + customer, "saleitem_1_itemid", "" + kettle, "saleitem_1_quantity", "2", "saleitem_1_unitsell", "12.50",
				"saleitem_1_unittax", "0", "salepayment_1_paymentmethodid", "1", "salepayment_1_amount", "25.00");
		// A customerless sale of one mug, giving the mug a single sale line from setup.
		create("type", "sale", "saleitem_1_itemid", "" + mug, "saleitem_1_quantity", "1", "saleitem_1_unitsell", "3.00", "saleitem_1_unittax", "0",
				"salepayment_1_paymentmethodid", "1", "salepayment_1_amount", "3.00");
		// Tax code and customer group are only looked up by name, in readServesEveryQuery.
		save(new TblTaxCode("ApiJob Tax", 5, 5, 0, false));
		save(new TblCustomerGroup("ApiJob Group", "", 5));
		// One promotion per item, running from a day before now to a day after (86400000 ms is 24
		// × 60 × 60 × 1000), on branch 1; both names contain "ApiJob two".
		for (int item : new int[] { kettle, mug }) {
			TblPromotion promotion = new TblPromotion(load(TblItem.class, item), load(TblItem.class, item), "ApiJob two for one " + item,
					new Date(System.currentTimeMillis() - 86400000L), new Date(System.currentTimeMillis() + 86400000L), 2, 1, 100, true);
			promotion.getTblBranchs().add(load(TblBranch.class, 1));
			save(promotion);
		}
		// The plain client authenticates last, as Admin, so its session is ready for every test's
		// reads.
		api = new TestServer.Api();
		api.call("action", "authenticate", "username", "Admin", "password", "admin");
	}

	/**
	 * Runs the create handler with validators off and returns the handler's result unboxed to int,
	 * the new record's id.
	 */
	static int create(String... params) throws Exception {
		return admin.call(false, () -> CreateAPIHandler.getInstance().process(T, admin.servlet, admin.request, admin.context), params);
	}

	@SuppressWarnings("unchecked")
	static <E extends Serializable> E save(E entity) throws Exception {
		return (E) Behind.create(admin.context, new Create<E>(entity), false).getData().get(0);
	}

	/**
	 * Fetches by primary key inside a Behind transaction; the cast throws if the session returns
	 * an object of another type.
	 */
	static <E> E load(Class<E> type, int id) throws Exception {
		return Behind.transaction(admin.context, (session, tag) -> type.cast(session.get(type, id)));
	}

	/**
	 * Prepends action and read to the pairs, so ("query", "item") is sent as ("action", "read",
	 * "query", "item").
	 */
	static JsonArray read(String... params) throws Exception {
		String[] all = new String[params.length + 2];
		all[0] = "action";
		all[1] = "read";
		System.arraycopy(params, 0, all, 2, params.length);
		JsonObject result = api.call(all);
		// Any status other than 0 fails the test, with the whole reply as the message.
		assertEquals(result.toString(), 0, result.get("status").getAsInt());
		return result.getAsJsonArray("payload");
	}

	/**
	 * Sends the pairs through the given client, requires a status above zero and returns the error
	 * message, so callers can assert exact texts.
	 */
	static String message(TestServer.Api client, String... params) throws Exception {
		JsonObject result = client.call(params);
		assertTrue(result.toString(), result.get("status").getAsInt() > 0);
		return result.get("message").getAsString();
	}

	@Test
	public void createRunsEachCreatorBehindAndReadsBack() throws Exception {
		// The same kind of sale through the plain client must be refused by the licence check,
		// showing the outer path still checks.
		assertEquals(LICENCE, message(api, "action", "create", "type", "sale", "saleitem_1_itemid", "" + kettle, "saleitem_1_quantity", "1",
				"saleitem_1_unitsell", "1", "saleitem_1_unittax", "0"));
		// An unknown type gets its own message, not the licence one.
		assertEquals("Invalid Type", message(api, "action", "create", "type", "order"));
		assertEquals(2, read("query", "item", "search", "ApiJob").size());
		assertEquals("ApiJob Keys", read("query", "quickkey", "filter_quickkeyid_eq", "" + quickkey).get(0).getAsJsonObject().get("section").getAsString());
		assertEquals("Ann", read("query", "customer", "filter_customerid_eq", "" + customer).get(0).getAsJsonObject().get("lastname").getAsString());
		JsonObject made = read("query", "sale", "filter_saleid_eq", "" + sale).get(0).getAsJsonObject();
		// The sale total comes back as a two-decimal string, 2 × 12.50 = 25.00.
		assertEquals("25.00", made.get("amount").getAsString());
		// five bought, less what was sold
		int sold = 0;
		// Sums every kettle sale line rather than assuming 2, since the V1 test adds a kettle sale
		// of its own and may run first.
		for (com.google.gson.JsonElement line : read("query", "saleitem", "filter_itemid_eq", "" + kettle)) {
			sold += line.getAsJsonObject().get("quantity").getAsInt();
		}
		JsonObject item = read("query", "item", "filter_itemid_eq", "" + kettle).get(0).getAsJsonObject();
		// With only the setup sale of 2, this expects 5 - 2 = 3 on the kettle's first stock row.
		assertEquals(5 - sold, item.getAsJsonArray("stocks").get(0).getAsJsonObject().get("quantity").getAsInt());
	}

	@Test
	public void readServesEveryQuery() throws Exception {
		// Each query must return at least one row, from seed data or setup; only presence is
		// checked.
		for (String query : new String[] { "branch", "terminal", "brand", "class", "customergroup", "paymentmethod", "staff", "taxcode", "supplier" }) {
			assertTrue(query, read("query", query).size() > 0);
		}
		// filter_name_ct matches both promotion names, which contain "ApiJob two".
		assertEquals(2, read("query", "promotion", "filter_name_ct", "ApiJob two").size());
		assertEquals(1, read("query", "taxcode", "filter_name_eq", "ApiJob Tax").size());
		assertEquals(1, read("query", "customergroup", "filter_name_eq", "ApiJob Group").size());
		assertTrue(read("query", "brand", "search", "ApiJob").toString().contains("ApiJob Brand"));
		assertTrue(read("query", "class", "search", "ApiJob").toString().contains("ApiJob Class"));
		assertEquals(2, read("query", "customer", "search", "ApiJob").size());
		assertEquals(2, read("query", "quickkey", "filter_section_eq", "ApiJob Keys").size());
		// The sale's first line holds quantity 2, the kettles sold in setup.
		assertEquals(2, read("query", "saleitem", "filter_saleid_eq", "" + sale).get(0).getAsJsonObject().get("quantity").getAsInt());
		assertEquals(1, read("query", "saleitem", "filter_itemid_eq", "" + mug).size());
		assertTrue(read("query", "sale", "search", "ApiJob").toString().contains("" + sale));
		// subquery quickkey attaches the item's quick keys as a quickkeys array, whose first entry
		// must be the quick key kept in setup.
		JsonObject withKeys = read("query", "item", "subquery", "quickkey", "filter_itemid_eq", "" + kettle).get(0).getAsJsonObject();
		assertEquals(quickkey, withKeys.getAsJsonArray("quickkeys").get(0).getAsJsonObject().get("quickkeyid").getAsInt());
		assertEquals("Invalid Query", message(api, "action", "read", "query", "order"));
		// A fresh client that never authenticated is refused before the query runs.
		assertEquals("Not Authenticated", message(new TestServer.Api(), "action", "read", "query", "item"));
	}

	@Test
	public void readFiltersWithEachOperator() throws Exception {
		// Each row is an operator, a value on itemid and the expected mix of Kettle (K) and Mug
		// (M); the cases rely on kettle's id being below mug's, so gt kettle yields M and le mug
		// yields KM.
		String[][] cases = { { "eq", "" + kettle, "K" }, { "ne", "" + kettle, "M" }, { "gt", "" + kettle, "M" }, { "ge", "" + kettle, "KM" },
				{ "lt", "" + mug, "K" }, { "le", "" + mug, "KM" } };
		for (String[] c : cases) {
			String names = read("query", "item", "search", "ApiJob", "filter_itemid_" + c[0], c[1], "sort_itemid", "asc").toString();
			// Builds the letters only from the two names, so other ApiJob items in the result
			// leave the string unchanged.
			assertEquals(c[0], c[2], (names.contains("ApiJob Kettle") ? "K" : "") + (names.contains("ApiJob Mug") ? "M" : ""));
		}
		assertEquals(1, read("query", "item", "filter_name_eq", "ApiJob Mug").size());
		assertEquals(2, read("query", "item", "filter_name_ct", "ApiJob ").size());
		// Boolean filters take the literal false.
		assertEquals(2, read("query", "item", "filter_hasvariations_eq", "false", "search", "ApiJob").size());
		// Date filters take ddMMyyyy with the deq, dle and dge operators; a sale made today
		// matches deq and dle today but not dge tomorrow.
		String today = new java.text.SimpleDateFormat("ddMMyyyy").format(new Date());
		String tomorrow = new java.text.SimpleDateFormat("ddMMyyyy").format(new Date(System.currentTimeMillis() + 86400000L));
		assertEquals(1, read("query", "sale", "filter_saleid_eq", "" + sale, "filter_datetime_deq", today).size());
		assertEquals(1, read("query", "sale", "filter_saleid_eq", "" + sale, "filter_datetime_dle", today).size());
		assertEquals(0, read("query", "sale", "filter_saleid_eq", "" + sale, "filter_datetime_dge", tomorrow).size());
		// Refused filters: gt on a text field, ct on a number, plain eq on a date field, and a
		// field name the query does not have.
		assertEquals("Invalid Filter", message(api, "action", "read", "query", "item", "filter_name_gt", "J"));
		assertEquals("Invalid Filter", message(api, "action", "read", "query", "item", "filter_itemid_ct", "1"));
		assertEquals("Invalid Filter", message(api, "action", "read", "query", "sale", "filter_datetime_eq", today));
		assertEquals("Invalid Filter", message(api, "action", "read", "query", "item", "filter_item_id_eq", "1"));
	}

	@Test
	public void readSortsAndPagesWithin250Rows() throws Exception {
		JsonArray asc = read("query", "item", "search", "ApiJob", "sort_itemid", "asc");
		assertEquals(kettle, asc.get(0).getAsJsonObject().get("itemid").getAsInt());
		assertEquals(mug, read("query", "item", "search", "ApiJob", "sort_itemid", "desc").get(0).getAsJsonObject().get("itemid").getAsInt());
		assertEquals("ApiJob Kettle", read("query", "item", "search", "ApiJob").get(0).getAsJsonObject().get("name").getAsString());
		// start and end are one-based and inclusive: start 2, end 2 returns just the second row,
		// the mug, under ascending id.
		JsonArray second = read("query", "item", "search", "ApiJob", "sort_itemid", "asc", "start", "2", "end", "2");
		assertEquals(1, second.size());
		assertEquals(mug, second.get(0).getAsJsonObject().get("itemid").getAsInt());
		assertEquals(1, read("query", "item", "search", "ApiJob", "start", "2").size());
		// Rows 1 to 250 make 250 rows, within the limit; 1 to 251 makes 251 and is refused.
		read("query", "item", "start", "1", "end", "250");
		assertEquals("Exceed Rows Limit", message(api, "action", "read", "query", "item", "start", "1", "end", "251"));
		// A start below 1 and an end before the start are both refused.
		assertEquals("Invalid Start or End", message(api, "action", "read", "query", "item", "start", "0"));
		assertEquals("Invalid Start or End", message(api, "action", "read", "query", "item", "start", "5", "end", "4"));
	}

	@Test
	public void promotionReturnsTheActiveDiscountsOfAnItem() throws Exception {
		// Branch 1 takes the part of the main branch here; every discount below runs from
		// yesterday to tomorrow unless stated.
		TblBranch hq = load(TblBranch.class, 1);
		Date past = new Date(System.currentTimeMillis() - 86400000L), future = new Date(System.currentTimeMillis() + 86400000L);
		// Nine discounts, each differing from the plain kettle one in one respect: brand or class
		// scope, a quantity of 3, inactive, ended yesterday, a customer group, branch 2, or the
		// other item.
		discount("ApiJob on item", load(TblItem.class, kettle), null, null, null, hq, past, future, true, 0);
		discount("ApiJob on brand", null, load(TblBrand.class, brand), null, null, hq, past, future, true, 0);
		discount("ApiJob on class", null, null, load(TblClass.class, cls), null, hq, past, future, true, 0);
		discount("ApiJob for three", load(TblItem.class, kettle), null, null, null, hq, past, future, true, 3);
		discount("ApiJob inactive", load(TblItem.class, kettle), null, null, null, hq, past, future, false, 0);
		discount("ApiJob expired", load(TblItem.class, kettle), null, null, null, hq, past, past, true, 0);
		discount("ApiJob for group", load(TblItem.class, kettle), null, null, load(TblCustomerGroup.class, 1), hq, past, future, true, 0);
		discount("ApiJob online", load(TblItem.class, kettle), null, null, null, load(TblBranch.class, 2), past, future, true, 0);
		discount("ApiJob other item", load(TblItem.class, mug), null, null, null, hq, past, future, true, 0);
		// Asked for the kettle with no quantity, group or branch, the reply must list the item,
		// brand, class and quantity-3 discounts and none of the rest.
		String all = api.call("action", "promotion", "type", "discount", "itemid", "" + kettle).toString();
		for (String name : new String[] { "on item", "on brand", "on class", "for three" }) {
			assertTrue(all, all.contains("ApiJob " + name));
		}
		for (String name : new String[] { "inactive", "expired", "for group", "online", "other item" }) {
			assertFalse(name, all.contains("ApiJob " + name));
		}
		// Asking with quantity 2 leaves out the discount that needs a quantity of 3.
		assertFalse(api.call("action", "promotion", "type", "discount", "itemid", "" + kettle, "quantity", "2").toString().contains("ApiJob for three"));
		// branchId 2 brings in the branch 2 discount and leaves out the branch 1 ones.
		String online = api.call("action", "promotion", "type", "discount", "itemid", "" + kettle, "branchId", "2").toString();
		assertTrue(online.contains("ApiJob online") && !online.contains("ApiJob on item"));
		// The trailing space in "ApiJob on " keeps "ApiJob online" out, leaving the three "on
		// item", "on brand" and "on class" discounts.
		assertEquals(3, read("query", "discount", "search", "ApiJob on ").size());
	}

	/**
	 * Builds a discount linked to whichever of item, brand, class and group the caller passes,
	 * null for the others, on one branch, and saves it directly.
	 */
	static void discount(String name, TblItem item, TblBrand brand, TblClass cls, TblCustomerGroup group, TblBranch branch, Date start, Date end,
			boolean active, int quantity) throws Exception {
		// Every test discount carries value 10, so they differ only in the links and flags under
		// test.
		TblDiscount discount = new TblDiscount(name, 10, start, end, "P", active, quantity);
		discount.setTblItem(item);
		discount.setTblBrand(brand);
		discount.setTblClass(cls);
		discount.setTblCustomerGroup(group);
		discount.getTblBranchs().add(branch);
		save(discount);
	}

	@Test
	public void updateAndDeleteRunBehindAndReadBack() throws Exception {
		// Update and delete through the plain client both meet the licence refusal.
		assertEquals(LICENCE, message(api, "action", "update", "type", "customer", "customerid", "" + customer, "lastname", "Lee"));
		assertEquals(LICENCE, message(api, "action", "delete", "type", "quickkey", "quickkeyid", "" + quickkey));
		// Sale is not a type the update action accepts.
		assertEquals("Invalid Type", message(api, "action", "update", "type", "sale"));
		// Records made for this test alone, so the updates and deletes below leave the setup
		// records untouched.
		int spare = create("type", "customer", "firstname", "ApiJob", "lastname", "Spare", "email", "apijobspare@example.com");
		int spareItem = create("type", "item", "name", "ApiJob Spare", "price", "1.00");
		int spareKey = create("type", "quickkey", "itemid", "" + spareItem, "priority", "3", "section", "ApiJob Spare");
		int spareSale = create("type", "sale", "saleitem_1_itemid", "" + mug, "saleitem_1_quantity", "1", "saleitem_1_unitsell", "3.00",
				"saleitem_1_unittax", "0", "salepayment_1_paymentmethodid", "1", "salepayment_1_amount", "3.00");
		update("type", "customer", "customerid", "" + spare, "lastname", "Lee", "remarks", "moved");
		update("type", "item", "itemid", "" + spareItem, "name", "ApiJob Spare Two", "price", "2.00");
		update("type", "quickkey", "quickkeyid", "" + spareKey, "priority", "9", "color", "red");
		// Branch 3's footer text is changed and then found in a read of all branches.
		update("type", "branch", "branchid", "3", "displayfooter", "ApiJob footer");
		assertEquals("Lee", read("query", "customer", "filter_customerid_eq", "" + spare).get(0).getAsJsonObject().get("lastname").getAsString());
		// The new price 2.00 reads back in the basesellingprice field.
		assertEquals("2.00", read("query", "item", "filter_itemid_eq", "" + spareItem).get(0).getAsJsonObject().get("basesellingprice").getAsString());
		assertEquals(9, read("query", "quickkey", "filter_quickkeyid_eq", "" + spareKey).get(0).getAsJsonObject().get("priority").getAsInt());
		assertTrue(read("query", "branch").toString().contains("ApiJob footer"));

		delete("type", "quickkey", "quickkeyid", "" + spareKey);
		delete("type", "customer", "customerid", "" + spare);
		delete("type", "sale", "saleid", "" + spareSale);
		// Each deleted row no longer reads back by its id.
		assertEquals(0, read("query", "quickkey", "filter_quickkeyid_eq", "" + spareKey).size());
		assertEquals(0, read("query", "customer", "filter_customerid_eq", "" + spare).size());
		assertEquals(0, read("query", "sale", "filter_saleid_eq", "" + spareSale).size());
		// DELETEITEM refuses a sold item, and deletes an unsold one through the outer Delete, which the licence refuses
		assertEquals(ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.FunctionMessages").getString("canNotDeleteItem"),
				message(api, "action", "delete", "type", "item", "itemid", "" + mug));
		// The unsold spare item reaches the outer Delete and meets the licence refusal.
		assertEquals(LICENCE, message(api, "action", "delete", "type", "item", "itemid", "" + spareItem));
		// An id with no item gets its own message.
		assertEquals("Invalid Item", message(api, "action", "delete", "type", "item", "itemid", "999999"));
	}

	/**
	 * Runs the update handler with validators off; its return value is ignored, the test reads
	 * back instead.
	 */
	static void update(String... params) throws Exception {
		admin.call(false, () -> UpdateAPIHandler.getInstance().process(T, admin.servlet, admin.request, admin.context), params);
	}

	/**
	 * The delete handler must return true for each record it removes.
	 */
	static void delete(String... params) throws Exception {
		assertTrue(admin.call(false, () -> DeleteAPIHandler.getInstance().process(T, admin.servlet, admin.request, admin.context), params));
	}

	@Test
	public void changePasswordChecksStrengthAndChangesOwnPassword() throws Exception {
		// Eight letters with no digit fail the strength rule before anything is saved.
		assertEquals("Your password must be at least 8 characters long and must contain a mixture of letters and digits",
				message(api, "action", "system", "type", "changepassword", "newpassword", "abcdefgh"));
		// A strong password through the plain client meets the licence refusal.
		assertEquals(LICENCE, message(api, "action", "system", "type", "changepassword", "newpassword", "abcd1234"));
		// A separate staff member at level 100, so changing its password leaves Admin's login
		// unchanged for other tests.
		staff("apijobkeeper", "ApiJob Keepers", 100);
		ApiBehind keeper = new ApiBehind("apijobkeeper", "Keeper123");
		// Too short, digits only, letters only and null must each throw a GazelleException with
		// the strength text; reaching the AssertionError means one was accepted.
		for (String weak : new String[] { "short1", "12345678", "abcdefgh", null }) {
			try {
				keeper.call(() -> SystemAPIHandler.getInstance().process(T, keeper.servlet, keeper.request, keeper.context), "type", "changepassword", "newpassword", weak);
				throw new AssertionError(weak);
			} catch (com.obtano.gazelle.shared.exception.GazelleException e) {
				assertTrue(e.getMessage().startsWith("Your password must be"));
			}
		}
		// Validators off for the accepted change, where a quota validator could refuse it.
		keeper.call(false, () -> SystemAPIHandler.getInstance().process(T, keeper.servlet, keeper.request, keeper.context), "type", "changepassword", "newpassword", "Changed99");
		// The new password authenticates with status 0 and the old one fails with 1, showing the
		// change was stored.
		assertEquals(0, new TestServer.Api().call("action", "authenticate", "username", "apijobkeeper", "password", "Changed99").get("status").getAsInt());
		assertEquals(1, new TestServer.Api().call("action", "authenticate", "username", "apijobkeeper", "password", "Keeper123").get("status").getAsInt());
	}

	/** A staff member of HQ in a group of its own (the group holds the association). */
	static void staff(String name, String groupName, int level) throws Exception {
		TblStaff staff = new TblStaff();
		staff.setUserName(name);
		// Hashed with the same ServerUtil.hashPassword the server compares against, so logging in
		// with Keeper123 works.
		staff.setPassword(ServerUtil.hashPassword("Keeper123"));
		staff.setFirstName(name);
		staff.setLastName("");
		staff.setEmail(name + "@example.com");
		staff.setActive(true);
		staff.getTblBranchs().add(load(TblBranch.class, 1));
		TblStaffGroup group = new TblStaffGroup(groupName, "", level, 0);
		// The staff member is saved first and the saved instance put in the group, so saving the
		// group writes the link.
		group.getTblStaffs().add(save(staff));
		save(group);
	}

	@Test
	public void offlineDumpIsForAdminsOnly() throws Exception {
		// The admin's offline action returns one payload object holding an array per table.
		JsonObject dump = api.call("action", "offline").getAsJsonObject("payload");
		for (String key : new String[] { "countries", "paymentmethods", "taxcodes", "branches", "brands", "classes", "items", "customergroups", "customers",
				"quickkeys", "discounts", "staffs" }) {
			assertTrue(key, dump.has(key));
		}
		assertTrue(dump.getAsJsonArray("items").toString().contains("ApiJob Kettle"));
		assertTrue(dump.getAsJsonArray("customergroups").toString().contains("General"));
		// A level 10 clerk can authenticate but is refused the offline dump.
		staff("apijobclerk", "ApiJob Clerks", 10);
		TestServer.Api clerk = new TestServer.Api();
		assertEquals(0, clerk.call("action", "authenticate", "username", "apijobclerk", "password", "Keeper123").get("status").getAsInt());
		assertEquals("Not Authorized", message(clerk, "action", "offline"));
	}

	@Test
	public void openTerminalOpensATerminalWithCashFloat() throws Exception {
		// A new till on branch 1 with a header time of yesterday and an end amount of 10.00, saved
		// directly.
		TblTerminal till = new TblTerminal(load(TblBranch.class, 1), "ApiJob Till", "", true, true);
		till.setHeaderDateTime(new Date(System.currentTimeMillis() - 86400000L));
		till.setHeaderEndAmount(new BigDecimal("10.00"));
		int id = save(till).getTerminalId();
		// Refreshes the tenant's settings after the direct save, before the client asks to open
		// the till.
		SettingsManager.getInstance(T).refresh();
		TestServer.Api client = new TestServer.Api();
		client.call("action", "authenticate", "username", "Admin", "password", "admin");
		JsonObject opened = client.call("action", "system", "type", "openterminal", "terminalid", "" + id);
		// The payload is true when the till opens, and the till then shows in a read of terminals.
		assertTrue(opened.toString(), opened.get("payload").getAsBoolean());
		String open = read("query", "terminal").toString();
		assertTrue(open, open.contains("ApiJob Till"));
		// Opening the same till again is refused, and terminal 1 is refused for cash float.
		assertEquals(ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.ActionHandlerMessages").getString("terminalIsNotClosed"),
				message(client, "action", "system", "type", "openterminal", "terminalid", "" + id));
		assertEquals("Cash Float is not enabled", message(client, "action", "system", "type", "openterminal", "terminalid", "1"));
	}

	@Test
	public void v1IsRefusedWithoutOfflineEntitlementAndRunsBehind() throws Exception {
		// Form body of the V1 endpoint, carrying the hashed password rather than the plain one.
		String body = "t=" + T + "&u=Admin&p=" + ServerUtil.hashPassword("admin") + "&bid=1&tid=1&op=1";
		HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + TestServer.port + "/api"))
				.header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(body)).build();
		String answer = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).body();
		// The reply comes back compressed; decompressed and trimmed it must be the offline
		// entitlement refusal.
		assertEquals("Your entitlement does not allow you to use Gazelle Offline", ServerUtil.deCompressString(answer).trim());

		// synchronize behind the check, with pa set to 1, returns text naming a .zip file.
		String dump = admin.call(() -> APIServer.getInstance().synchronize(admin.servlet, admin.request), "pa", "1");
		assertTrue(dump, dump.contains(".zip"));

		// the offline client's payload: a sale of its own with one line and one payment, serialised as it sends it
		String payload = Behind.transaction(admin.context, (session, tag) -> {
			session.get(TblCountry.class, 1); // loaded first, so that the branch holds it rather than a lazy proxy
			TblBranch hq = (TblBranch) session.get(TblBranch.class, 1);
			TblSale offline = new TblSale((TblTerminal) session.get(TblTerminal.class, 1), (TblStaff) session.get(TblStaff.class, 2),
					(TblCustomer) session.get(TblCustomer.class, customer), hq, new Date(), new Date(), "X1", false, "X1", BigDecimal.ZERO,
					BigDecimal.ZERO, new BigDecimal("3.00"), new BigDecimal("3.00"), false, true, new BigDecimal("3.00"), 1.0, BigDecimal.ZERO);
			// The line and the payment travel as child Creates of the sale's Create.
			Create<TblSale> create = new Create<TblSale>(offline);
			create.addCreate(new Create<TblSaleItem>(new TblSaleItem(offline, (TblItem) session.get(TblItem.class, kettle), "", 1,
					new BigDecimal("3.00"), 0, BigDecimal.ZERO)));
			create.addCreate(new Create<TblSalePayment>(new TblSalePayment(offline, (TblPaymentMethod) session.get(TblPaymentMethod.class, 1),
					new BigDecimal("3.00"), "N/A")));
			// Serialised to JSON and then compressed, the form createSale reads from parameter a.
			return ServerUtil.compressString(Serializer.serializeToJson(create));
		});
		// Counts the kettle's sale lines first, so one more afterwards shows the line was written.
		int before = read("query", "saleitem", "filter_itemid_eq", "" + kettle).size();
		// call puts the tenant in a first and then applies these pairs, so the payload replaces
		// it.
		String created = admin.call(false, () -> APIServer.getInstance().createSale(admin.servlet, admin.request), "pa", "1",
				"a", payload);
		assertEquals(before + 1, read("query", "saleitem", "filter_itemid_eq", "" + kettle).size());
		// the reply as the servlet sends it and the offline till's APIClient reads it: the new sale with the cloud's receipt number
		@SuppressWarnings("unchecked")
		CreateResponse<TblSale> reply = (CreateResponse<TblSale>) Serializer.deserializeFromJson(ServerUtil.deCompressString(ServerUtil.compressString(created)));
		// The server assigns the receipt number; it must begin with S and find exactly one sale.
		String receiptNo = reply.getData().get(0).getReceiptNo();
		assertTrue(receiptNo, receiptNo.startsWith("S"));
		assertEquals(1, read("query", "sale", "filter_receiptno_eq", receiptNo).size());
	}
}
