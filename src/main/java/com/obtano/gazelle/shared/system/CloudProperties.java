/*
 * A Serializable holder of tenant, username, password and last sync date, each with a plain getter
 * and setter and no checks; fields never set stay null.
 */
package com.obtano.gazelle.shared.system;

import java.io.Serializable;
import java.util.Date;

/**
 * Link of an offline installation to its cloud tenant: tenant, credentials and last sync date.
 */
public class CloudProperties implements Serializable {

	private static final long serialVersionUID = 1593826470158342967L;
	private String tenant;
	private String username;
	private String password;
	private Date syncDate;

	public void setTenant(String tenant) {
		this.tenant = tenant;
	}

	public String getTenant() {
		return tenant;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Keeps the caller's Date reference itself, so later changes to that Date object show here
	 * too.
	 */
	public void setSyncDate(Date syncDate) {
		this.syncDate = syncDate;
	}

	public Date getSyncDate() {
		return syncDate;
	}
}
