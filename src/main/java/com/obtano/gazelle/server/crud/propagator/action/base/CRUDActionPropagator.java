/*
 * Declares the contract for passing create, update and delete actions on a serializable entity
 * type onward inside an open Hibernate session. Each call carries the tenant context, a
 * transaction tag and a flag for whether the request is the master, and each returns a boolean or
 * throws GazelleException.
 */
package com.obtano.gazelle.server.crud.propagator.action.base;

import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;

import org.hibernate.Session;

public interface CRUDActionPropagator<T extends Serializable> {

  public boolean propagateCreateAction(Create<T> action, GazelleContext gazelleContext, Session session,
      String transactionTag, boolean isRequestMaster)
      throws GazelleException;

  public boolean propagateUpdateAction(Update<T> action, GazelleContext gazelleContext, Session session,
      String transactionTag, boolean isRequestMaster)
      throws GazelleException;

  public boolean propagateDeleteAction(Delete<T> action, GazelleContext gazelleContext, Session session,
      String transactionTag, boolean isRequestMaster)
      throws GazelleException;
}
