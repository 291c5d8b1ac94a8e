/*
 * Wraps a GazelleException as a GazelleResponse, so a failure can be returned in the place of an
 * ordinary response.
 */
package com.obtano.gazelle.shared.response;

import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.base.GazelleResponse;

public class ExceptionResponse extends GazelleResponse {

	private static final long serialVersionUID = -8648867609668246217L;
	
	private GazelleException exception;
	
	/**
	 * Leaves the exception null until setException is called.
	 */
	public ExceptionResponse() {
		
	}
	
	public ExceptionResponse(GazelleException exception_) {
		setException(exception_);
	}
	
	public void setException(GazelleException e)
	{
		exception = e;
	}
	
	public GazelleException getException()
	{
		return exception;
	}

}
