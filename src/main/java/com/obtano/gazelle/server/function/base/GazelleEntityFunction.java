/*
 * Contract for server operations that turn a Function request typed to T into a T result, using
 * the caller's context, a Hibernate session and a tenant name.
 */
package com.obtano.gazelle.server.function.base;

import com.obtano.gazelle.shared.action.Function;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;

import org.hibernate.Session;

public abstract class GazelleEntityFunction<T extends Serializable> {
	
	public abstract T execute(Function<T> function, GazelleContext gazelleContext, Session session,
			String tenant) throws GazelleException;
	
}
