/*
 * Builds a Communicate action of type EMAILVIEWER from request parameters and runs it through
 * APIHelper for the given tenant. "emailviewer" is the only accepted type; any other type fails
 * with "Invalid Type".
 */
package com.obtano.gazelle.server.api.handler;

import com.obtano.gazelle.server.api.helper.APIHelper;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Communicate;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class CommunicateAPIHandler{

	final static GazelleLogger logger = GazelleLoggerFactory.getLogger(CommunicateAPIHandler.class);

	private static CommunicateAPIHandler INSTANCE = null;

	private CommunicateAPIHandler() {

	}

	public static CommunicateAPIHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CommunicateAPIHandler();
		}
		return INSTANCE;
	}

	/**
	 * The type parameter must be present, since it is compared with equals before any other check.
	 */
	public boolean process(String tenant, HttpServlet servlet, HttpServletRequest request, GazelleContext gazelleContext) throws Exception {

		String type = request.getParameter("type");

		boolean result = false;

		if (type.equals("emailviewer")) {

			String url = request.getParameter("url");
			String destination = request.getParameter("destination");
			String subject = request.getParameter("subject");

			// A missing subject or template becomes an empty string, while url and destination are
			// passed on as given, even when absent.
			if (subject == null) {
				subject = "";
			}

			String template = request.getParameter("template");

			if (template == null) {
				template = "";
			}

			Communicate communicateAction = new Communicate(Communicate.CommunicateType.EMAILVIEWER);
			// The url is sent as the message, and the destination is marked as a plain string.
			communicateAction.setMessage(url);
			communicateAction.setDestination(destination);
			communicateAction.setSubject(subject);
			communicateAction.setTemplate(template);
			communicateAction.setCommunicateDestinationType(Communicate.CommunicateDestinationType.STRING);

			APIHelper.execute(communicateAction, servlet, request, tenant);

			// true is reached only when APIHelper.execute returns without throwing.
			result = true;

		} else {
			throw new GazelleException("Invalid Type");
		}

		return result;

	}
}
