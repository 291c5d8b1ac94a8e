/*
 * Drives each kind of Communicate action through one logged-in RPC client and checks what reaches
 * the SMTP mailboxes and the SMS gateway's received list. start logs the client in once for the
 * whole class and passes its context to MessagingHosts.start; stop passes the same context to
 * MessagingHosts.restore. clear empties every mailbox and the gateway list before each test, so
 * mailbox sizes and sms(i) indexes count only that test's own messages. Helpers build Communicate
 * actions, triggers and notifications. Tests that switch settings or the staff phone put them back
 * in finally blocks, and RUN suffixes names and addresses so each run creates fresh rows.
 */
package com.obtano.gazelle;

import com.google.gson.JsonObject;
import com.obtano.gazelle.server.background.GazelleScheduledTask;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.Communicate;
import com.obtano.gazelle.shared.action.Communicate.CommunicateDestinationType;
import com.obtano.gazelle.shared.action.Communicate.CommunicateType;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.entity.TblAudit;
import com.obtano.gazelle.shared.entity.TblCustomer;
import com.obtano.gazelle.shared.entity.TblCustomerGroup;
import com.obtano.gazelle.shared.entity.TblNotification;
import com.obtano.gazelle.shared.entity.TblSale;
import com.obtano.gazelle.shared.entity.TblTemplate;
import com.obtano.gazelle.shared.entity.TblTrigger;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;
import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.obtano.gazelle.MessagingHosts.gateway;
import static com.obtano.gazelle.MessagingHosts.mailbox;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Messaging jobs against a real SMTP server and the SMS gateway stand-in. */
public class MessagingTest {
	/**
	 * Shared by every test and helper; logged in once in start, so every test runs as that one
	 * staff member.
	 */
	static RpcTest.Client client;
	static GazelleContext context;
	/**
	 * Base-36 form of nanoTime, e.g. 1234567890 becomes "kf12oi"; appended to group, template and
	 * address names so rows from earlier runs do not collide.
	 */
	static final String RUN = Long.toString(System.nanoTime(), 36);

	@BeforeClass
	public static void start() throws Exception {
		client = new RpcTest.Client();
		client.login();
		context = client.context();
		// Runs after login because it takes the context that login produced.
		MessagingHosts.start(context);
	}

	@AfterClass
	public static void stop() throws Exception {
		MessagingHosts.restore(context);
	}

	@Before
	public void clear() throws Exception {
		// Purging before each test lets assertions count mailbox sizes and read index 0 as this
		// test's first message.
		MessagingHosts.smtp.purgeEmailFromAllMailboxes();
		// The gateway list is emptied as well, so sms(0) is the first SMS sent by the current
		// test.
		gateway.received().clear();
	}

	/**
	 * Builds an unsent action; destination, message and subject are Serializable because each type
	 * takes a different shape: an address string, a list of groups, a TblSale or a TblTemplate.
	 */
	static Communicate communicate(CommunicateType type, CommunicateDestinationType destinationType, Serializable destination,
			Serializable message, Serializable subject) {
		Communicate action = new Communicate(type);
		action.setCommunicateDestinationType(destinationType);
		action.setDestination(destination);
		action.setMessage(message);
		action.setSubject(subject);
		return action;
	}

	/**
	 * Localised action-handler text for key, resolved with the shared context; refusals and
	 * subject prefixes are compared against it.
	 */
	static String message(String key) {
		return GazelleMessages.getInstance().getActionHandlerMessage(context, key);
	}

	/**
	 * Flattens the i-th gateway request to to:text:token:from, so "+15550001:Your order is
	 * ready:tok:Shop" means that number, that text, token tok and sender Shop; a missing field
	 * shows as null.
	 */
	static String sms(int i) {
		Map<String, String> m = gateway.received().get(i);
		return m.get("to") + ":" + m.get("text") + ":" + m.get("token") + ":" + m.get("from");
	}

