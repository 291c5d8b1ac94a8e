/*
 * Dispatches an update request to one of four updater classes, chosen by an exact, case-sensitive
 * match on the type parameter, and returns the int that the updater's update method yields. Each
 * updater is built with the tenant, the caller's GazelleContext, the servlet and the request.
 * Unknown types throw Invalid Type, and a missing type fails on the first equals call.
 */
package com.obtano.gazelle.server.api.handler;

import com.obtano.gazelle.server.api.handler.util.update.BranchUpdater;
import com.obtano.gazelle.server.api.handler.util.update.CustomerUpdater;
import com.obtano.gazelle.server.api.handler.util.update.ItemUpdater;
import com.obtano.gazelle.server.api.handler.util.update.QuickKeyUpdater;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class UpdateAPIHandler {

	static final GazelleLogger logger = GazelleLoggerFactory.getLogger(UpdateAPIHandler.class);
	
	private static UpdateAPIHandler INSTANCE = null;
	
	private UpdateAPIHandler() {
		
	}
	
	public static UpdateAPIHandler getInstance() {
		if (INSTANCE == null) INSTANCE = new UpdateAPIHandler();
		return INSTANCE;
	}
	
	public int process(String tenant, HttpServlet servlet, HttpServletRequest request, GazelleContext gazelleContext) throws Exception {
		String type = request.getParameter("type");

		// The -1 starting value is never returned: every matched branch overwrites it and the else
		// branch throws.
		int result = -1;
		if (type.equals("quickkey")) {
			QuickKeyUpdater updater = new QuickKeyUpdater(tenant, gazelleContext, servlet, request);
			result = updater.update();
		} else if (type.equals("customer")) {
			CustomerUpdater updater = new CustomerUpdater(tenant, gazelleContext, servlet, request);
			result = updater.update();
		} else if (type.equals("item")) {
			ItemUpdater updater = new ItemUpdater(tenant, gazelleContext, servlet, request);
			result = updater.update();
		} else if (type.equals("branch")) {
			BranchUpdater updater = new BranchUpdater(tenant, gazelleContext, servlet, request);
			result = updater.update();
		} else {
			throw new GazelleException("Invalid Type");
		}
		
		return result;
	}

}
