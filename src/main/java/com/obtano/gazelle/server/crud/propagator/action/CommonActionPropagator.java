/*
 * Fallback propagator typed on Serializable, so it can stand in for any entity. Each of its three
 * methods logs entry and exit and returns false. None of them reads or changes the action or the
 * session.
 */
package com.obtano.gazelle.server.crud.propagator.action;

import com.obtano.gazelle.server.crud.propagator.action.base.CRUDActionPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;

import org.hibernate.Session;

/**
 * Default action propagator that propagates no actions.
 * 
 */
public class CommonActionPropagator implements CRUDActionPropagator<Serializable> {

	/**
	 * Shared by all instances; used only to trace method entry and exit.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(CommonActionPropagator.class);

	public CommonActionPropagator(){
	}

	@Override
	public boolean propagateCreateAction(Create<Serializable> create ,GazelleContext gazelleContext,Session session, String transactionTag, boolean main) throws GazelleException {

		// Name passed to enterMethod and exitMethod so both log records match.
		String methodName = "propagateCreateAction";
		logger.enterMethod(methodName , create, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName, false);
		// The exit log records the same false that is returned; update and delete below do the
		// same.
		return false;
	}

	@Override
	public boolean propagateUpdateAction(Update<Serializable> update ,GazelleContext gazelleContext,Session session, String transactionTag, boolean main) throws GazelleException {
		String methodName = "propagateUpdateAction";
		logger.enterMethod(methodName , update, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName, false);
		return false;
	}

	@Override
	public boolean propagateDeleteAction(Delete<Serializable> delete, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
		String methodName = "propagateDeleteAction";
		logger.enterMethod(methodName , delete, gazelleContext, session, transactionTag);

		logger.exitMethod(methodName, false);
		return false;
	}
}