	// Free HTML, a file from the temp folder with and without a template, the API's emailviewer
	@Test
	public void emailHtmlAndFiles() throws Exception {
		Communicate email = communicate(CommunicateType.EMAIL, CommunicateDestinationType.STRING, "ann@shop.test", "<b>Hi Ann</b>", "Hello");
		// Even in test mode, a plain e-mail to a string destination reaches that address with the
		// subject as the entry's first line.
		email.setTest(true);
		client.execute(email);
		assertEquals(1, mailbox("ann@shop.test").size());
		assertTrue(mailbox("ann@shop.test").get(0).startsWith("Hello\n"));

		// The file sits in the tenant's temporary directory, but the viewer is given it under an
		// unrelated folder prefix below, so only the file name has to match.
		File file = new File(SettingsManager.getInstance(TestServer.TENANT).getTemporaryDirectory(), "list-" + RUN + ".csv");
		FileUtils.writeStringToFile(file, "a,b\n1,2\n");
		MessagingHosts.template(context, "Viewer" + RUN, "EMAIL", "<p>Your list</p>");
		// Comma-separated destination: each address gets its own copy, checked in the loop below.
		Communicate viewer = communicate(CommunicateType.EMAILVIEWER, CommunicateDestinationType.STRING, "bob@shop.test,cy@shop.test",
				"any/folder/" + file.getName(), "");
		viewer.setTemplate("Viewer" + RUN);
		client.execute(viewer);
		for (String to : new String[] { "bob@shop.test", "cy@shop.test" }) {
			String mail = mailbox(to).get(0);
			// The subject is expected to be the localised attachment text followed by HQ, and the
			// body must hold both the template text and the file name.
			assertTrue(mail, mail.startsWith(message("attachment") + "HQ\n") && mail.contains("Your list") && mail.contains(file.getName()));
		}

		// The HTTP API path takes the bare file name, the credentials and no template; status 0 is
		// the success value this test expects.
		JsonObject answer = new TestServer.Api().call("action", "communicate", "type", "emailviewer", "url", file.getName(), "destination",
				"dee@shop.test", "username", "Admin", "password", "admin");
		assertEquals(answer.toString(), 0, answer.get("status").getAsInt());
		String mail = mailbox("dee@shop.test").get(0);
		// Without a template the mail carries the CSV content itself (here 1,2) and none of the
		// template's text.
		assertTrue(mail, mail.contains("1,2") && !mail.contains("Your list"));
	}

	// A sale's receipt as a PDF attachment
	@Test
	public void emailReceipt() throws Exception {
		// The test is skipped rather than failed where the receipt report definition is not
		// installed.
		Assume.assumeTrue(new File(SettingsManager.getReportDefPath(), "rpt_SaleReceiptComplete.jrxml").exists());
		// The customer has no group and is not subscribed, yet gets the receipt, because the
		// destination string names the addresses directly.
		TblSale sale = MessagingHosts.sale(context, MessagingHosts.customer(context, null, "Eve", "eve@shop.test", null, false));
		client.execute(communicate(CommunicateType.EMAILRECEIPT, CommunicateDestinationType.STRING, "eve@shop.test,fay@shop.test", sale, null));
		for (String to : new String[] { "eve@shop.test", "fay@shop.test" }) {
			// Each copy must carry the receipt number and a .pdf attachment.
			assertTrue(mailbox(to).get(0).contains(sale.getReceiptNo()) && mailbox(to).get(0).contains(".pdf"));
		}
	}

