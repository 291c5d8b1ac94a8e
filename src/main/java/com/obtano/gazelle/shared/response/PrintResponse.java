package com.obtano.gazelle.shared.response;

import com.obtano.gazelle.shared.response.base.GazelleResponse;

import java.util.HashMap;

/**
 * URL of the generated printout, with any values the handler reports alongside it.
 */
public class PrintResponse extends GazelleResponse {

	private static final long serialVersionUID = -3301865827461950273L;

	private HashMap<String, String> result;
	private String url;

	public PrintResponse() {

	}

	public PrintResponse(HashMap<String, String> result_, String url_) {
		result = result_;
		url = url_;
	}

	public HashMap<String, String> getResult() {
		return result;
	}

	public String getUrl() {
		return url;
	}

}
