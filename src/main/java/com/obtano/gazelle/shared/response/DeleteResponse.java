/*
 * GazelleResponse subtype with no fields; the reply's type alone carries its meaning.
 */
package com.obtano.gazelle.shared.response;

import com.obtano.gazelle.shared.response.base.GazelleResponse;

public class DeleteResponse extends GazelleResponse {

	private static final long serialVersionUID = 3850171473165695508L;

}
