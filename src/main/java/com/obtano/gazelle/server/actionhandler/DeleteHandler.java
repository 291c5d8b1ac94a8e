/*
 * Deletes a batch of entities in one Hibernate transaction per tenant, after an entitlement check,
 * running optional pre-processing, validation, authorization and propagation hooks around the
 * removal. The outer execute opens the session and transaction, merges the action, runs attached
 * Create, Read, Update or Delete actions on the same session, and runs the core execute before or
 * after them depending on prioritiseChildActions. The core execute can also be called by other
 * handlers with an open session as a child action, so that it joins their transaction. Any failure
 * rolls back and closes the session, and errors other than GazelleException are wrapped in
 * CRUDException.
 */
package com.obtano.gazelle.server.actionhandler;

import com.obtano.gazelle.server.actionhandler.base.GazelleActionHandler;
import com.obtano.gazelle.server.crud.CRUDHelper;
import com.obtano.gazelle.server.crud.dispatcher.ActionPostProcessorDispatcher;
import com.obtano.gazelle.server.crud.dispatcher.ActionPostTransactionDispatcher;
import com.obtano.gazelle.server.crud.dispatcher.ActionPreProcessorDispatcher;
import com.obtano.gazelle.server.crud.dispatcher.ActionPropagatorDispatcher;
import com.obtano.gazelle.server.crud.dispatcher.ActionValidatorDispatcher;
import com.obtano.gazelle.server.crud.dispatcher.PropagatorDispatcher;
import com.obtano.gazelle.server.crud.dispatcher.ValidatorDispatcher;
import com.obtano.gazelle.server.database.hibernate.HibernateContext;
import com.obtano.gazelle.server.database.hibernate.HibernateInterceptor;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.EntitlementManager;
import com.obtano.gazelle.server.system.EventManager;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.base.Action;
import com.obtano.gazelle.shared.exception.CRUDException;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;
import java.util.ArrayList;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * This is a CRUD Delete logic Handler.
 */