	// A campaign to customer groups, and its test mode to one address
	@Test
	public void emailCampaign() throws Exception {
		TblCustomerGroup g1 = MessagingHosts.group(context, "Camp1" + RUN), g2 = MessagingHosts.group(context, "Camp2" + RUN);
		MessagingHosts.customer(context, g1, "Ann", "ann." + RUN + "@shop.test", null, true);
		MessagingHosts.customer(context, g2, "Ben", "ben." + RUN + "@shop.test", null, true);
		TblTemplate template = MessagingHosts.template(context, "Spring" + RUN, "EMAIL", "<p>Spring sale</p>");
		// The destination is a list of two groups; each member must get exactly one mail with the
		// given subject as its first line.
		client.execute(communicate(CommunicateType.EMAILTEMPLATE, CommunicateDestinationType.ARRAYOFTBLCUSTOMERGROUP,
				new ArrayList<TblCustomerGroup>(Arrays.asList(g1, g2)), template, "Offers"));
		for (String to : new String[] { "ann." + RUN + "@shop.test", "ben." + RUN + "@shop.test" }) {
			assertEquals(1, mailbox(to).size());
			assertTrue(mailbox(to).get(0).startsWith("Offers\n") && mailbox(to).get(0).contains("Spring sale"));
		}

		// In test mode the destination is a plain address even though the type says groups; the
		// first line is expected to be the test prefix, the template name, " : " and the subject.
		Communicate test = communicate(CommunicateType.EMAILTEMPLATE, CommunicateDestinationType.ARRAYOFTBLCUSTOMERGROUP, "boss@shop.test",
				template, "Offers");
		test.setTest(true);
		client.execute(test);
		assertEquals(message("test") + "Spring" + RUN + " : Offers", mailbox("boss@shop.test").get(0).split("\n")[0]);
		// Ann's count staying at 1 shows that the test send did not reach the group.
		assertEquals(1, mailbox("ann." + RUN + "@shop.test").size());
	}

	// Campaign rule: only subscribed customers of the groups receive a campaign, and those without an address are skipped
	@Test
	public void campaignGoesToSubscribedCustomersOnly() throws Exception {
		TblCustomerGroup group = MessagingHosts.group(context, "Subs" + RUN);
		MessagingHosts.customer(context, group, "Sub", "sub." + RUN + "@shop.test", null, true);
		MessagingHosts.customer(context, group, "Uns", "uns." + RUN + "@shop.test", null, false);
		// A subscribed member with no e-mail address; the campaign must go on without it.
		MessagingHosts.customer(context, group, "Nom", null, null, true);
		client.execute(communicate(CommunicateType.EMAILTEMPLATE, CommunicateDestinationType.ARRAYOFTBLCUSTOMERGROUP,
				new ArrayList<TblCustomerGroup>(Arrays.asList(group)), MessagingHosts.template(context, "Subs" + RUN, "EMAIL", "<p>News</p>"), null));
		assertEquals(1, mailbox("sub." + RUN + "@shop.test").size());
		// The unsubscribed member gets nothing, although they belong to the same group.
		assertEquals(0, mailbox("uns." + RUN + "@shop.test").size());
	}

