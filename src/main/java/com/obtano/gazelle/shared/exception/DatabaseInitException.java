/*
 * GazelleException subtype that handlers can catch on its own; each constructor only passes its
 * argument on to GazelleException.
 */
package com.obtano.gazelle.shared.exception;

public class DatabaseInitException extends GazelleException {

	private static final long serialVersionUID = 2645319107813899776L;
	
	public DatabaseInitException() { }
	
	public DatabaseInitException(String string) {
		super(string);
	}
	
	public DatabaseInitException(Exception e) {
		super(e);
	}

}
