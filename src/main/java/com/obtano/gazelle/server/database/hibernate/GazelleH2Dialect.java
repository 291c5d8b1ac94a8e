/*
 * Adds addtime and date_between as HQL functions for H2, rendered through SQL templates.
 */
package com.obtano.gazelle.server.database.hibernate;

import org.hibernate.Hibernate;
import org.hibernate.dialect.H2Dialect;
import org.hibernate.dialect.function.SQLFunctionTemplate;

public class GazelleH2Dialect extends H2Dialect {
	public GazelleH2Dialect() {
		super();
		// addtime(t, 3) renders as timestampadd(HOUR, 3, t), so the two arguments swap places.
		registerFunction("addtime", new SQLFunctionTemplate(Hibernate.STRING,
				"timestampadd(HOUR, ?2, ?1)"));
		registerFunction("date_between", new SQLFunctionTemplate(Hibernate.LONG,
				"timestampdiff(DAY, ?1, ?2)"));
	}
}