	// One SMS, an SMS campaign to groups (subscribed members only), its test mode to the staff's phone, and the output-folder provider
	@Test
	public void smsAndSmsCampaign() throws Exception {
		client.execute(communicate(CommunicateType.SMS, CommunicateDestinationType.STRING, "+15550001", "Your order is ready", null));
		assertEquals("+15550001:Your order is ready:tok:Shop", sms(0));

		TblCustomerGroup group = MessagingHosts.group(context, "Sms" + RUN);
		MessagingHosts.customer(context, group, "Pia", null, "+15550002", true);
		MessagingHosts.customer(context, group, "Raj", null, "+15550003", true);
		MessagingHosts.customer(context, group, "Uma", null, "+15550005", false);
		TblTemplate template = MessagingHosts.template(context, "SmsT" + RUN, "SMS", "Half price today");
		client.execute(communicate(CommunicateType.SMSTEMPLATE, CommunicateDestinationType.ARRAYOFTBLCUSTOMERGROUP,
				new ArrayList<TblCustomerGroup>(Arrays.asList(group)), template, null));
		// One earlier single SMS plus the two subscribed members; Uma is unsubscribed, so three in
		// all.
		assertEquals(3, gateway.received().size());
		// The order across members is not fixed, so only the membership of entries 1 and 2 is
		// checked.
		assertTrue(Arrays.asList(sms(1), sms(2)).containsAll(Arrays.asList("+15550002:Half price today:tok:Shop", "+15550003:Half price today:tok:Shop")));

		// Test mode with a null destination sends to the logged-in staff member's hand phone.
		Communicate test = communicate(CommunicateType.SMSTEMPLATE, CommunicateDestinationType.ARRAYOFTBLCUSTOMERGROUP, null, template, null);
		test.setTest(true);
		// Set on the client's staff and cleared in finally, so later tests see no phone.
		client.context().getTblStaff().setHandPhone("+15559999");
		try {
			client.execute(test);
		} finally {
			client.context().getTblStaff().setHandPhone(null);
		}
		assertEquals("+15559999:Half price today:tok:Shop", sms(3));

		File folder = Files.createTempDirectory("sms-out").toFile();
		// With the file provider the message is written into the output folder instead of reaching
		// the gateway.
		MessagingHosts.settings(context, "sms.provider", "file", "sms.outputpath", folder.getAbsolutePath());
		try {
			client.execute(communicate(CommunicateType.SMS, CommunicateDestinationType.STRING, "+15550004", "Filed", null));
		} finally {
			MessagingHosts.settings(context, "sms.provider", "gateway", "sms.outputpath", "");
		}
		// The folder is new, so listFiles()[0] is the single message file; its expected layout is
		// a To line, a blank line, then the text.
		assertEquals("To: +15550004\n\nFiled\n", FileUtils.readFileToString(folder.listFiles()[0], "UTF-8"));
	}

	// harmless mistakes the code checks for
	@Test
	public void mistakesAreRefused() throws Exception {
		// A null destination under the string destination type is refused before anything is sent.
		assertEquals(message("destinationMustBeString"),
				client.refusal(communicate(CommunicateType.EMAIL, CommunicateDestinationType.STRING, null, "<p>x</p>", "No one")));
		TblTemplate emailTemplate = MessagingHosts.template(context, "Wrong" + RUN, "EMAIL", "<p>x</p>");
		// An e-mail template handed to an SMS-template action is refused.
		assertEquals(message("notSmsTemplate"), client.refusal(communicate(CommunicateType.SMSTEMPLATE,
				CommunicateDestinationType.ARRAYOFTBLCUSTOMERGROUP, null, emailTemplate, null)));
		// A viewer file name that does not exist in the temporary directory is refused.
		assertEquals(message("unableToEmailFile"), client.refusal(communicate(CommunicateType.EMAILVIEWER, CommunicateDestinationType.STRING,
				"x@shop.test", "missing-" + RUN + ".pdf", "")));
		// A receipt action whose message is a string instead of a TblSale is refused.
		assertEquals(message("messageMustBeTblsale"),
				client.refusal(communicate(CommunicateType.EMAILRECEIPT, CommunicateDestinationType.STRING, "x@shop.test", "R1", null)));

		// no SMS provider configured
		MessagingHosts.settings(context, "sms.provider", "");
		try {
			// With a blank provider the refusal mentions the SMS settings.
			assertTrue(client.refusal(communicate(CommunicateType.SMS, CommunicateDestinationType.STRING, "+15550009", "x", null)).contains("SMS settings"));
		} finally {
			MessagingHosts.settings(context, "sms.provider", "gateway");
		}
		// Nothing reached the gateway while the provider was blank.
		assertEquals(0, gateway.received().size());

		// the SMTP server refuses a wrong password
		MessagingHosts.settings(context, "mail.smtp.password", "wrong");
		try {
			Communicate email = communicate(CommunicateType.EMAIL, CommunicateDestinationType.STRING, "x@shop.test", "<p>x</p>", "Refused");
			// 535 is the SMTP reply code for failed authentication, and the refusal passes it
			// through.
			assertTrue(client.refusal(email).contains("535"));
		} finally {
			MessagingHosts.settings(context, "mail.smtp.password", "secret");
		}
		// The refused mail left the mailbox empty.
		assertEquals(0, mailbox("x@shop.test").size());
	}

