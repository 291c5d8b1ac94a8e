/*
 * Delivers text messages for a tenant, either at once or through one in-memory queue shared by all
 * tenants. sendSMS checks that a provider is set, builds one message per non-blank number and,
 * according to the tenant's queue setting, sends or queues it. sendQueuedSMS later drains the
 * queue. send reads the settings of the tenant stored on each message, so a queued message uses
 * the settings in force when it is sent. The queue lives only in the getInstance singleton and
 * does not survive a restart.
 */
package com.obtano.gazelle.server.communicate;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.server.util.NetUtil;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import org.apache.commons.io.FileUtils;

/**
 * Sends text messages with the tenant's settings. Provider "file" writes each message to a file
 * in sms.outputpath ("To: number", blank line, text); any other provider is an HTTP gateway called
 * with GET on sms.urlpattern, where {TOKEN}, {ORIGINATOR}, {TO} and {MESSAGE} are replaced by the
 * URL-encoded sms.token, sms.originator, number and text.
 */
public class SMS {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(SMS.class);
	private static SMS INSTANCE = null;
	/**
	 * Reached only through the synchronized pushToQueue and popFromQueue, which lock the
	 * singleton.
	 */
	private Queue<GazelleSMSMessage> queue = new LinkedList<GazelleSMSMessage>();

	/**
	 * An inner class, so each message is created through an SMS instance, as sendSMS does.
	 */
	public class GazelleSMSMessage {

		public String TENANT;
		public String TO;
		public String MESSAGE;
	}

	/**
	 * Lazy singleton; the lock makes concurrent first calls share one instance and therefore one
	 * queue.
	 */
	public static synchronized SMS getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new SMS();
		}
		return INSTANCE;
	}

	public void sendSMS(String to, String message, GazelleContext gazelleContext) throws GazelleException, IOException {
		List<String> tos = new ArrayList<String>();
		tos.add(to);
		sendSMS(tos, message, gazelleContext);
	}

	/**
	 * Queues (sms.usequeue, the default) or sends one message per number; blank numbers are
	 * skipped.
	 */
	public void sendSMS(List<String> to, String message, GazelleContext gazelleContext) throws GazelleException, IOException {
		final String methodName = "sendSMS";
		logger.enterMethod(methodName, to, message);
		String tenant = gazelleContext.getTenant();
		SettingsManager gazelleSettings = SettingsManager.getInstance(tenant);
		// The check runs once, before any number is handled, so an unset provider throws without
		// queuing or sending anything.
		if (gazelleSettings.getSMSProvider().trim().isEmpty()) {
			throw new GazelleException("You have not configured Gazelle's SMS settings.<br />Click <b>Admin</b> -> <b>Settings</b> to set your SMS provider.");
		}
		// For the list ["123 ", "", null], one message is made, addressed to "123".
		for (String recipient : to) {
			if (recipient == null || recipient.trim().isEmpty()) {
				continue;
			}
			GazelleSMSMessage sms = new GazelleSMSMessage();
			sms.TENANT = tenant;
			sms.TO = recipient.trim();
			sms.MESSAGE = message;
			// The queue setting is read from the settings fetched at the start of this call, so
			// all recipients in one call take the same path.
			if (gazelleSettings.getSMSUseQueue()) {
				pushToQueue(sms);
			} else {
				send(sms);
			}
		}
		logger.exitMethod(methodName);
	}

	/**
	 * Sends every queued message; a failed one is logged and dropped.
	 */
	public int sendQueuedSMS() {
		final String methodName = "sendQueuedSMS";
		int smsSent = 0;
		// Pops until poll returns null, so messages queued while the loop runs are also sent in
		// this call.
		GazelleSMSMessage sms = popFromQueue();
		while (sms != null) {
			try {
				send(sms);
				smsSent++;
			} catch (Exception ex) {
				logger.exception(methodName, ex);
			}
			sms = popFromQueue();
		}
		if (smsSent > 0) {
			logger.debug(methodName, "sendQueuedSMS Completed : " + smsSent);
		}
		return smsSent;
	}

	private void send(GazelleSMSMessage sms) throws IOException {
		final String methodName = "send";
		SettingsManager gazelleSettings = SettingsManager.getInstance(sms.TENANT);
		// Trimmed and case-insensitive, so " File" also selects file output.
		if (gazelleSettings.getSMSProvider().trim().equalsIgnoreCase("file")) {
			File folder = new File(gazelleSettings.getSMSOutputPath());
			folder.mkdirs();
			// createTempFile gives each message its own "sms…txt" name, so messages to the same
			// number do not overwrite each other; the files are not removed here.
			File file = File.createTempFile("sms", ".txt", folder);
			FileUtils.writeStringToFile(file, "To: " + sms.TO + "\n\n" + sms.MESSAGE + "\n", "UTF-8");
			logger.debug(methodName, sms.TO + " -> " + file.getAbsolutePath());
		} else {
			// Each value is encoded on its own, so a space becomes "+" and an "&" in the text
			// becomes "%26", keeping the query intact. The pattern itself is not encoded.
			String url = gazelleSettings.getSMSURLPattern()
					.replace("{TOKEN}", URLEncoder.encode(gazelleSettings.getSMSToken(), "UTF-8"))
					.replace("{ORIGINATOR}", URLEncoder.encode(gazelleSettings.getSMSOriginator(), "UTF-8"))
					.replace("{TO}", URLEncoder.encode(sms.TO, "UTF-8"))
					.replace("{MESSAGE}", URLEncoder.encode(sms.MESSAGE, "UTF-8"));
			// The gateway's reply is only logged. Failure is seen only as an exception from
			// httpGet, never from the reply's content.
			String result = NetUtil.httpGet(url, "");
			logger.debug(methodName, sms.TO + " : " + result);
		}
	}

	private synchronized void pushToQueue(GazelleSMSMessage sms) {
		queue.add(sms);
	}

	private synchronized GazelleSMSMessage popFromQueue() {
		return queue.poll();
	}
}
