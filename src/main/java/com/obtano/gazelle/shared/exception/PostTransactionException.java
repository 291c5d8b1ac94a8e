package com.obtano.gazelle.shared.exception;

public class PostTransactionException extends CRUDException {

	private static final long serialVersionUID = 9182093109957530488L;

	
	// A parameter-free constructor is required for GWT RPC Serialisable interface
	public PostTransactionException() { }
	
	public PostTransactionException(String string) {
		super(string);
	}
	
	public PostTransactionException(Exception e) {
		// Passed as a string, the full trace becomes both message and shortMessage.
		super(ExceptionUtils.getStackTrace(e));
	}
}
