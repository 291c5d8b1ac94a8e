package com.obtano.gazelle.server.crud.dispatcher;

import com.obtano.gazelle.server.crud.propagator.action.BranchActionPropagator;
import com.obtano.gazelle.server.crud.propagator.action.CommonActionPropagator;
import com.obtano.gazelle.server.crud.propagator.action.SaleExceptionActionPropagator;
import com.obtano.gazelle.server.crud.propagator.action.TransferActionPropagator;
import com.obtano.gazelle.server.crud.propagator.action.base.CRUDActionPropagator;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblBranch;
import com.obtano.gazelle.shared.entity.TblSaleException;
import com.obtano.gazelle.shared.entity.TblTransfer;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.hibernate.Session;

/**
 * Dispatcher class for {@link CRUDActionPropagator CRUDactionPropagator}.
 * <p>
 * The Dispatcher will dispatch or invoke the respective
 * {@link CRUDActionPropagator CRUDActionPropagator} based on the
 * {@link CRUDAction} and the {@link Class} of the underlying
 * {@link Serializable}
 * </p>
 * 
 * @see CRUDActionPropagator CRUDActionPropagator
 * 
 */
public class ActionPropagatorDispatcher {

	/**
	 * Stores the singleton instance of {@link ActionPropagatorMapping
	 * ActionPropagatorMapping}
	 */
	static ActionPropagatorMapping actionPropagatorMapping = ActionPropagatorMapping
			.getInstance();
	/**
	 * Stores the singleton instance of
	 * {@link CommonActionPropagator CommonActionPropagator}
	 */
	final static CommonActionPropagator commonActionPropagator = new CommonActionPropagator();
	/**
	 * {@link GazelleLogger GazelleLogger} instance that will be used for this
	 * class for logging purposes
	 */
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(ActionPropagatorDispatcher.class);

	/**
	 * Internal class for mapping {@link CRUDActionPropagator
	 * CRUDActionPropagator} to a specific {@link Class} of
	 * {@link Serializable}
	 * <p>
	 * This is mainly used for dispatching {@link CRUDActionPropagator
	 * CRUDActionPropagator} that are specific to a {@link Class} of
	 * {@link Serializable}
	 * </p>
	 * 
	 * @see ActionPropagatorDispatcher ActionPropagatorDispatcher
	 * @see CRUDActionPropagator CRUDActionPropagator
	 */
	public static class ActionPropagatorMapping {
		/**
		 * Only these three entity classes have their own propagator. Every other class gets only
		 * the common propagator. Each value is one shared instance reused for all actions of its
		 * class.
		 */
		private HashMap<Class, CRUDActionPropagator> actionPropagatorMap = new HashMap<Class, CRUDActionPropagator>();
		private static ActionPropagatorMapping instance = null;

		/**
		 * Singleton Constructor
		 */
		private ActionPropagatorMapping() {
			// A second put for an already registered class would replace the earlier propagator.
			actionPropagatorMap.put(TblTransfer.class,
					new TransferActionPropagator());
			actionPropagatorMap.put(TblSaleException.class,
					new SaleExceptionActionPropagator());
			actionPropagatorMap.put(TblBranch.class,
					new BranchActionPropagator());
		}

		/**
		 * Returns an instance of applicable
		 * {@link CRUDActionPropagator CRUDActionPropagator}
		 * 
		 * @param clazz
		 *            {@link Class} to find {@link CRUDActionPropagator
		 *            CRUDActionPropagator} for
		 * @return instance of applicable {@link CRUDActionPropagator
		 *         CRUDActionPropagator}
		 */
		public CRUDActionPropagator getPropagator(Class clazz) {
			// An exact class match wins over any registered supertype.
			CRUDActionPropagator ret = actionPropagatorMap.get(clazz);
			if (ret != null)
				return ret;

			// This is the fallback for subclasses of a registered class. HashMap iteration order
			// is unspecified, so with several matching supertypes the chosen propagator is not
			// fixed.
			for (Class registeredClass : actionPropagatorMap.keySet()) {
				if (registeredClass.isAssignableFrom(clazz))
					return actionPropagatorMap.get(registeredClass);
			}

			// Null means the action gets the common propagator only.
			return null;
		}

		/**
		 * Returns singleton instance for this class
		 * 
		 * @return singleton instance for this class
		 */
		public static ActionPropagatorMapping getInstance() {
			// The mapping is built lazily. The dispatcher's static field triggers this when the
			// dispatcher class is initialised.
			if (instance == null)
				instance = new ActionPropagatorMapping();

			return instance;
		}
	}

