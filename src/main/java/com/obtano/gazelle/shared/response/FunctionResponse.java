/*
 * Wraps one result of type T, set only through the constructor; the no-argument form leaves it
 * null, and getResult returns whatever was passed.
 */
package com.obtano.gazelle.shared.response;

import com.obtano.gazelle.shared.response.base.GazelleResponse;

import java.io.Serializable;

/**
 * Result of a server side function.
 */
public class FunctionResponse<T extends Serializable> extends GazelleResponse {

	private static final long serialVersionUID = 5906347129837056512L;

	private T result;

	public FunctionResponse() {

	}

	public FunctionResponse(T result_) {
		result = result_;
	}

	public T getResult() {
		return result;
	}

}