	/**
	 * Builds an active trigger on object LOGIN; only the name, the triggerAction number and its
	 * parameter vary between calls.
	 */
	static TblTrigger trigger(String name, int triggerAction, String parameter) {
		TblTrigger trigger = new TblTrigger();
		trigger.setName(name);
		// The action code is fixed at 20 for every trigger built here; the triggerAction argument
		// goes into a separate field.
		trigger.setAction(20);
		trigger.setObject("LOGIN");
		trigger.setTriggerAction(triggerAction);
		trigger.setTriggerActionParameter(parameter);
		trigger.setActive(true);
		return trigger;
	}

	// Creating a trigger needs the trigger entitlement; behind that check, a login fires each action
	@Test
	public void triggersFireOnLogin() throws Exception {
		String name = "Login watch " + RUN;
		TblTrigger audit = trigger(name, 1, "");
		try {
			// Through the RPC client, the licence check refuses the create before anything else
			// runs.
			client.execute(new Create<TblTrigger>(audit));
			fail("trigger created");
		} catch (GazelleException e) {
			assertEquals(message("invalidEntitlementMsg"), e.getMessage());
		}
		// behind the licence check: attributes that are no JSON map, then the trigger entitlement
		for (String attributes : new String[] { "[no map", null }) {
			// Text that is not a JSON map yields the attributes message; with null attributes the
			// check goes on to the trigger entitlement refusal.
			audit.setAttributes(attributes);
			try {
				Behind.create(context, new Create<TblTrigger>(audit), true);
				fail("trigger created");
			} catch (GazelleException e) {
				// Compared as a prefix because the validator text may carry more after it.
				assertTrue(e.getMessage().startsWith(GazelleMessages.getInstance().getCRUDValidatorMessage(context,
						attributes == null ? "entitlementDoesNotAllowForTrigger" : "haveToEnterJSONMapAttributes")));
			}
		}
		List<TblTrigger> triggers = new ArrayList<TblTrigger>();
		// Four triggers under one name, numbered 1 to 4; number 2 carries two e-mail addresses and
		// number 4 two phone numbers.
		for (TblTrigger t : new TblTrigger[] { audit, trigger(name, 2, "ops1@shop.test,ops2@shop.test"), trigger(name, 3, ""),
				trigger(name, 4, "+15551001,+15551002") }) {
			// With null attributes the same create failed above when the last argument was true,
			// and is expected to pass here with false; the created rows are kept for deletion.
			triggers.add(Behind.create(context, new Create<TblTrigger>(t), false).getData().get(0));
		}
		try {
			// A fresh login fires the LOGIN triggers; deleting them in finally stops them from
			// firing on logins in later tests.
			new RpcTest.Client().login();
		} finally {
			for (TblTrigger trigger : triggers) {
				Behind.delete(context, new Delete<TblTrigger>(trigger), true);
			}
		}
		// The audit event is the trigger name plus the localised automation word in parentheses,
		// upper-cased; e.g. name "Login watch abc" with word W gives "LOGIN WATCH ABC (W)".
		List<?> audits = Behind.transaction(context, (session, tag) -> session.createQuery("from TblAudit where event = :e")
				.setParameter("e", (name + " (" + GazelleMessages.getInstance().getSystemMessage(context, "automation") + ")").toUpperCase()).list());
		assertEquals(1, audits.size());
		assertEquals("AUTHENTICATE : LOGIN", ((TblAudit) audits.get(0)).getSubEvent());
		for (String to : new String[] { "ops1@shop.test", "ops2@shop.test" }) {
			assertTrue(mailbox(to).get(0).contains(name) && mailbox(to).get(0).contains("LOGIN"));
		}
		// The log must hold a line with "(" + name + ", ", that is, the trigger's name opening a
		// parenthesised list.
		assertTrue(FileUtils.readFileToString(new File(SettingsManager.getInstance(TestServer.TENANT).getLogFile())).contains("(" + name + ", "));
		// clear emptied the list earlier, so both SMS come from the trigger, and the second went
		// to the second listed phone.
		assertEquals(2, gateway.received().size());
		assertTrue(gateway.received().get(1).get("text").contains(name));
		assertEquals("+15551002", gateway.received().get(1).get("to"));
	}

