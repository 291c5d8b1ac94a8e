/*
 * GazelleException subtype with no state of its own; InconsistencyException extends it, so
 * catching this also catches that.
 */
package com.obtano.gazelle.shared.exception;

public class CRUDException extends GazelleException {

	private static final long serialVersionUID = -4553647379036812515L;
	
	public CRUDException() { }
	
	public CRUDException(String string) {
		super(string);
	}
	
	public CRUDException(Exception e) {
		super(e);
	}

}
