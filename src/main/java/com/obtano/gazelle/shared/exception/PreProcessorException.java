package com.obtano.gazelle.shared.exception;

public class PreProcessorException extends CRUDException {

	private static final long serialVersionUID = 9182093109957530488L;

	
	// A parameter-free constructor is required for GWT RPC Serialisable interface
	public PreProcessorException() { }
	
	public PreProcessorException(String string) {
		super(string);
	}
	
	public PreProcessorException(Exception e) {
		// Here shortMessage equals the full stack trace text, unlike GazelleException(Exception).
		super(ExceptionUtils.getStackTrace(e));
	}
}
