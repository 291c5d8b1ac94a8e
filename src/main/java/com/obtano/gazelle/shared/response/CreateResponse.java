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

	/** The cloud Serializer copies a response through the getter/setter pairs that its own class declares. */
	@Override
	public ArrayList<T> getData() {
		return super.getData();
	}

	@Override
	public void setData(ArrayList<T> data_) {
		super.setData(data_);
	}

}