	/**
	 * Propagate a {@link Create} Action
	 * 
	 * @param create
	 *            applicable {@link Create} instance
	 * @param gazelleContext
	 *            the context of the user that initiated the action
	 * @param session
	 *            the {@link Session} object that will be used for this action
	 * @throws GazelleException
	 */
	public static void propagateCreateAction(Create create,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean mainAction)
			throws GazelleException {
		final String methodName = "propagateCreateAction";
		logger.enterMethod(methodName, create, gazelleContext, session,
				transactionTag, mainAction);
		final ArrayList<Serializable> entities = create.getEntities();
		// With an empty list nothing is propagated, not even by the common propagator.
		if (!entities.isEmpty()) {
			logger.debug(
					methodName,
					"(" + gazelleContext.getUserName() + "-" + transactionTag
							+ ") " + "propagateCreateAction : "
							+ commonActionPropagator.getClass().getSimpleName());
			// The common propagator always runs first. If it throws a GazelleException, the
			// class-specific propagator never runs.
			commonActionPropagator.propagateCreateAction(create,
					gazelleContext, session, transactionTag, mainAction);
			// The first entity's runtime class picks the propagator for the whole list, so a mixed
			// list gets only that class's propagation.
			final Serializable entity = entities.get(0);
			final Class c = entity.getClass();
			final CRUDActionPropagator propagator = actionPropagatorMapping
					.getPropagator(c);
			if (propagator != null) {
				logger.debug(
						methodName,
						"(" + gazelleContext.getUserName() + "-"
								+ transactionTag + ") "
								+ "propagateCreateAction : "
								+ propagator.getClass().getSimpleName());
				// There is no return value. The only way to signal failure is by throwing
				// GazelleException.
				propagator.propagateCreateAction(create, gazelleContext,
						session, transactionTag, mainAction);
			}
		}

		logger.exitMethod(methodName);
	}

	/**
	 * Propagate a {@link Update} Action
	 * 
	 * @param update
	 *            applicable {@link Update} instance
	 * @param gazelleContext
	 *            the context of the user that initiated the action
	 * @param session
	 *            the {@link Session} object that will be used for this action
	 * @throws GazelleException
	 */
	public static void propagateUpdateAction(Update update,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean mainAction)
			throws GazelleException {
		final String methodName = "propagateUpdateAction";
		logger.enterMethod(methodName, update, gazelleContext, session,
				transactionTag, mainAction);
		final ArrayList<Serializable> entities = update.getEntities();
		// Same empty-list rule as create: nothing is propagated.
		if (!entities.isEmpty()) {
			logger.debug(
					methodName,
					"(" + gazelleContext.getUserName() + "-" + transactionTag
							+ ") " + "propagateUpdateAction : "
							+ commonActionPropagator.getClass().getSimpleName());
			commonActionPropagator.propagateUpdateAction(update,
					gazelleContext, session, transactionTag, mainAction);
			// The first entity's class decides the propagator for the whole update.
			final Serializable entity = entities.get(0);
			final Class c = entity.getClass();
			final CRUDActionPropagator propagator = actionPropagatorMapping
					.getPropagator(c);
			if (propagator != null) {
				logger.debug(
						methodName,
						"(" + gazelleContext.getUserName() + "-"
								+ transactionTag + ") "
								+ "propagateUpdateAction : "
								+ propagator.getClass().getSimpleName());
				propagator.propagateUpdateAction(update, gazelleContext,
						session, transactionTag, mainAction);
			}
		}

		logger.exitMethod(methodName);
	}

	/**
	 * Propagate a {@link Delete} Action
	 * 
	 * @param delete
	 *            applicable {@link Delete} instance
	 * @param gazelleContext
	 *            the context of the user that initiated the action
	 * @param session
	 *            the {@link Session} object that will be used for this action
	 * @throws GazelleException
	 */
	public static void propagateDeleteAction(Delete delete,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean mainAction)
			throws GazelleException {
		final String methodName = "propagateDeleteAction";
		logger.enterMethod(methodName, delete, gazelleContext, session,
				transactionTag, mainAction);
		final ArrayList<Serializable> entities = delete.getEntities();
		// Same empty-list rule as create: nothing is propagated.
		if (!entities.isEmpty()) {
			logger.debug(
					methodName,
					"(" + gazelleContext.getUserName() + "-" + transactionTag
							+ ") " + "propagateDeleteAction : "
							+ commonActionPropagator.getClass().getSimpleName());
			commonActionPropagator.propagateDeleteAction(delete,
					gazelleContext, session, transactionTag, mainAction);
			// The first entity's class decides the propagator for the whole delete.
			final Serializable entity = entities.get(0);
			final Class c = entity.getClass();
			final CRUDActionPropagator propagator = actionPropagatorMapping
					.getPropagator(c);
			if (propagator != null) {
				logger.debug(
						methodName,
						"(" + gazelleContext.getUserName() + "-"
								+ transactionTag + ") "
								+ "propagateDeleteAction : "
								+ propagator.getClass().getSimpleName());
				propagator.propagateDeleteAction(delete, gazelleContext,
						session, transactionTag, mainAction);
			}
		}

		logger.exitMethod(methodName);
	}
}
