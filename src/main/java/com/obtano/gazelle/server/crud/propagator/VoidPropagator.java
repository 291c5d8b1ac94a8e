/*
 * Fulfils the CRUDPropagator contract for TblVoid records without cascading any change to other
 * records. Each of the create, update and delete hooks logs its entry with all four arguments,
 * logs its exit with null and returns null. The entity is never modified. The session and
 * transaction tag are passed to the logger but otherwise unused, so no linked rows are loaded,
 * created, updated or deleted.
 */
package com.obtano.gazelle.server.crud.propagator;

import com.obtano.gazelle.server.crud.propagator.base.CRUDPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.entity.TblVoid;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

public class VoidPropagator implements CRUDPropagator<TblVoid> {
	/**
	 * Class-scoped logger shared by all three hooks, so every enter and exit line is tagged with
	 * VoidPropagator.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(VoidPropagator.class);

	/***************************************************************************
	 * Method: propagateCreate, nothing to propagate for the CRUD.create operation
	 */
	@Override
	public TblVoid propagateCreate(TblVoid entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "propagateCreate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		/*
		 * Do nothing
		 */

		logger.exitMethod(methodName, null);
		// Returns null rather than the entity it received, unlike TransferItemPropagator, which
		// hands back the entity it processed.
		return null;
	}

	/***************************************************************************
	 * Method: propagateUpdate, nothing to propagate for the CRUD.update operation
	 */
	@Override
	public TblVoid propagateUpdate(TblVoid entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "propagateUpdate";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		/*
		 * Do nothing
		 */

		logger.exitMethod(methodName, null);
		return null;
	}

	/***************************************************************************
	 * Method: propagateDelete, nothing to propagate for the CRUD.delete operation
	 */
	@Override
	public TblVoid propagateDelete(TblVoid entity, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
		final String methodName = "propagateDelete";
		logger.enterMethod(methodName, entity, gazelleContext, session, transactionTag);

		/*
		 * Do nothing
		 */

		logger.exitMethod(methodName, null);
		return null;
	}
}
