/*
 * Tests send flat key/value pairs through TestServer.Api, where the "action" key picks the server
 * action, and check the reply's status, message and payload. Status 0 means success and 1 a
 * refusal; tests that need a user first authenticate as Admin on the same Api instance.
 */
package com.obtano.gazelle;

import com.google.gson.JsonObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The JSON API of the started web application, over HTTP. */
public class ApiTest {

	@Test
	public void heartbeat() throws Exception {
		// The heartbeat needs no login and answers with status 0.
		assertEquals(0, new TestServer.Api().call("action", "heartbeat").get("status").getAsInt());
	}

	@Test
	public void initOpensSessionWithBranchesAndNoValidEntitlement() throws Exception {
		JsonObject result = new TestServer.Api().call("action", "init");
		// The whole reply serves as the assertion message, so a non-zero status prints what the
		// server said.
		assertEquals(result.toString(), 0, result.get("status").getAsInt());
		JsonObject payload = result.getAsJsonObject("payload");
		assertTrue(payload.get("session").getAsString().length() > 0);
		assertTrue(payload.getAsJsonArray("branches").size() > 0);
		assertTrue(payload.has("settings"));
		// A fresh server has no valid entitlement, which the refused create below depends on.
		assertFalse(payload.getAsJsonObject("entitlement").get("isvalid").getAsBoolean());
		assertTrue(payload.getAsJsonObject("partner").get("productnameshort").getAsString().length() > 0);
	}

	@Test
	public void authenticateLogsInRefusesWrongPasswordAndLogsOut() throws Exception {
		TestServer.Api api = new TestServer.Api();
		JsonObject wrong = api.call("action", "authenticate", "username", "Admin", "password", "wrong");
		// A wrong password gives status 1 in the reply rather than an exception.
		assertEquals(wrong.toString(), 1, wrong.get("status").getAsInt());

		JsonObject login = api.call("action", "authenticate", "username", "Admin", "password", "admin");
		assertEquals(login.toString(), "LOGIN SUCCESS", login.get("message").getAsString());
		JsonObject payload = login.getAsJsonObject("payload");
		assertTrue(payload.has("staff") && payload.has("terminal") && payload.has("branch"));

		// Authenticating as "Unauthenticated" with an empty password is the API's logout.
		JsonObject logout = api.call("action", "authenticate", "username", "Unauthenticated", "password", "");
		assertEquals(logout.toString(), "LOGOUT SUCCESS", logout.get("message").getAsString());
	}

	@Test
	public void readReturnsSeededRows() throws Exception {
		TestServer.Api api = new TestServer.Api();
		api.call("action", "authenticate", "username", "Admin", "password", "admin");
		JsonObject read = api.call("action", "read", "query", "branch");
		assertEquals(read.toString(), 0, read.get("status").getAsInt());
		// "HQ" is a seeded branch name, so finding it in the payload array shows seeded rows are
		// read.
		assertTrue(read.toString(), read.getAsJsonArray("payload").toString().contains("HQ"));
	}

	@Test
	public void createIsRefusedWithoutEntitlement() throws Exception {
		TestServer.Api api = new TestServer.Api();
		api.call("action", "authenticate", "username", "Admin", "password", "admin");
		JsonObject create = api.call("action", "create", "type", "customer", "firstname", "Ann", "lastname", "Lee", "email", "ann@example.com");
		// Admin is logged in, yet the create still gets status 1, and the message must equal the
		// localized entitlement text exactly.
		assertEquals(create.toString(), 1, create.get("status").getAsInt());
		assertEquals(java.util.ResourceBundle.getBundle("com.obtano.gazelle.server.locale.properties.ActionHandlerMessages")
				.getString("invalidEntitlementMsg"), create.get("message").getAsString());
	}
}
