/*
 * Integration tests call admin, system and service operations through RPC clients and check their
 * effects on settings, files, sockets and HTTP endpoints. Small helpers wrap each operation type,
 * write settings straight to the database and refresh the tenant's settings cache, and fetch paths
 * from the test server. Several tests start local services or listen on fixed ports, then point
 * the server at them through system properties or settings, which are restored in finally blocks.
 * The scheduled task is run with a chosen iteration count by reflection, so each test triggers the
 * periodic job it needs.
 */
package com.obtano.gazelle;

import com.obtano.gazelle.server.background.GazelleScheduledTask;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.Admin;
import com.obtano.gazelle.shared.action.Authenticate;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Service;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import com.obtano.gazelle.server.util.ServerUtil;
import com.obtano.gazelle.stub.ConnectorStub;
import com.obtano.gazelle.stub.DropboxStub;
import com.obtano.gazelle.stub.UpdateServiceStub;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.CompletableFuture;

import static org.junit.Assert.*;

/** System and devices: licence information, update check, shutdown, file storage, tills, connector, push, scheduled task. */
public class SystemTest {
	/**
	 * Base name of the action-handler bundle; message() reads it in the default locale, not
	 * through a user context.
	 */
	static final String MESSAGES = "com.obtano.gazelle.server.locale.properties.ActionHandlerMessages";

	static RpcTest.Client admin() throws Exception {
		RpcTest.Client client = new RpcTest.Client();
		client.login();
		return client;
	}

	static Serializable admin(RpcTest.Client client, Admin.AdminOperation operation, Serializable parameter) throws Exception {
		Admin action = new Admin(operation);
		action.setParameter(parameter);
		// Returns only the response's result, so callers cast it to the type the operation yields.
		return client.execute(action).getResult();
	}

	static Serializable system(RpcTest.Client client, com.obtano.gazelle.shared.action.System.SystemOperation operation, Serializable parameter) throws Exception {
		com.obtano.gazelle.shared.action.System action = new com.obtano.gazelle.shared.action.System(operation);
		action.setParameter(parameter);
		return client.execute(action).getResult();
	}

	static void setting(GazelleContext context, String key, String value) throws Exception {
		// The settings are changed with a bulk HQL update, and the refresh that follows makes the
		// cached settings see the new value at once.
		Behind.transaction(context, (session, tag) -> session.createQuery("update TblSetting set svalue = :value where skey = :key")
				.setString("value", value).setString("key", key).executeUpdate());
		SettingsManager.getInstance(TestServer.TENANT).refresh();
	}

	static String message(String key) {
		return ResourceBundle.getBundle(MESSAGES).getString(key);
	}

