/*
 * GazelleException subtype that handlers can catch on its own; each constructor only passes its
 * argument on to GazelleException.
 */
package com.obtano.gazelle.shared.exception;

public class AuthorizationException extends GazelleException {

	private static final long serialVersionUID = -4553647379036812515L;
	
	public AuthorizationException() { }
	
	public AuthorizationException(String string) {
		super(string);
	}
	
	public AuthorizationException(Exception e) {
		super(e);
	}

}
