/*
 * Adds the same addtime and date_between HQL functions for MySQL with InnoDB, so queries that use
 * them run on either database.
 */
package com.obtano.gazelle.server.database.hibernate;

import org.hibernate.Hibernate;
import org.hibernate.dialect.MySQL5InnoDBDialect;
import org.hibernate.dialect.function.SQLFunctionTemplate;

public class GazelleMySQLDialect extends MySQL5InnoDBDialect {
	public GazelleMySQLDialect() {
		super();
		// addtime(t, 3) renders as date_add(t, INTERVAL 3 HOUR).
		registerFunction("addtime", new SQLFunctionTemplate(Hibernate.STRING,
				"date_add(?1, INTERVAL ?2 HOUR)"));
		registerFunction("date_between", new SQLFunctionTemplate(Hibernate.LONG,
				"timestampdiff(DAY, ?1, ?2)"));
	}
}
