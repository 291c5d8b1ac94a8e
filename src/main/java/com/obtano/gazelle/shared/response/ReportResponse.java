/*
 * Holds the report's URL string, set only by the one-argument constructor; built with no
 * arguments, getUrl returns null, with no setter.
 */
package com.obtano.gazelle.shared.response;

import com.obtano.gazelle.shared.response.base.GazelleResponse;

/**
 * URL of the generated report.
 */
public class ReportResponse extends GazelleResponse {

	private static final long serialVersionUID = 3390518723065493221L;

	private String url;

	public ReportResponse() {

	}

	public ReportResponse(String url_) {
		url = url_;
	}

	public String getUrl() {
		return url;
	}

}
