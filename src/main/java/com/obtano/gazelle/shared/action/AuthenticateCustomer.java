/*
 * Carries a web store customer's e-mail and password. The reply is a ReadResponse holding the
 * GazelleContext.
 */
package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

/**
 * Action to log a web store customer in; a null email logs out.
 */
public class AuthenticateCustomer extends GazelleAction<ReadResponse<GazelleContext>> {

	private static final long serialVersionUID = 8120637459913280547L;

	private String email;
	private String password;

	/**
	 * Leaves email null, which the class comment treats as a logout request.
	 */
	public AuthenticateCustomer() {
		super();
	}

	public AuthenticateCustomer(String email, String password) {
		super();
		this.email = email;
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}
}
