/*
 * GazelleException subtype that handlers can catch on its own; each constructor only passes its
 * argument on to GazelleException.
 */
package com.obtano.gazelle.shared.exception;

public class AuthenticationException extends GazelleException {

	private static final long serialVersionUID = -2477522507172026914L;
	
	public AuthenticationException() { }
	
	public AuthenticationException(String string) {
		super(string);
	}
	
	public AuthenticationException(Exception e) {
		super(e);
	}

}
