package com.obtano.gazelle.server.api.helper;

import com.obtano.gazelle.server.util.DispatcherUtil;
import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.base.Response;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

/**
 * Help class for API development
 */
public class APIHelper {

	/**
	 * Returns Response after executing action
	 */
	public static <T extends Response> T execute(GazelleAction<T> action, HttpServlet servlet, HttpServletRequest request, String tenant) throws GazelleException {

		// Setup Gazelle Action
		setupGazelleAction(action, tenant);

		// Dispatch Action
		return (T) DispatcherUtil.execute(action, servlet, request);
	}

	/**
	 * Sets up GazelleAction for processing
	 */
	public static void setupGazelleAction(GazelleAction action, String tenant) throws GazelleException {

		// Tenant
		action.setTenant(tenant);

		// Instance Id
		action.setInstanceId("API");

	}

}
