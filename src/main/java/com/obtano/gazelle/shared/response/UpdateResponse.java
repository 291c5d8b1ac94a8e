package com.obtano.gazelle.shared.response;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Carries the entities of an Update as saved.
 */
public class UpdateResponse<T extends Serializable> extends ReadResponse<T> {

	private static final long serialVersionUID = -2916043774181726508L;

	public UpdateResponse() {

	}

	public UpdateResponse(ArrayList<T> data_) {
		super(data_);
	}

}
