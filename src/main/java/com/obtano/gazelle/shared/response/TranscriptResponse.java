/*
 * Holds the transcript file's URL string, set only by the one-argument constructor; with no
 * arguments getUrl returns null, as no setter exists.
 */
package com.obtano.gazelle.shared.response;

import com.obtano.gazelle.shared.response.base.GazelleResponse;

/**
 * URL of the generated transcript file.
 */
public class TranscriptResponse extends GazelleResponse {

	private static final long serialVersionUID = 8846201317090276544L;

	private String url;

	public TranscriptResponse() {

	}

	public TranscriptResponse(String url_) {
		url = url_;
	}

	public String getUrl() {
		return url;
	}

}
