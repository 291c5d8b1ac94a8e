/*
 * Carries JDBC connection settings (URL, credentials and catalog) for the main tenant's database,
 * answered with a DatabaseInitResponse. Fields are set only through the constructor and read back
 * with getters.
 */
package com.obtano.gazelle.shared.action;

import com.obtano.gazelle.shared.action.base.GazelleAction;
import com.obtano.gazelle.shared.response.DatabaseInitResponse;

/**
 * Action to point the main tenant at a database, or with deleteCustom to drop that setting.
 */
public class DatabaseInit extends GazelleAction<DatabaseInitResponse> {

	private static final long serialVersionUID = -4650913827351847720L;

	private String jdbcUrl;
	private String username;
	private String password;
	private String catalog;
	/**
	 * False by default, so an action built with the no-argument constructor does not ask to drop
	 * the setting.
	 */
	private boolean deleteCustom;

	public DatabaseInit() {
		super();
	}

	public DatabaseInit(String jdbcUrl, String username, String password, String catalog, boolean deleteCustom) {
		super();
		this.jdbcUrl = jdbcUrl;
		this.username = username;
		this.password = password;
		this.catalog = catalog;
		this.deleteCustom = deleteCustom;
	}

	public String getJdbcUrl() {
		return jdbcUrl;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	public String getCatalog() {
		return catalog;
	}

	public boolean isDeleteCustom() {
		return deleteCustom;
	}
}
