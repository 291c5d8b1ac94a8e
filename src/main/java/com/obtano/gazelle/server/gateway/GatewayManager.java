/*
 * Hands out the payment gateway for a payment method and tenant, through a single lazily created
 * manager.
 */
package com.obtano.gazelle.server.gateway;

import com.obtano.gazelle.server.gateway.base.Gateway;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblPaymentMethod;

public class GatewayManager {

	static GazelleLogger logger = GazelleLoggerFactory.getLogger(GatewayManager.class);

	private static GatewayManager INSTANCE = null;

	public static GatewayManager getInstance()
	{
		if (INSTANCE == null)
			INSTANCE = new GatewayManager();
		return INSTANCE;
	}

	private GatewayManager()
	{

	}

	/**
	 * Only a method named exactly Authorize.Net maps to a gateway, the tenant's
	 * AuthorizeNetGateway; any other name returns null, which callers must check.
	 */
	public Gateway getGateway(TblPaymentMethod tblPaymentMethod, String tenant) {

		final String methodName = "getGateway";
		logger.enterMethod(methodName, tblPaymentMethod);

		Gateway gateway = null;
		String name = tblPaymentMethod.getName();
		if (name.equals("Authorize.Net")) {
			gateway = AuthorizeNetGateway.getInstance(tenant);
		}

		logger.exitMethod(methodName, gateway);
		return gateway;
	}

}
