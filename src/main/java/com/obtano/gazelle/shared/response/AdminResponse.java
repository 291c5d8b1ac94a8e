package com.obtano.gazelle.shared.response;

import com.obtano.gazelle.shared.response.base.GazelleResponse;

import java.io.Serializable;

/**
 * Result of an admin operation: a String, a URL or a list of failed ids, or null.
 */
public class AdminResponse extends GazelleResponse {

	private static final long serialVersionUID = 7720918453341126049L;

	private Serializable result;

	public AdminResponse() {

	}

	public AdminResponse(Serializable result_) {
		result = result_;
	}

	public void setResult(Serializable result_) {
		result = result_;
	}

	public Serializable getResult() {
		return result;
	}

}
