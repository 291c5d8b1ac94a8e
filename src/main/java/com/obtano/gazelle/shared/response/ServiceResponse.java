/*
 * Holds one String result, set only by the one-argument constructor; with the no-argument
 * constructor getResult returns null, since no setter exists.
 */
package com.obtano.gazelle.shared.response;

import com.obtano.gazelle.shared.response.base.GazelleResponse;

/**
 * Result of a service operation.
 */
public class ServiceResponse extends GazelleResponse {

	private static final long serialVersionUID = 2051139874603327980L;

	private String result;

	public ServiceResponse() {

	}

	public ServiceResponse(String result_) {
		result = result_;
	}

	public String getResult() {
		return result;
	}

}
