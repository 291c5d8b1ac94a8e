/*
 * Dispatches API create requests on the "type" parameter to one of five creators: sale, purchase,
 * customer, item or quick key. Each creator is built fresh per call from the tenant, context,
 * servlet and request, and process returns the int its create() produces. Any other type fails
 * with "Invalid Type".
 */
package com.obtano.gazelle.server.api.handler;

import com.obtano.gazelle.server.api.handler.util.create.CustomerCreator;
import com.obtano.gazelle.server.api.handler.util.create.ItemCreator;
import com.obtano.gazelle.server.api.handler.util.create.PurchaseCreator;
import com.obtano.gazelle.server.api.handler.util.create.QuickKeyCreator;
import com.obtano.gazelle.server.api.handler.util.create.SaleCreator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

public class CreateAPIHandler{

	final static GazelleLogger logger = GazelleLoggerFactory.getLogger(CreateAPIHandler.class);

	private static CreateAPIHandler INSTANCE = null;

	private CreateAPIHandler() {

	}

	/**
	 * Creates the handler on the first call; every later call returns that same instance.
	 */
	public static CreateAPIHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CreateAPIHandler();
		}
		return INSTANCE;
	}

	public int process(String tenant, HttpServlet servlet, HttpServletRequest request, GazelleContext gazelleContext) throws Exception {

		// The type parameter must be present, since it is compared with equals before any other
		// check.
		String type = request.getParameter("type");

		// -1 is never returned as is: every branch either assigns a creator's result or throws.
		int result = -1;

		if (type.equals("sale")) {
			SaleCreator creator = new SaleCreator(tenant, gazelleContext, servlet, request);
			result = creator.create();
		} else if (type.equals("purchase")) {
			PurchaseCreator creator = new PurchaseCreator(tenant, gazelleContext, servlet, request);
			result = creator.create();
		} else if (type.equals("customer")) {
			CustomerCreator creator = new CustomerCreator(tenant, gazelleContext, servlet, request);
			result = creator.create();
		} else if (type.equals("item")) {
			ItemCreator creator = new ItemCreator(tenant, gazelleContext, servlet, request);
			result = creator.create();
		} else if (type.equals("quickkey")) {
			QuickKeyCreator creator = new QuickKeyCreator(tenant, gazelleContext, servlet, request);
			result = creator.create();
		} else {
			throw new GazelleException("Invalid Type");
		}

		return result;

	}

}
