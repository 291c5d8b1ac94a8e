/*
 * Base checked exception that GWT RPC can send to the client, carrying both a full message and a
 * short one.
 */
package com.obtano.gazelle.shared.exception;

import com.google.gwt.user.client.rpc.IsSerializable;

public class GazelleException extends Exception implements IsSerializable {
	
	private static final long serialVersionUID = -7673168310319577664L;
	
	/**
	 * Brief text for display: the given string, or the cause's message, or the cause's class name
	 * when that message is null.
	 */
	private String shortMessage;
	
	// A parameter-free constructor is required for GWT RPC Serialisable interface
	public GazelleException() { }
	
	public GazelleException(String string) {
		super(string);
		shortMessage = string;
	}
	
	public GazelleException(Exception e) {
		// The full message is the cause's whole rendered stack trace, so getMessage returns many
		// lines while getShortMessage stays short.
		super(ExceptionUtils.getStackTrace(e));
		shortMessage = e.getMessage();
		if(shortMessage==null) {
			shortMessage = e.getClass().getName();
		}
	}
	
	public String getShortMessage() {
		return shortMessage;
	}

}
