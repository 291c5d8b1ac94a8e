/*
 * GazelleResponse subtype with no fields; the reply's type alone carries its meaning.
 */
package com.obtano.gazelle.shared.response;

import com.obtano.gazelle.shared.response.base.GazelleResponse;

public class DatabaseInitResponse extends GazelleResponse {

	private static final long serialVersionUID = 2236703021700998449L;

}
