/*
 * Pairs a Hibernate configuration with the session factory built from it; both are set only in the
 * constructor and read through getters.
 */
package com.obtano.gazelle.server.database.hibernate;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

public class HibernateSessionFactory {
	private Configuration configuration;
	private SessionFactory sessionFactory;

	public HibernateSessionFactory(Configuration configuration,
			SessionFactory sessionFactory) {
		super();
		this.configuration = configuration;
		this.sessionFactory = sessionFactory;
	}

	public Configuration getConfiguration() {
		return configuration;
	}

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

}
