/*
 * Naming strategy that lowercases table names and leaves every other naming rule to Hibernate's
 * default strategy; refreshConfiguration installs the instance from getInstance.
 */
package com.obtano.gazelle.server.database.hibernate;

import org.hibernate.cfg.DefaultNamingStrategy;

public class LowerCaseNamingStrategy extends DefaultNamingStrategy {
	private static final long serialVersionUID = 5865891390620693816L;
	private static LowerCaseNamingStrategy INSTANCE = null;

	private LowerCaseNamingStrategy() {
	}

	public static LowerCaseNamingStrategy getInstance() {
		// Created on the first call and reused afterwards.
		if (INSTANCE == null) {
			INSTANCE = new LowerCaseNamingStrategy();
		}
		return INSTANCE;
	}

	public String tableName(String tableName) {
		return tableName.toLowerCase();
	}
}