@SuppressWarnings("rawtypes")
public class DeleteHandler<T extends Serializable> extends
		GazelleActionHandler<Delete<T>, DeleteResponse> {

	/**
	 * Shared by every instance; each debug line is prefixed with the user name and transaction tag
	 * so the lines of one transaction can be grouped.
	 */
	static GazelleLogger logger = GazelleLoggerFactory
			.getLogger(DeleteHandler.class);

	/**
	 * All four switches default to true and must be set before execute is called; they are read
	 * again at each step, not captured once.
	 */
	private boolean validating = true;
	private boolean propagating = true;
	private boolean authorizing = true;
	/**
	 * When true, attached actions run before the main delete; when false, the main delete runs
	 * first.
	 */
	private boolean prioritiseChildActions = true;

	public DeleteHandler() {
	}

	/**
	 * Entry point for external call. Checks entitlement, opens Session and
	 * performs Hibernate Transaction.
	 */
	@Override
	public DeleteResponse execute(Delete<T> action,
			GazelleContext gazelleContext) throws GazelleException {
		String methodName = "execute";
		logger.enterMethod(methodName, action, gazelleContext);

		// Entitlement check.
		if (!EntitlementManager.getInstance(gazelleContext.getTenant())
				.getGazelleEntitlement().isValid()) {
			// Thrown before any session is opened, so nothing needs rolling back.
			throw new GazelleException(GazelleMessages.getInstance()
					.getActionHandlerMessage(gazelleContext,
							"invalidEntitlementMsg"));
		}

		// Kept outside the try so the catch block can roll back and close whatever was opened
		// before the failure.
		Session session = null;
		Transaction tx = null;
		// Open session and begin transaction.
		try {
			// The same tag goes to the interceptor, every log line and every nested handler, tying
			// all work in this transaction together.
			String transactionTag = CRUDHelper.generateTransactionTag();
			session = HibernateContext
					.getSessionFactory(gazelleContext.getTenant())
					.openSession(
							new HibernateInterceptor(gazelleContext,
									transactionTag));
			// Reads the first entity for the log line, so an action with no entities fails here
			// with an index error, which the catch below wraps in CRUDException after closing the
			// session.
			logger.debug(
					methodName,
					"("
							+ gazelleContext.getUserName()
							+ "-"
							+ transactionTag
							+ ") "
							+ "Open Delete Session : "
							+ action.getEntities().get(0).getClass().getName());
			tx = session.beginTransaction();
			logger.debug(methodName, "(" + gazelleContext.getUserName() + "-"
					+ transactionTag + ") " + "Begin Transaction");

			// Merge the action.
			CRUDHelper.mergeAction(action, session);

			// Pre-process(main)
			if (isPropagating()) {
				// The main action is pre-processed here, outside the core execute, because the
				// core skips pre- and post-processing when main is true.
				ActionPreProcessorDispatcher.preProcessDeleteAction(action,
						gazelleContext, session, transactionTag, true);
			}

			// Execute
			DeleteResponse mainResponse = null;
			// With the default prioritiseChildActions of true this is skipped and the main delete
			// runs after the loop below.
			if (!isPrioritiseChildActions()) {
				mainResponse = execute(action, gazelleContext, session,
						transactionTag, true);
			}

			// Execute additional actions.
			for (Action<?> additionalAction : action.getAdditionalActions()) {
				if (additionalAction instanceof Create) {
					Create<?> additionalCreate = (Create<?>) additionalAction;
					// Each nested handler shares this session and tag, so its work commits or
					// rolls back with the main delete; only the authorizing switch is copied,
					// while validating and propagating stay at their default of true.
					CreateHandler handler = new CreateHandler<>();
					handler.setAuthorizing(isAuthorizing());
					handler.execute(additionalCreate, gazelleContext, session,
							transactionTag);
				} else if (additionalAction instanceof Read) {
					Read<?> additionalRead = (Read<?>) additionalAction;
					ReadHandler handler = new ReadHandler<>();
					handler.setAuthorizing(isAuthorizing());
					handler.execute(additionalRead, gazelleContext, session,
							transactionTag);
				} else if (additionalAction instanceof Update) {
					Update<?> additionalUpdate = (Update<?>) additionalAction;
					UpdateHandler handler = new UpdateHandler<>();
					handler.setAuthorizing(isAuthorizing());
					handler.execute(additionalUpdate, gazelleContext, session,
							transactionTag);
				} else if (additionalAction instanceof Delete) {
					Delete<?> additionalDelete = (Delete<?>) additionalAction;
					DeleteHandler handler = new DeleteHandler<>();
					handler.setAuthorizing(isAuthorizing());
					handler.execute(additionalDelete, gazelleContext, session,
							transactionTag);
				} else {
					// Any other action type aborts the whole transaction through the catch block
					// below.
					throw new CRUDException(
							GazelleMessages
									.getInstance()
									.getActionHandlerMessage(gazelleContext,
											"onlyCreateReadUpdateDeleteAction"));
				}
			}

			if (isPrioritiseChildActions()) {
				mainResponse = execute(action, gazelleContext, session,
						transactionTag, true);
			}

			// Turns a missing main response into a CRUDException so post-processing and commit
			// never run without one.
			if (mainResponse == null) {
				throw new CRUDException(
						GazelleMessages.getInstance()
								.getActionHandlerMessage(gazelleContext,
										"deleteresponseNull"));
			}

			// Post-process(main)
			if (isPropagating()) {
				// Runs before commit, so post-processing can still change data in this transaction
				// or make it roll back.
				ActionPostProcessorDispatcher.postProcessDeleteAction(action,
						gazelleContext, session, transactionTag, mainResponse,
						true);
			}

			// Commit
			tx.commit();
			logger.debug(methodName, "(" + gazelleContext.getUserName() + "-"
					+ transactionTag + ") " + "Commit Transaction");

			// Post Events.
			EventManager.getInstance(gazelleContext.getTenant()).postEvent(
					gazelleContext, 5,
					action.getEntities().get(0), "");

			// Closed before the post-transaction step, which therefore receives no session and
			// runs after the data is committed.
			session.close();
			logger.debug(methodName, "(" + gazelleContext.getUserName() + "-"
					+ transactionTag + ") " + "Close Session");

			// Post-process2(main)
			ActionPostTransactionDispatcher.postTransactionDeleteAction(action,
					gazelleContext, transactionTag, mainResponse, true);

			return mainResponse;

		} catch (Exception e) {
			// Rollback and close each sit in their own try so a failure in one still lets the
			// other run and the original exception is rethrown.
			try {
				if (tx != null) {
					tx.rollback();
				}
			} catch (Exception e1) {
				logger.exception(methodName, e1);
			}
			try {
				if (session != null) {
					session.close();
				}
			} catch (Exception e1) {
				logger.exception(methodName, e1);
			}
			// Wrap any other exception with CRUDException.
			if (e instanceof GazelleException) {
				throw (GazelleException) e;
			} else {
				throw new CRUDException(e);
			}
		}
	}

	/**
	 * Executes within an existing session as a non-main (child) action.
	 */
	public DeleteResponse execute(Delete<T> action,
			GazelleContext gazelleContext, Session session,
			String transactionTag) throws GazelleException {
		// Calls the core with main set to false, so the core runs its own pre- and
		// post-processing.
		return execute(action, gazelleContext, session, transactionTag, false);
	}

	/**
	 * The unchecked casts below are for the Object values returned by the propagator dispatcher
	 * and session.merge.
	 */
	@SuppressWarnings("unchecked")
	// --Delete Logic Core--(type cast)
	public DeleteResponse execute(Delete<T> action,
			GazelleContext gazelleContext, Session session,
			String transactionTag, boolean main) throws GazelleException {

		String methodName = "execute";
		logger.enterMethod(methodName, action, gazelleContext, session,
				transactionTag, main);

		try {

			// Pre-process
			if (!main && isPropagating()) {
				ActionPreProcessorDispatcher.preProcessDeleteAction(action,
						gazelleContext, session, transactionTag, main);
			}

			// Action Validation.
			if (isValidating()) {
				// Action-level checks run once on the whole action before any entity is touched; a
				// failure stops the batch before any delete.
				ActionValidatorDispatcher.validateDeleteAction(action,
						gazelleContext, session, transactionTag, main);
			}

			// Action Propagation.
			if (isPropagating()) {
				ActionPropagatorDispatcher.propagateDeleteAction(action,
						gazelleContext, session, transactionTag, main);
			}

			// Execute Logic here.
			ArrayList<T> entities = action.getEntities();
			// Collects the deleted instances but is not put into the response.
			ArrayList<T> toBeReturned = new ArrayList<T>();
			for (T entity : entities) {
				logEntity(methodName, entity, gazelleContext, transactionTag);

				// Validate.
				if (isValidating() || isAuthorizing()) {
					// Per-entity check; the two flags tell the dispatcher whether to run
					// validation, authorization or both.
					ValidatorDispatcher.validateDelete(entity, gazelleContext,
							session, transactionTag, isValidating(),
							isAuthorizing());
				}

				// Propagate.
				if (isPropagating()) {
					// A non-null result from the propagator replaces the entity; otherwise merge
					// returns the instance attached to this session, which is the one Hibernate
					// can delete.
					T propagated = (T) PropagatorDispatcher.propagateDelete(
							entity, gazelleContext, session, transactionTag);
					if (propagated != null) {
						entity = propagated;
					} else {
						entity = (T) session.merge(entity);
					}
				}

				// Schedules removal in the session; the SQL runs on flush or commit, so constraint
				// errors may surface later at tx.commit.
				session.delete(entity);
				toBeReturned.add(entity);
			}

			DeleteResponse response = new DeleteResponse();
			// Mirrors the pre-processing rule: child actions are post-processed here with the
			// fresh response, the main action by the outer execute.
			if (!main && isPropagating()) {
				ActionPostProcessorDispatcher.postProcessDeleteAction(action,
						gazelleContext, session, transactionTag, response,
						main);
			}

			logger.exitMethod(methodName, response);
			return response;

		} catch (Exception e) {
			// Wrap any other exception with CRUDException.
			if (e instanceof GazelleException) {
				throw (GazelleException) e;
			} else {
				throw new CRUDException(e);
			}
		}
	}

	/**
	 * Protected so subclasses can change how each entity is logged.
	 */
	protected void logEntity(String methodName, T entity,
			GazelleContext gazelleContext, String transactionTag) {
		logger.debug(methodName, "(" + gazelleContext.getUserName() + "-"
				+ transactionTag + ") " + CRUDHelper.getDescriptiveString(entity));
	}

	@Override
	public Class getActionType() {
		// Matches this handler to Delete actions, whatever their entity type.
		return Delete.class;
	}

	public void setValidating(boolean validating) {
		this.validating = validating;
	}

	public boolean isValidating() {
		return validating;
	}

	public void setPropagating(boolean propagating) {
		this.propagating = propagating;
	}

	public boolean isPropagating() {
		return propagating;
	}

	public void setPrioritiseChildActions(boolean prioritiseChildActions) {
		this.prioritiseChildActions = prioritiseChildActions;
	}

	public boolean isPrioritiseChildActions() {
		return prioritiseChildActions;
	}

	public void setAuthorizing(boolean authorizing) {
		this.authorizing = authorizing;
	}

	public boolean isAuthorizing() {
		return authorizing;
	}

}
