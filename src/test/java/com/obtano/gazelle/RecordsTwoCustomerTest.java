/*
 * Exercises customer groups, customers, suppliers and the web store's customer login against a
 * logged-in test client. Records are written behind the licence check, through the customer helper
 * or direct creates, after one outer-path create shows the refusal. One test shows that a new
 * branch brings its own supplier, which may be neither deleted nor bought from. The login test
 * prepares an active and an inactive customer as admin, then drives a second client through
 * start-up, staff login as the web store and customer logins, checking each refusal message.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.shared.action.Authenticate;
import com.obtano.gazelle.shared.action.AuthenticateCustomer;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.ReadGazelleContext;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.constant.EntityConstant;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblCustomerGroup;
import com.obtano.gazelle.shared.entity.TblSupplier;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import org.junit.Test;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Customers, customer groups and suppliers; the web store's customer login. */
public class RecordsTwoCustomerTest {

	/**
	 * Stores an active or inactive customer in the given group with the password "secret" hashed
	 * as the server hashes it, and -AUTO- as its membership number so the server assigns one;
	 * validation is off.
	 */
	static TblCustomer customer(GazelleContext c, TblCustomerGroup group, String email, boolean active) throws Exception {
		TblCustomer customer = new TblCustomer(group, "R2", "Customer", email, ServerUtil.hashPassword("secret"), false, BigDecimal.ZERO,
				BigDecimal.ZERO, active, new Date(), true, true);
		customer.setMembershipNo("-AUTO-");
		return Behind.create(c, new Create<TblCustomer>(customer), false).getData().get(0);
	}

	@Test
	public void customersGroupsAndSuppliers() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		TblCustomerGroup group = new TblCustomerGroup("R2 Members", "", 1);
		RecordsTwo.refused(client, new Create<TblCustomerGroup>(group));
		group = Behind.create(c, new Create<TblCustomerGroup>(group), true).getData().get(0);
		TblCustomer one = customer(c, group, "r2.one@shop.test", true);
		TblCustomer two = customer(c, group, "r2.two@shop.test", true);
		// Both asked for -AUTO-, so different numbers show each customer got its own.
		assertNotEquals(one.getMembershipNo(), two.getMembershipNo());
		assertEquals(2L, RecordsTwo.one(c, "select count(*) from TblCustomer where tblCustomerGroup.name = 'R2 Members'"));

		TblSupplier supplier = new TblSupplier(RecordsTwo.load(c, com.obtano.gazelle.shared.entity.TblCountry.class, 1), "R2 Wholesale", 5, 0, 0, 0);
		supplier = Behind.create(c, new Create<TblSupplier>(supplier), false).getData().get(0);
		// Reloaded with its collections and references read, so the update carries the stored
		// state plus the new phone.
		supplier = RecordsTwo.load(c, TblSupplier.class, supplier.getSupplierId());
		supplier.setOfficePhone("555-0100");
		Behind.update(c, new Update<TblSupplier>(supplier), false);
		assertEquals("555-0100", RecordsTwo.one(c, "select officePhone from TblSupplier where name = 'R2 Wholesale'"));
	}

	@Test
	public void aBranchsTwinSupplierIsNotAnOrdinarySupplier() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		GazelleContext c = client.context();
		TblBranch branch = RecordsTwo.branch(c, "R2 West");
		// The branch's own supplier is found through the branch row, not created by the test.
		TblSupplier twin = RecordsTwo.load(c, TblSupplier.class, (Integer) RecordsTwo.one(c, "select tblSupplier.supplierId from TblBranch where branchId = ?", branch.getBranchId()));
		String linked = RecordsTwo.message("CRUDValidatorMessages", "supplierInternalItLinkedToBranch");
		try {
			Behind.delete(c, new Delete<TblSupplier>(twin), true);
			fail("twin supplier deleted");
		} catch (GazelleException e) {
			assertEquals(linked, e.getMessage());
		}
		// stock from another branch comes by transfer, not by a purchase from its twin supplier
		assertEquals(RecordsTwo.message("CRUDValidatorMessages", "forTransferBetweenBranchesUseTransfer"),
				RecordsTwo.refusal(c, RecordsTwoPurchaseTest.purchase(c, twin, "R2-INV-W", RecordsTwo.item(c, "R2-TWIN-1"), 1, "1"), true));
	}

	@Test
	public void webStoreCustomerLoginAndLogout() throws Exception {
		RpcTest.Client admin = new RpcTest.Client();
		admin.login();
		TblCustomerGroup general = RecordsTwo.load(admin.context(), TblCustomerGroup.class, 1);
		customer(admin.context(), general, "r2.web@shop.test", true);
		customer(admin.context(), general, "r2.gone@shop.test", false);

		// A second client with no login, started as a fresh session with the client's date.
		RpcTest.Client web = new RpcTest.Client();
		ReadGazelleContext start = new ReadGazelleContext();
		start.setStart(true);
		start.setClientDate(new Date());
		web.execute(start);
		String invalid = RecordsTwo.message("ActionHandlerMessages", "haveEnteredInvalidEmailOrPassword");
		// only a session of the web store's own staff may log a customer in
		refusedLogin(web, "r2.web@shop.test", "secret", RecordsTwo.message("ActionHandlerMessages", "authenticatecustomerOnlyForWww"));
		TblBranch www = RecordsTwo.load(admin.context(), TblBranch.class, 2);
		// Logs the client in as the WWW staff member at seeded branch 2 and terminal 2, which the
		// customer login requires.
		web.execute(new Authenticate("WWW", EntityConstant.STAFF_PASSWORD_WWW, www, RecordsTwo.load(admin.context(), TblTerminal.class, 2), new HashMap<String, String>()));
		GazelleContext in = web.execute(new AuthenticateCustomer("r2.web@shop.test", ServerUtil.hashPassword("secret"))).getData().get(0);
		assertEquals("r2.web@shop.test", in.getTblCustomer().getEmail());
		// Logging in with no email and no password leaves the session without a customer.
		assertNull(web.execute(new AuthenticateCustomer(null, null)).getData().get(0).getTblCustomer());

		refusedLogin(web, "r2.web@shop.test", "wrong", invalid);
		// An inactive customer gets the same message as a wrong password.
		refusedLogin(web, "r2.gone@shop.test", "secret", invalid);
		// Runs for i = 2, 3 and 4: three more wrong passwords, four in all on this email.
		for (int i = 2; i < 5; i++) refusedLogin(web, "r2.web@shop.test", "wrong", invalid);
		// after server.maxloginretry (5) failures even the right password is refused
		refusedLogin(web, "r2.web@shop.test", "secret", RecordsTwo.message("ActionHandlerMessages", "haveTooManyInvalidLoginAttempts"));
	}

	/**
	 * Tries a customer login with the password hashed as the client sends it and expects a
	 * GazelleException whose message contains the expected text; a failing assertion shows the
	 * actual message.
	 */
	static void refusedLogin(RpcTest.Client web, String email, String password, String message) throws Exception {
		try {
			web.execute(new AuthenticateCustomer(email, ServerUtil.hashPassword(password)));
			fail("logged in");
		} catch (GazelleException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}
}
