/*
 * GazelleException subtype that handlers can catch on its own; its constructors only delegate to
 * GazelleException.
 */
package com.obtano.gazelle.shared.exception;

public class SessionException extends GazelleException {

	private static final long serialVersionUID = -3732504465316883072L;
	
	public SessionException() { }
	
	public SessionException(String string) {
		super(string);
	}
	
	public SessionException(Exception e) {
		super(e);
	}
	
}
