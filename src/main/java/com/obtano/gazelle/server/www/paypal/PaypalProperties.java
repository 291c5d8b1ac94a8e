/*
 * Holds the PayPal API credentials, environment and currency parsed from the payment method's
 * parameter string; every getter returns null until update succeeds.
 */
package com.obtano.gazelle.server.www.paypal;

import com.obtano.gazelle.shared.entity.TblPaymentMethod;
import com.obtano.gazelle.shared.exception.GazelleException;

public class PaypalProperties {

	private String username;
	private String password;
	private String signature;
	private String environment;
	private String currency;

	/**
	 * The parameter must be five comma-separated fields, in the order username, password,
	 * signature, environment and currency, for example u,p,s,sandbox,EUR. Values are not trimmed.
	 * split drops trailing empty fields, so u,p,s,live, has four parts and is rejected. Any
	 * rejection leaves the previous values unchanged.
	 */
	public void update(TblPaymentMethod tblPaymentMethod) throws GazelleException {

		if (!tblPaymentMethod.getName().equals("Paypal")) {
			throw new GazelleException("Invalid Paypal Payment Method");
		}

		if (tblPaymentMethod.getParameter() == null) {
			throw new GazelleException("Invalid Paypal Parameter");
		}

		String settings = tblPaymentMethod.getParameter();
		String[] settingsSplitted = settings.split(",");

		if (settingsSplitted.length != 5) {
			throw new GazelleException("Invalid Paypal Parameter");
		}

		username = settingsSplitted[0];
		password = settingsSplitted[1];
		signature = settingsSplitted[2];
		environment = settingsSplitted[3];
		currency = settingsSplitted[4];

	}

	public String getApiUsername() {
		return username;
	}

	public String getApiPassword() {
		return password;
	}

	public String getApiSignature() {
		return signature;
	}

	public String getEnvironment() {
		return environment;
	}

	public String getCurrency() {
		return currency;
	}

}
