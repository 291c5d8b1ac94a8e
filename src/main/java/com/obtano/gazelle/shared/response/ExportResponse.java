/*
 * Holds one export URL string, set only by the one-argument constructor; built with no arguments,
 * getUrl returns null since no setter exists.
 */
package com.obtano.gazelle.shared.response;

import com.obtano.gazelle.shared.response.base.GazelleResponse;

/**
 * URL of the exported file.
 */
public class ExportResponse extends GazelleResponse {

	private static final long serialVersionUID = -1753025906224841307L;

	private String url;

	public ExportResponse() {

	}

	public ExportResponse(String url_) {
		url = url_;
	}

	public String getUrl() {
		return url;
	}

}
