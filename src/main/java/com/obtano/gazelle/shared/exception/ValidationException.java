/*
 * GazelleException subtype that handlers can catch on its own; its constructors only delegate to
 * GazelleException.
 */
package com.obtano.gazelle.shared.exception;

public class ValidationException extends GazelleException {

	private static final long serialVersionUID = -4553647379036812515L;
	
	public ValidationException() { }
	
	public ValidationException(String string) {
		super(string);
	}
	
	public ValidationException(Exception e) {
		super(e);
	}

}
