package com.obtano.gazelle.shared.response.base;

/**
 * Base of every response; the tag is copied from the action it answers.
 */
public class GazelleResponse implements Response {

	private static final long serialVersionUID = 4718260938562102497L;

	private String tag;

	public GazelleResponse() {

	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getTag() {
		return tag;
	}

}
