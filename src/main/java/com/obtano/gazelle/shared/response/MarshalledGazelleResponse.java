/*
 * Bundles several GazelleResponse objects into one response, keeping them in list order.
 */
package com.obtano.gazelle.shared.response;

import com.obtano.gazelle.shared.response.base.GazelleResponse;

import java.util.ArrayList;

public class MarshalledGazelleResponse extends GazelleResponse {

	private static final long serialVersionUID = 5485646709751082501L;
	/**
	 * Starts as an empty list, so the getter returns non-null unless the setter is given null.
	 */
	private ArrayList<GazelleResponse> marshalledResponse = new ArrayList<GazelleResponse>();
	
	public void setMarshalledResponse(ArrayList<GazelleResponse> marshalledResponse) {
		// Stores the given list itself, so later changes to it through the caller's reference show
		// up here.
		this.marshalledResponse = marshalledResponse;
	}
	
	public ArrayList<GazelleResponse> getMarshalledResponse() {
		return marshalledResponse;
	}

}
