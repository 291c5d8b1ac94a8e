/*
 * Applies an Update action to Hibernate entities in one tenant session and transaction, together
 * with any Create, Read, Update or Delete actions attached to it. The public two-argument execute
 * owns the session. It checks entitlement, opens the transaction, merges the action, pre-processes
 * it, and runs the main update before or after the attached actions. Then it post-processes,
 * commits, posts an event, closes the session and runs post-transaction hooks. The session-taking
 * execute does the per-entity work and is also the entry point when another handler nests an
 * update inside its own transaction. Boolean flags switch validation, propagation, authorization,
 * ordering and event posting.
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
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;
import java.util.ArrayList;

import org.hibernate.NonUniqueObjectException;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * T is the entity type; the response returns the updated instances in the same order as the
 * action's entity list.
 */
public class UpdateHandler<T extends Serializable> extends GazelleActionHandler<Update<T>, UpdateResponse<T>> {
  static GazelleLogger logger = GazelleLoggerFactory.getLogger(UpdateHandler.class);

  /**
   * These defaults hold unless a setter is called. Child handlers created for attached actions
   * start from their own defaults, and only the authorizing flag is copied from this handler.
   */
  private boolean validating = true, propagating = true, authorizing = true, ignoreEntitlement = false;
  /**
   * When true, attached actions run before the main update instead of after it.
   */
  private boolean prioritiseChildActions = false;
  /**
   * Only the outer execute reads this flag; nested calls never post events.
   */
  private boolean postEvent = true;