	/**
	 * Builds an unsent notification for the sale, stamped now and owned by the shared context's
	 * staff member.
	 */
	static TblNotification notification(TblSale sale, String type, String remarks) {
		TblNotification notification = new TblNotification();
		notification.setTblSale(sale);
		notification.setTblStaff(context.getTblStaff());
		notification.setDateTime(new Date());
		notification.setType(type);
		notification.setRemarks(remarks);
		return notification;
	}

	// Notify a sale's customer by SMS and by e-mail
	@Test
	public void notifySaleCustomer() throws Exception {
		TblCustomer customer = MessagingHosts.customer(context, null, "Nia", "nia." + RUN + "@shop.test", "+15552001", false);
		TblSale sale = MessagingHosts.sale(context, customer);
		try {
			// Through the RPC client the licence check refuses the create, and nothing is sent.
			client.execute(new Create<TblNotification>(notification(sale, "SMS", "Ready")));
			fail("notification created");
		} catch (GazelleException e) {
			assertEquals(message("invalidEntitlementMsg"), e.getMessage());
		}
		assertEquals(0, gateway.received().size());
		// Each create sends to the sale's customer: the SMS to the phone, the e-mail to the
		// address.
		Behind.create(context, new Create<TblNotification>(notification(sale, "SMS", "Your order is ready")), true);
		Behind.create(context, new Create<TblNotification>(notification(sale, "EMAIL", "<p>Your order is ready</p>")), true);
		assertEquals("+15552001:Your order is ready:tok:Shop", sms(0));
		String mail = mailbox("nia." + RUN + "@shop.test").get(0);
		// The e-mail must name the sale's receipt number as well as the remarks.
		assertTrue(mail, mail.contains(sale.getReceiptNo()) && mail.contains("Your order is ready"));
	}

	// With the queues on, messages wait until the scheduled task (which the context listener times) sends them
	@Test
	public void queuesWaitForTheScheduledTask() throws Exception {
		// The context listener must have stored its timer, showing the scheduled task is timed in
		// the running server.
		assertNotNull(TestServer.start().getServletContext().getAttribute("timer"));
		MessagingHosts.settings(context, "mail.usequeue", "true", "sms.usequeue", "true");
		try {
			client.execute(communicate(CommunicateType.EMAIL, CommunicateDestinationType.STRING, "q1@shop.test", "<p>Queued</p>", "Later"));
			client.execute(communicate(CommunicateType.SMS, CommunicateDestinationType.STRING, "+15553001", "Queued", null));
			client.execute(communicate(CommunicateType.SMS, CommunicateDestinationType.STRING, "+15553002", "Queued", null));
			// With both queues on, nothing has been sent yet.
			assertEquals(0, mailbox("q1@shop.test").size());
			assertEquals(0, gateway.received().size());
			// Running the task directly drains both queues now, without waiting for the timer.
			new GazelleScheduledTask().run();
		} finally {
			// Queues are switched off in finally so later tests send at once.
			MessagingHosts.settings(context, "mail.usequeue", "false", "sms.usequeue", "false");
		}
		assertTrue(mailbox("q1@shop.test").get(0).startsWith("Later\n"));
		// The two SMS leave the queue in the order they were queued.
		assertEquals(Arrays.asList("+15553001:Queued:tok:Shop", "+15553002:Queued:tok:Shop"), Arrays.asList(sms(0), sms(1)));
	}
}
