/*
 * CRUDException subtype, so handlers for CRUDException or GazelleException also receive it; its
 * constructors only delegate upward.
 */
package com.obtano.gazelle.shared.exception;

public class InconsistencyException extends CRUDException {

	private static final long serialVersionUID = -3853331204873655370L;
	
	public InconsistencyException() { }
	
	public InconsistencyException(String string) {
		super(string);
	}
	
	public InconsistencyException(Exception e) {
		super(e);
	}

}
