package com.obtano.gazelle.shared.exception;

public class PostProcessorException extends CRUDException {

	private static final long serialVersionUID = 9182093109957530488L;

	
	// A parameter-free constructor is required for GWT RPC Serialisable interface
	public PostProcessorException() { }
	
	public PostProcessorException(String string) {
		super(string);
	}
	
	public PostProcessorException(Exception e) {
		// Uses the String constructor, so shortMessage also holds the whole stack trace.
		super(ExceptionUtils.getStackTrace(e));
	}
}