	static String get(String path) throws Exception {
		// Plain GET to the test server, returning the body as a string whatever the status.
		return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + TestServer.port + "/" + path)).build(),
				HttpResponse.BodyHandlers.ofString()).body();
	}

	@Test
	public void licenceInformationAndCheckAreRefused() throws Exception {
		RpcTest.Client client = admin();
		// Without a valid entitlement the information operation returns the message text as its
		// result instead of throwing.
		assertEquals(message("invalidEntitlement"), admin(client, Admin.AdminOperation.ENTITLEMENTINFO, null));
		String answer = (String) system(client, com.obtano.gazelle.shared.action.System.SystemOperation.CHECKENTITLEMENT, null);
		assertTrue(answer, answer.contains("valid=false"));
		assertFalse(EntitlementManager.getInstance(TestServer.TENANT).getGazelleEntitlement().isValid());
	}

	@Test
	public void updateCheckAnswersFromTheBuildOrFails() throws Exception {
		RpcTest.Client client = admin();
		// Port 0 binds a free port, which the update URL property then names.
		HttpServer update = UpdateServiceStub.start(0, 2);
		System.setProperty("gazelle.update.url", "http://localhost:" + update.getAddress().getPort());
		try {
			String answer = (String) system(client, com.obtano.gazelle.shared.action.System.SystemOperation.CHECKUPDATE, null);
			// The check parses the service's answer into a key=value string holding the build and
			// an update flag.
			assertTrue(answer, answer.contains("build=1") && answer.contains("update=true"));
		} finally {
			update.stop(0);
		}
		// nothing listening: "implicit" fails silently, the other form gives the error
		assertEquals("", system(client, com.obtano.gazelle.shared.action.System.SystemOperation.CHECKUPDATE, "implicit"));
		try {
			system(client, com.obtano.gazelle.shared.action.System.SystemOperation.CHECKUPDATE, null);
			fail("update check without a service");
		} catch (GazelleException e) {
			// the code's error
		} finally {
			// Cleared in finally so later tests don't reach the stopped service.
			System.clearProperty("gazelle.update.url");
		}
	}

	@Test
	public void shutdownLogsOutAndWritesToTheMonitorPort() throws Exception {
		RpcTest.Client client = admin();
		// Port 10101 on localhost with a backlog of 1 is bound before SHUTDOWN, so the connection
		// the server opens is accepted here.
		try (ServerSocket monitor = new ServerSocket(10101, 1, java.net.InetAddress.getByName("localhost"))) {
			admin(client, Admin.AdminOperation.SHUTDOWN, null);
			try (Socket stop = monitor.accept()) {
				// The first byte the server writes to the monitor port is a carriage return.
				assertEquals('\r', stop.getInputStream().read());
			}
		}
		// After shutdown the client's context is no longer authenticated.
		assertFalse(client.context().isAuthenticated());
	}

	@Test
	public void publicStoreReplacesThePreviousFile() throws Exception {
		RpcTest.Client client = admin();
		String temp = SettingsManager.getInstance(TestServer.TENANT).getTemporaryDirectory();
		new File(temp).mkdirs();
		Files.writeString(new File(temp, "logo1.txt").toPath(), "first logo");
		Files.writeString(new File(temp, "logo2.txt").toPath(), "second logo");
		// The result is a path whose first two characters are dropped before fetching it from the
		// server.
		String first = (String) admin(client, Admin.AdminOperation.PUBLICSTORE, "logo1.txt");
		assertEquals("first logo", get(first.substring(2)));
		// Passing the previous path after a comma replaces it: the new file is served and the old
		// one is removed from local storage.
		String second = (String) admin(client, Admin.AdminOperation.PUBLICSTORE, "logo2.txt," + first);
		assertEquals("second logo", get(second.substring(2)));
		String storage = SettingsManager.getInstance(TestServer.TENANT).getLocalStorageDirectory(true);
		assertFalse(new File(storage, first.substring(first.indexOf("uploads/"))).exists());
		try {
			// A name that leaves the temporary folder is refused with the invalid-parameter
			// message.
			admin(client, Admin.AdminOperation.PUBLICSTORE, "../logo.txt");
			fail("a file outside the temp folder was stored");
		} catch (GazelleException e) {
			assertEquals(message("invalidParameter"), e.getMessage());
		}
	}

	/** On the Dropbox stand-in: link an account, then public files go to Dropbox. Needs ports 443 and 80 and the Dropbox names on this machine (CI: root, .ci/run). */
	@Test
	public void dropboxLinksAndStoresPublicFiles() throws Exception {
		// Skipped unless the Dropbox API name resolves to this machine; an unresolved name skips
		// it too.
		try {
			org.junit.Assume.assumeTrue(java.net.InetAddress.getByName("api.dropbox.com").isLoopbackAddress());
		} catch (java.net.UnknownHostException e) {
			org.junit.Assume.assumeNoException(e);
		}
		DropboxStub stub = DropboxStub.start(new File("target/dropbox-stub"));
		// The system properties and the default HTTPS socket factory are saved, since both are
		// replaced and restored in finally.
		java.util.Properties properties = (java.util.Properties) System.getProperties().clone();
		javax.net.ssl.SSLSocketFactory https = javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory();
		System.setProperty("javax.net.ssl.trustStore", "target/dropbox-stub/truststore.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", DropboxStub.PASSWORD);
		// A new TLS context with default managers, made after the trust-store properties are set,
		// so it trusts the certificate in that store.
		javax.net.ssl.SSLContext trust = javax.net.ssl.SSLContext.getInstance("TLS");
		trust.init(null, null, null);
		javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(trust.getSocketFactory());
		RpcTest.Client client = admin();
		try {
			String url = (String) admin(client, Admin.AdminOperation.DRPBOXINITAUTH, null);
			assertTrue(url, url.startsWith("https://www.dropbox.com:443/1/oauth/authorize?oauth_token="));
			try {
				// Completing before the authorise URL is visited fails with an unlinked-account
				// error.
				admin(client, Admin.AdminOperation.DROPBOXCOMPLETEAUTH, null);
				fail("linked without the user's authorisation");
			} catch (GazelleException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("DropboxUnlinkedException"));
			}
			HttpClient browser = HttpClient.newBuilder().sslContext(trust).build();
			// Visiting the authorise URL with the trusting client grants access, after which
			// completion returns two hex tokens.
			assertEquals(200, browser.send(HttpRequest.newBuilder(URI.create(url)).build(), HttpResponse.BodyHandlers.ofString()).statusCode());
			String tokens = (String) admin(client, Admin.AdminOperation.DROPBOXCOMPLETEAUTH, null);
			assertTrue(tokens, tokens.matches("[0-9a-f]+,[0-9a-f]+"));
			setting(client.context(), "storage.config", tokens);
			// With the tokens stored and the storage key set, public files go to Dropbox and the
			// returned links serve the same content.
			setting(client.context(), "storage.key", "DROPBOX");
			String temp = SettingsManager.getInstance(TestServer.TENANT).getTemporaryDirectory();
			new File(temp).mkdirs();
			for (String name : new String[] { "dropbox1.txt", "dropbox2.txt" }) {
				Files.writeString(new File(temp, name).toPath(), "logo " + name);
				String stored = (String) admin(client, Admin.AdminOperation.PUBLICSTORE, name);
				assertTrue(stored, stored.startsWith("http://dl.dropbox.com/s/"));
				assertEquals("logo " + name, browser.send(HttpRequest.newBuilder(URI.create(stored)).build(), HttpResponse.BodyHandlers.ofString()).body());
			}
		} finally {
			// Local storage is restored first so later tests store files on the server again.
			setting(client.context(), "storage.key", "GAZELLE");
			javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(https);
			System.setProperties(properties);
			stub.stop();
		}
	}

	static void openTerminal(RpcTest.Client client, TblTerminal terminal, String amount) throws Exception {
		// The parameter list holds the terminal, the opening date, the start amount and a zero
		// second amount, in that order.
		system(client, com.obtano.gazelle.shared.action.System.SystemOperation.OPENTERMINAL,
				new ArrayList<Serializable>(Arrays.asList(terminal, new Date(), new BigDecimal(amount), BigDecimal.ZERO)));
	}

	static TblTerminal terminal(GazelleContext context, Integer id) throws Exception {
		return Behind.transaction(context, (session, tag) -> (TblTerminal) session.get(TblTerminal.class, id));
	}

	@Test
	public void openTerminalFromHQForAnotherAndFromABranchForItsOwn() throws Exception {
		RpcTest.Client hq = admin();
		GazelleContext context = hq.context();
		TblTerminal second = new TblTerminal();
		second.setTblBranch(context.getTblBranch());
		second.setName("HQ2");
		second.setActive(true);
		// A second terminal at the HQ branch, created so HQ can open a till other than its own.
		second = Behind.create(context, new Create<TblTerminal>(second), false).getData().get(0);
		openTerminal(hq, second, "100.00");
		// compareTo is used so a stored value of another scale still equals 100.00.
		assertEquals(0, new BigDecimal("100.00").compareTo(terminal(context, second.getTerminalId()).getHeaderStartAmount()));
		try {
			openTerminal(hq, second, "50.00");
			fail("opened a till that is open");
		} catch (GazelleException e) {
			assertEquals(message("terminalIsNotClosed"), e.getMessage());
		}
		TblTerminal www = Behind.transaction(context, (session, tag) -> (TblTerminal) session
				.createQuery("from TblTerminal t join fetch t.tblBranch b where b.type = 'WWW'").uniqueResult());
		try {
			openTerminal(hq, www, "10.00");
			fail("opened the web store's till");
		} catch (GazelleException e) {
			assertEquals(message("cantOpenWWWTerminal"), e.getMessage());
		}

		// a branch opens its own till, whatever terminal it names
		TblBranch branch = new TblBranch();
		TblBranch hqBranch = context.getTblBranch();
		branch.setTblCountry(hqBranch.getTblCountry());
		branch.setTblCompany(hqBranch.getTblCompany());
		branch.setName("System Branch");
		branch.setCode("SYS");
		branch.setDisplayName("System Branch");
		branch.setAddress("");
		branch.setTaxReg("");
		branch.setType("BRANCH");
		branch.setActive(true);
		branch.setPhysical(true);
		Behind.create(context, new Create<TblBranch>(branch), false);
		TblTerminal own = new TblTerminal();
		// The terminal is tied to the branch read back by its code, so it refers to the persisted
		// row.
		own.setTblBranch(Behind.transaction(context, (session, tag) -> (TblBranch) session.createQuery("from TblBranch where code = 'SYS'").uniqueResult()));
		own.setName("SYS1");
		own.setActive(true);
		own = Behind.create(context, new Create<TblTerminal>(own), false).getData().get(0);

		RpcTest.Client atBranch = new RpcTest.Client();
		com.obtano.gazelle.shared.action.ReadGazelleContext start = new com.obtano.gazelle.shared.action.ReadGazelleContext();
		start.setStart(true);
		start.setClientDate(new Date());
		// A fresh client reads the start context and picks the SYS branch; its first terminal is
		// the one just created.
		TblBranch sys = atBranch.execute(start).getData().get(0).getTblBranches().stream().filter(b -> "SYS".equals(b.getCode())).findFirst().get();
		atBranch.execute(new Authenticate("Admin", ServerUtil.hashPassword("admin"), sys, sys.getTblTerminals().iterator().next(), new HashMap<String, String>()));
		// The branch names the HQ terminal, but the start amount 20.00 lands on the branch's own
		// terminal.
		openTerminal(atBranch, second, "20.00");
		assertEquals(0, new BigDecimal("20.00").compareTo(terminal(context, own.getTerminalId()).getHeaderStartAmount()));
	}

	static void service(RpcTest.Client client, Service.ServiceOperation operation, String text) throws Exception {
		Service action = new Service(operation);
		action.setParameter(text);
		client.execute(action);
	}

	static void runTask(int iteration) throws Exception {
		GazelleScheduledTask task = new GazelleScheduledTask();
		// Sets the private iteration counter, which selects the periodic jobs the run performs, so
		// one call acts as that numbered run.
		Field count = GazelleScheduledTask.class.getDeclaredField("iteration");
		count.setAccessible(true);
		count.setInt(task, iteration);
		task.run();
	}

	@Test
	public void connectorNeedsTheKeyThenDrivesDrawerDisplayAndHeartbeats() throws Exception {
		RpcTest.Client client = admin();
		setting(client.context(), "server.gazelleconnector", "till-key");
		// Port 10103 is the connector listener; a wrong key gets an error registration line.
		ConnectorStub wrong = new ConnectorStub("localhost", 10103, TestServer.TENANT, "HQ", "other-key", true, true);
		assertEquals("ERROR : Invalid Gazelle Connector Key", wrong.registration);
		ConnectorStub till = new ConnectorStub("localhost", 10103, TestServer.TENANT, "HQ", "till-key", true, true);
		// The right key registers, and the line echoes the tenant, branch and both flags.
		assertEquals("Server Key " + TestServer.TENANT + ",HQ - true - true", till.registration);
		service(client, Service.ServiceOperation.CASHDRAWER, null);
		service(client, Service.ServiceOperation.LINEDISPLAY, "Total\n12.50");
		// Iteration 1 sends the heartbeat; the drawer and display commands arrive in the order
		// they were sent.
		runTask(1);
		// the listener's own timer may send heartbeats too
		assertEquals(Arrays.asList("CASHDRAWER", "LINEDISPLAY Total\n12.50"), till.received.stream().filter(line -> !line.equals("HEARTBEAT")).toList());
		assertTrue(till.received.contains("HEARTBEAT"));
		// a connector that went away is dropped, and the till carries on without it
		till.close();
		// After the socket closes, iteration 2 drops the connector, so the next drawer command
		// never arrives and the count stays 1.
		runTask(2);
		service(client, Service.ServiceOperation.CASHDRAWER, null);
		assertEquals(1, till.received.stream().filter(line -> line.equals("CASHDRAWER")).count());
	}

	static CompletableFuture<HttpResponse<java.util.stream.Stream<String>>> hold(HttpClient http, String instanceId) {
		// An async GET to the push servlet with the tenant and an instance id, whose body streams
		// line by line while held open.
		return http.sendAsync(HttpRequest.newBuilder(URI.create("http://localhost:" + TestServer.port + "/push?a=" + TestServer.TENANT + "&instanceid=" + instanceId)).build(),
				HttpResponse.BodyHandlers.ofLines());
	}

	static String sessionOf(java.net.CookieManager cookies) throws Exception {
		// Polls the cookie store every 50 ms for up to 10 seconds until the push response sets its
		// session cookie.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			for (java.net.HttpCookie cookie : cookies.getCookieStore().getCookies()) {
				if (cookie.getName().equals("JSESSIONID")) return cookie.getValue();
			}
		}
		throw new AssertionError("no push session");
	}

	/** The first line pushed to a held connection, or null when none comes within two seconds. */
	static String firstLine(CompletableFuture<HttpResponse<java.util.stream.Stream<String>>> held) throws Exception {
		// Reading the first line blocks until the server pushes one or closes, so it runs on
		// another thread with a two-second wait.
		CompletableFuture<String> line = CompletableFuture.supplyAsync(() -> held.join().body().findFirst().orElse(null));
		try {
			return line.get(2, java.util.concurrent.TimeUnit.SECONDS);
		} catch (java.util.concurrent.TimeoutException e) {
			return null;
		}
	}

	/** Two clients hold the push servlet; an entity update from one reaches the other only, and only with server.push on. */
	@Test
	public void pushReachesTheOtherClientsOnly() throws Exception {
		TestServer.start();
		for (boolean on : new boolean[] { false, true }) {
			java.net.CookieManager senderCookies = new java.net.CookieManager(), otherCookies = new java.net.CookieManager();
			CompletableFuture<HttpResponse<java.util.stream.Stream<String>>> sender = hold(HttpClient.newBuilder().cookieHandler(senderCookies).build(), "rpc-test");
			CompletableFuture<HttpResponse<java.util.stream.Stream<String>>> other = hold(HttpClient.newBuilder().cookieHandler(otherCookies).build(), "other");
			// The RPC client reuses the sender's push session, so the server treats that held
			// connection as the sender's own.
			RpcTest.Client client = new RpcTest.Client(sessionOf(senderCookies));
			// Waits for the other connection's session too, so both are held before the update is
			// sent.
			sessionOf(otherCookies);
			client.login();
			setting(client.context(), "server.push", String.valueOf(on));
			system(client, com.obtano.gazelle.shared.action.System.SystemOperation.NOTIFYENTITYUPDATE, "TblItem");
			// With push on, the other client gets the branch and entity name; with it off, nothing
			// arrives in two seconds.
			assertEquals(on ? "HQ~TblItem" : null, firstLine(other));
			assertNull(firstLine(sender));
		}
	}

	@Test
	public void scheduledTaskDeletesOldTempFilesRefreshesAndBacksUp() throws Exception {
		RpcTest.Client client = admin();
		GazelleContext context = client.context();
		File temp = new File(SettingsManager.getInstance(TestServer.TENANT).getTemporaryDirectory());
		temp.mkdirs();
		File old = new File(temp, "old.txt"), fresh = new File(temp, "fresh.txt");
		Files.writeString(old.toPath(), "old");
		Files.writeString(fresh.toPath(), "fresh");
		// One file just over a day old and one just under; only the older is deleted.
		old.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L);
		fresh.setLastModified(System.currentTimeMillis() - 23 * 3600 * 1000L);
		// a setting changed in the database is read again on the 40th run
		Behind.transaction(context, (session, tag) -> session.createQuery("update TblSetting set svalue = 'true' where skey = 'server.autobackup'").executeUpdate());
		runTask(40);
		assertFalse(old.exists());
		assertTrue(fresh.exists());
		assertEquals("true", SettingsManager.getInstance(TestServer.TENANT).getServerAutoBackup());
		// The refresh leaves the entitlement invalid.
		assertFalse(EntitlementManager.getInstance(TestServer.TENANT).getGazelleEntitlement().isValid());

		// five runs later the daily backup goes to the local storage
		runTask(45);
		setting(context, "server.autobackup", "false");
		String appData = SettingsManager.getInstance(TestServer.TENANT).getAppDataPath();
		// Backups go under the app data path's storage folder when it is set, otherwise under the
		// local storage directory.
		File backups = new File(appData != null && !appData.isEmpty() ? appData + "/storage" : SettingsManager.getInstance(TestServer.TENANT).getLocalStorageDirectory(false), "backups");
		File[] zips = backups.listFiles((dir, name) -> name.startsWith("backup") && name.endsWith(".zip"));
		// At least one backup zip must exist and be non-empty.
		assertTrue(backups + " holds no backup", zips != null && zips.length > 0 && zips[0].length() > 0);
	}
}
