package com.obtano.gazelle.server.api.helper;

/**
 * Reply of the JSON API: status 0 success, 1 failure, 2 authentication denied
 */
public class APIResult {

	private int status;
	private String message;
	private Object payload;

	public void setStatus(int status) {
		this.status = status;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPayload(Object payload) {
		this.payload = payload;
	}

}
