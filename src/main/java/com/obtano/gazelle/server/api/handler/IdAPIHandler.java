/*
 * Looks up the tenant and company for the email request parameter through CloudUtil and returns
 * that text.
 */
package com.obtano.gazelle.server.api.handler;

import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.util.CloudUtil;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class IdAPIHandler {
	static final GazelleLogger logger = GazelleLoggerFactory.getLogger(IdAPIHandler.class);
	
	private static IdAPIHandler INSTANCE = null;

	private IdAPIHandler() {

	}

	public static IdAPIHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new IdAPIHandler();
		}
		return INSTANCE;
	}

	public String process(HttpServlet servlet, HttpServletRequest request) throws Exception {
		String email = request.getParameter("email");
		String result = CloudUtil.getTenantAndCompanyFromEmail(email);
		// Callers get an empty string, never null, when CloudUtil returns null.
		if (result == null) {
			result = "";
		}
		
		return result;
	}
}
