package com.obtano.gazelle.shared.response;

import com.obtano.gazelle.shared.response.base.GazelleResponse;

/**
 * Result of a database operation: a file URL or an update count.
 */
public class DatabaseResponse extends GazelleResponse {

	private static final long serialVersionUID = -5408512931737365862L;

	private String result;

	public DatabaseResponse() {

	}

	public DatabaseResponse(String result_) {
		result = result_;
	}

	public String getResult() {
		return result;
	}

	/** The cloud Serializer copies a response through its declared getter/setter pairs. */
	public void setResult(String result) {
		this.result = result;
	}

}
