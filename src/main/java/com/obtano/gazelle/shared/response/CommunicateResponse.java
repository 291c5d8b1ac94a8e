/*
 * GazelleResponse subtype with no fields; the reply's type alone carries its meaning.
 */
package com.obtano.gazelle.shared.response;

import com.obtano.gazelle.shared.response.base.GazelleResponse;

public class CommunicateResponse extends GazelleResponse {

	private static final long serialVersionUID = -7009644557666692382L;

}