  /**
   * Outer entry point: owns the session and transaction and returns the main update's response
   * once everything has committed.
   */
  @Override
  public UpdateResponse<T> execute(Update<T> action, GazelleContext gazelleContext) throws GazelleException {
    final String methodName = "execute";
    logger.enterMethod(methodName, action, gazelleContext);

    // The entitlement check comes first and is skipped only when ignoreEntitlement is set; nothing
    // has been opened yet, so the exception needs no cleanup.
    if (!EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isValid() && !ignoreEntitlement) {
      //invalid entitlement.
      throw new GazelleException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "invalidEntitlementMsg"));
    }

    Session session = null;
    Transaction tx = null;

    try {
      String transactionTag = CRUDHelper.generateTransactionTag();
      HibernateInterceptor hibernateInterceptor = new HibernateInterceptor(gazelleContext, transactionTag);
      session = HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession(hibernateInterceptor);
      // Reads the first entity only for logging, so an action with an empty entity list fails
      // here, and the catch below wraps that failure in a CRUDException.
      logger.debug(methodName, "(" + gazelleContext.getUserName() + "-" + transactionTag + ") " + "Open Update Session : " + action.getEntities().get(0).getClass().getName());

      tx = session.beginTransaction();
      logger.debug(methodName, "(" + gazelleContext.getUserName() + "-" + transactionTag + ") " + "Begin Transaction");

      // The action is merged into the new session before any dispatcher or handler sees it.
      CRUDHelper.mergeAction(action, session);

      // Outer pre-processing is done here with main set to true, which is why the inner execute
      // skips its own pre-processing for the main call.
      if (isPropagating()) ActionPreProcessorDispatcher.preProcessUpdateAction(action, gazelleContext, session, transactionTag, true);

      UpdateResponse<T> mainResponse = null;
      // With the default order, the main update runs first and the attached actions run after it
      // in the same transaction.
      if (!isPrioritiseChildActions()) mainResponse = execute(action, gazelleContext, session, transactionTag, true);

      // Attached actions share this session and transaction tag, so their writes commit or roll
      // back together with the main update. They go through their handlers' session-taking
      // execute, so no nested handler opens a transaction or checks entitlement. Any other action
      // type aborts the whole update.
      for (Action additionalAction : action.getAdditionalActions()) {
        if (additionalAction instanceof Create) {
          Create additionalCreate = (Create) additionalAction;
          CreateHandler createHandler = new CreateHandler();
          createHandler.setAuthorizing(this.isAuthorizing());
          createHandler.execute(additionalCreate, gazelleContext, session, transactionTag);
        } else if (additionalAction instanceof Read) {
          Read additionalRead = (Read) additionalAction;
          ReadHandler readHandler = new ReadHandler();
          readHandler.setAuthorizing(this.isAuthorizing());
          readHandler.execute(additionalRead, gazelleContext, session, transactionTag);
        } else if (additionalAction instanceof Update) {
          Update additionalUpdate = (Update) additionalAction;
          UpdateHandler updateHandler = new UpdateHandler();
          updateHandler.setAuthorizing(this.isAuthorizing());
          updateHandler.execute(additionalUpdate, gazelleContext, session, transactionTag);
        } else if (additionalAction instanceof Delete) {
          Delete additionalDelete = (Delete) additionalAction;
          DeleteHandler deleteHandler = new DeleteHandler();
          deleteHandler.setAuthorizing(this.isAuthorizing());
          deleteHandler.execute(additionalDelete, gazelleContext, session, transactionTag);
        } else throw new CRUDException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "onlyCreateReadUpdateDeleteAction"));
      }

      // Prioritised order: the main update runs only after every attached action has succeeded.
      if (isPrioritiseChildActions()) {
        mainResponse = execute(action, gazelleContext, session, transactionTag, true);
      }

      // This guard is reached only if the main update produced no response in either ordering
      // branch.
      if (mainResponse == null) {
        throw new CRUDException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext, "updateresponseNull"));
      }

      // Post-processing still runs inside the transaction, so its writes are part of the commit
      // below.
      if (isPropagating()) ActionPostProcessorDispatcher.postProcessUpdateAction(action, gazelleContext, session, transactionTag, mainResponse,true);

      tx.commit();
      logger.debug(methodName, "(" + gazelleContext.getUserName() + "-" + transactionTag + ") " + "Commit Transaction");
      // The event is posted after the commit with code 4 and only the first entity of the action.
      if (postEvent) {
        EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 4, action.getEntities().get(0), "");
      }

      session.close();
      logger.debug(methodName, "(" + gazelleContext.getUserName() + "-" + transactionTag + ") " + "Close Session");

      // Post-transaction hooks run only after commit and close, so they see committed data and get
      // no session.
      ActionPostTransactionDispatcher.postTransactionUpdateAction(action, gazelleContext, transactionTag, mainResponse, true);

      logger.exitMethod(methodName, mainResponse);
      return mainResponse;
    } catch (Exception e) {
      // Cleanup mirrors the transcript handler: roll back, close, log any cleanup errors, then
      // rethrow as a GazelleException or a wrapping CRUDException.
      try {
        if (tx != null) tx.rollback();
      } catch (Exception e1) {
        logger.exception(methodName, e1);
      }
      try {
        if (session != null) session.close();
      } catch (Exception e1) {
        logger.exception(methodName, e1);
      }
      if (e instanceof GazelleException) {
        throw (GazelleException) e;
      } else {
        throw new CRUDException(e);
      }
    }
  }

  /**
   * Nested form used by other handlers; main is false, so this call does its own pre- and
   * post-processing inside the caller's transaction.
   */
  public UpdateResponse<T> execute(Update<T> action, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
    return execute(action, gazelleContext, session, transactionTag, false);
  }

  /**
   * Does the update work without committing. With main true, the caller has already pre-processed
   * and will post-process itself, so only validation, propagation and the entity updates happen
   * here.
   */
  public UpdateResponse<T> execute(Update<T> action, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
    final String methodName = "execute";
    logger.enterMethod(methodName, action, gazelleContext, session, transactionTag, main);

    try {
      // Pre-processing runs here only for nested calls; the outer execute has already done it for
      // the main call.
      if (!main && isPropagating()) ActionPreProcessorDispatcher.preProcessUpdateAction(action, gazelleContext, session, transactionTag, main);

      // Validation runs on the whole action first, then on each entity inside the loop.
      if (isValidating()) ActionValidatorDispatcher.validateUpdateAction(action, gazelleContext, session, transactionTag, main);

      // Action-level propagation runs before any entity is written.
      if (isPropagating()) ActionPropagatorDispatcher.propagateUpdateAction(action, gazelleContext, session, transactionTag, main);

      ArrayList<T> entities = action.getEntities();
      ArrayList<T> toBeReturned = new ArrayList<T>();
      for (T entity : entities) {
        logEntity(methodName, entity, gazelleContext, transactionTag);

        {
          // Entity checks run when either validation or authorization is on, and both flags are
          // passed so the dispatcher knows which checks to apply.
          if (isValidating() || isAuthorizing()) ValidatorDispatcher.validateUpdate(entity, gazelleContext, session, transactionTag, this.isValidating(), this.isAuthorizing());
        }

        {
          if (isPropagating()) {
            // A non-null result from propagation replaces the entity. Otherwise the entity is
            // merged, and the instance the session manages is used from here on.
            Object propagatedEntity = PropagatorDispatcher.propagateUpdate(entity, gazelleContext, session, transactionTag);
            if (propagatedEntity != null) entity = (T) propagatedEntity;
            else entity = (T) session.merge(entity);
          }
        }

        // An entity whose identifier is already held by another instance in the session raises
        // NonUniqueObjectException. The catch then merges it and updates the managed instance
        // instead.
        try {
          session.update(entity);
        } catch (NonUniqueObjectException nuoe) {   // already in session
          entity = (T) session.merge(entity);
          session.update(entity);
        }

        toBeReturned.add(entity);
      }

      // The response carries the updated instances collected above.
      UpdateResponse<T> response = new UpdateResponse<T>(toBeReturned);

      // Nested calls post-process here with the response built above; for the main call the outer
      // execute does it after the attached actions.
      if (!main && isPropagating()) ActionPostProcessorDispatcher.postProcessUpdateAction(action, gazelleContext, session, transactionTag, response,main);

      logger.exitMethod(methodName, response);
      return response;
    } catch (Exception e) {
      if (e instanceof GazelleException) {
        throw (GazelleException) e;
      } else {
        throw new CRUDException(e);
      }
    }
  }

  /**
   * Logs one entity per loop pass with the user name and transaction tag, so log lines from a
   * single update can be grouped.
   */
  protected void logEntity(String methodName, T entity, GazelleContext gazelleContext, String transactionTag) {
    logger.debug(methodName, "(" + gazelleContext.getUserName() + "-" + transactionTag + ") " + CRUDHelper.getDescriptiveString(entity));
  }

  /**
   * Tells the dispatching code which action class this handler serves.
   */
  @Override
  public Class getActionType() {
    return Update.class;
  }

  /**
   * These setters only change flags; they take effect on the next execute call and are not passed
   * to child handlers, except for authorizing.
   */
  public void setValidating(boolean validating) {
    this.validating = validating;
  }

  public boolean isValidating() {
    return this.validating;
  }

  public void setPropagating(boolean propagating) {
    this.propagating = propagating;
  }

  public boolean isPropagating() {
    return this.propagating;
  }

  public void setPrioritiseChildActions(boolean prioritiseChildActions) {
    this.prioritiseChildActions = prioritiseChildActions;
  }

  public boolean isPrioritiseChildActions() {
    return this.prioritiseChildActions;
  }

  public void setAuthorizing(boolean authorizing) {
    this.authorizing = authorizing;
  }

  public boolean isAuthorizing() {
    return this.authorizing;
  }

  /**
   * Lets the outer execute proceed even when the tenant's entitlement is invalid.
   */
  public void setIgnoreEntitlement(boolean ignoreEntitlement) {
    this.ignoreEntitlement = ignoreEntitlement;
  }
  
  public boolean isPostEvent() {
    return this.postEvent;
  }
  
  /**
   * Turning this off stops only the post-commit event; commit and post-transaction hooks still
   * run.
   */
  public void setPostEvent(boolean postEvent) {
    this.postEvent = postEvent;
  }
}
