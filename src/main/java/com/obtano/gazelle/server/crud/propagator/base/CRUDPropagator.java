/*
 * Declares the contract for propagating a created, updated or deleted entity of a serializable
 * type within a given Hibernate session and transaction tag. Each method returns an entity of the
 * same type or throws GazelleException.
 */
package com.obtano.gazelle.server.crud.propagator.base;

import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;

import org.hibernate.Session;

public interface CRUDPropagator<T extends Serializable> {

  public T propagateCreate(T entity, GazelleContext gazelleContext, Session session, String transactionTag)
      throws GazelleException;

  public T propagateUpdate(T entity, GazelleContext gazelleContext, Session session, String transactionTag)
      throws GazelleException;

  public T propagateDelete(T entity, GazelleContext gazelleContext, Session session, String transactionTag)
      throws GazelleException;
}
