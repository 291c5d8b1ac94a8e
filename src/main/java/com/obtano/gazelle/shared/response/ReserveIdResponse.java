/*
 * Reply that carries one reserved Integer id.
 */
package com.obtano.gazelle.shared.response;

import com.obtano.gazelle.shared.response.base.GazelleResponse;

public class ReserveIdResponse extends GazelleResponse {

	private static final long serialVersionUID = -4008178423455811289L;
	
	/**
	 * Null when the no-argument constructor is used and no id has been set.
	 */
	private Integer reservedId;
	
	public ReserveIdResponse() {
		
	}
	
	public ReserveIdResponse(Integer reservedId) {
		this.reservedId = reservedId;
	}
	
	public void setReservedId(Integer reservedId) {
		this.reservedId = reservedId;
	}
	
	public Integer getReservedId() {
		return reservedId;
	}

}
