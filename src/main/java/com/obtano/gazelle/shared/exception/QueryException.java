/*
 * GazelleException subtype that handlers can catch on its own; its constructors only delegate to
 * GazelleException.
 */
package com.obtano.gazelle.shared.exception;

public class QueryException extends GazelleException {

	private static final long serialVersionUID = 8392217963195275989L;
	
	public QueryException() { }
	
	public QueryException(String string) {
		super(string);
	}
	
	public QueryException(Exception e) {
		super(e);
	}
	
}
