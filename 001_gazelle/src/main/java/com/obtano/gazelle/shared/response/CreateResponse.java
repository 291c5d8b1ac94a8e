package com.obtano.gazelle.shared.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries the entities as saved by a Create, with their generated ids.
 */
public class CreateResponse<T extends Serializable> extends ReadResponse<T> {

	private static final long serialVersionUID = 6134790152836641093L;

	public CreateResponse() {

	}

	public CreateResponse(ArrayList<T> data_) {
		super(data_);
	}

}
