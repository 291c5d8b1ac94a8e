/*
 * Bundles a client-to-server communication request answered with a CommunicateResponse.
 * CommunicateType picks the kind of message, CommunicateDestinationType says how the untyped
 * destination field should be read, and template, message and subject hold the content. The class
 * only stores these values and performs no checks between them.
 */
package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.response.CommunicateResponse;

import java.io.Serializable;

/**
 * Action to process communications from the client to the server
 */
public class Communicate extends GazelleAction<CommunicateResponse> {
	
	private static final long serialVersionUID = 5553520973023472794L;
	
	/**
	 * Names the kind of object held in destination, following its constant names; setting it does
	 * not check the destination's actual class, so the two must be kept in step by the caller.
	 */
	public enum CommunicateDestinationType {
		STRING, ARRAYOFTBLCUSTOMERGROUP, TBLCUSTOMER
	}
	
	public enum CommunicateType {
		EMAIL, EMAILVIEWER, EMAILTEMPLATE, EMAILRECEIPT, SMSTEMPLATE, SMS
	}

	private CommunicateType communicateType;
	private CommunicateDestinationType communicateDestinationType;
	private String template;
	private Serializable destination;
	private Serializable message;
	private Serializable subject;
	/**
	 * Defaults to false; neither constructor changes it, so only setTest turns it on.
	 */
	private boolean test;



	public Communicate() {
		super();
	}

	public Communicate(CommunicateType communicateType) {
		super();
		this.communicateType = communicateType;
	}

	public void setCommunicateType(CommunicateType communicateType) {
		this.communicateType = communicateType;
	}

	public CommunicateType getCommunicateType() {
		return communicateType;
	}

	public void setCommunicateDestinationType(CommunicateDestinationType communicateDestinationType) {
		this.communicateDestinationType = communicateDestinationType;
	}

	public CommunicateDestinationType getCommunicateDestinationType() {
		return communicateDestinationType;
	}

	public void setDestination(Serializable destination) {
		this.destination = destination;
	}

	public Serializable getDestination() {
		return destination;
	}

	public void setMessage(Serializable message) {
		this.message = message;
	}

	public Serializable getMessage() {
		return message;
	}

	public void setSubject(Serializable subject) {
		this.subject = subject;
	}

	public Serializable getSubject() {
		return subject;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	public boolean isTest() {
		return test;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

}
