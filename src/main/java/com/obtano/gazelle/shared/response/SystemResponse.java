package com.obtano.gazelle.shared.response;

import com.obtano.gazelle.shared.response.base.GazelleResponse;

import java.io.Serializable;

/**
 * Result of a system operation: a String, CloudProperties or a list of failed ids, or null.
 */
public class SystemResponse extends GazelleResponse {

	private static final long serialVersionUID = -4467029158312087615L;

	private Serializable result;

	public SystemResponse() {

	}

	public SystemResponse(Serializable result_) {
		result = result_;
	}

	public Serializable getResult() {
		return result;
	}

}
