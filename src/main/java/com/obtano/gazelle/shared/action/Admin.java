/*
 * Carries an administrative request as a plain data holder: an AdminOperation picks the task and
 * an optional Serializable parameter carries its input, while the GazelleAction type argument ties
 * the request to an AdminResponse. Nothing here runs the operation; whoever receives the action
 * reads both fields.
 */
package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.response.AdminResponse;

import java.io.Serializable;

public class Admin extends GazelleAction<AdminResponse> {
	
	private static final long serialVersionUID = 5553520973023472794L;
	
	public enum AdminOperation{
		DELETELOGS, CHANGELOGSLEVEL, TAILLOGS, ADMINPWD, INSTALLENTITLEMENT, ENTITLEMENTINFO, COMPILEREPORTS, CLEANAUDIT, CLEANCUSTOMER, CLEANSTAFFATTENDANCE, DBINFO, SHUTDOWN, DELETETEMP, PUBLICSTORE, DRPBOXINITAUTH, DROPBOXCOMPLETEAUTH, OFFLINESYNC
	}
	
	private AdminOperation adminOperation;
	/**
	 * Typed as Serializable so any serializable value can be attached; both constructors leave it
	 * null until setParameter is called.
	 */
	private Serializable parameter;
	
	public Admin() {
		super();
	}
	
	public Admin(AdminOperation adminOperation) {
		super();
		this.adminOperation = adminOperation;
	}
	
	public void setAdminOperation(AdminOperation adminOperation) {
		this.adminOperation = adminOperation;
	}

	public AdminOperation getAdminOperation() {
		return adminOperation;
	}
	
	public void setParameter(Serializable parameter) {
		this.parameter = parameter;
	}
	
	public Serializable getParameter() {
		return parameter;
	}
}
