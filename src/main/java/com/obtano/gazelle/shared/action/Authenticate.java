/*
 * Carries a staff login request: the credentials, the branch and terminal being signed in at, and
 * free-form attributes. The reply is a ReadResponse holding the resulting GazelleContext.
 */
package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.response.ReadResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.util.HashMap;

/**
 * Action to log a staff member in at a branch and terminal; username "Unauthenticated" logs out.
 */
public class Authenticate extends GazelleAction<ReadResponse<GazelleContext>> {

	/**
	 * Changing this value stops instances serialized under the old value from being read back into
	 * this class.
	 */
	private static final long serialVersionUID = -3018495722639041856L;

	private String username;
	private String password;
	private TblBranch tblBranch;
	private TblTerminal tblTerminal;
	/**
	 * Extra key-value pairs sent with the login. The constructor stores the caller's map itself
	 * rather than a copy, so later changes by the caller show here.
	 */
	private HashMap<String, String> attributes;

	public Authenticate() {
		super();
	}

	public Authenticate(String username, String password, TblBranch tblBranch, TblTerminal tblTerminal, HashMap<String, String> attributes) {
		super();
		this.username = username;
		this.password = password;
		this.tblBranch = tblBranch;
		this.tblTerminal = tblTerminal;
		this.attributes = attributes;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public TblBranch getTblBranch() {
		return tblBranch;
	}

	public TblTerminal getTblTerminal() {
		return tblTerminal;
	}

	public HashMap<String, String> getAttributes() {
		return attributes;
	}
}
