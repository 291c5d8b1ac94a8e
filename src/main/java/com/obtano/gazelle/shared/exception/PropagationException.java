package com.obtano.gazelle.shared.exception;

public class PropagationException extends CRUDException {

	private static final long serialVersionUID = 9182093109957530488L;

	
	// A parameter-free constructor is required for GWT RPC Serialisable interface
	public PropagationException() { }
	
	public PropagationException(String string) {
		super(string);
	}
	
	public PropagationException(Exception e) {
		// The trace goes in as a plain message, so it is also shortMessage.
		super(ExceptionUtils.getStackTrace(e));
	}
}
