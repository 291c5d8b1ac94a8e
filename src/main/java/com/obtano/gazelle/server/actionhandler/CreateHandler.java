/*
 * Runs a Create action inside one Hibernate transaction. The two-argument execute checks the
 * tenant entitlement and opens an intercepted session. It then runs the main create and any
 * additional Create, Read, Update or Delete actions inside that same session. After that it
 * commits, posts an event, closes the session and runs post-transaction hooks. The five-argument
 * execute does the per-entity work and is also what nested handlers reach when they share an outer
 * session and transaction tag. Instance flags switch validation, authorization, propagation and
 * event posting, and one more flag orders child actions against the main create.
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
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

import java.io.Serializable;
import java.util.ArrayList;

import org.hibernate.Interceptor;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class CreateHandler<T extends Serializable> extends GazelleActionHandler<Create<T>,CreateResponse<T>> {

    /**
     * Shared by all instances; log lines below are prefixed with user name and transaction tag so
     * output from nested handlers in the same transaction can be grouped.
     */
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(CreateHandler.class);

    /**
     * By default the full pipeline runs: validation, authorization checks, propagation and event
     * posting are on, and child actions run after the main create.
     */
    private boolean validating = true;
    private boolean propagating = true;
    private boolean authorizing = true;
    private boolean prioritiseChildActions = false;

    private boolean postEvent = true;

    /**
     * Top-level entry that opens and owns its own session and transaction; nested work goes
     * through the overloads that take a Session instead.
     */
    public CreateResponse<T> execute(Create<T> action, GazelleContext gazelleContext) throws GazelleException {
        final String methodName = "execute";
        logger.enterMethod(methodName,action,gazelleContext);
        // Checked before the try block, so an invalid entitlement throws without opening a session
        // and without any rollback handling.
        if (!EntitlementManager.getInstance(gazelleContext.getTenant()).getGazelleEntitlement().isValid()) {
            throw new GazelleException (GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext,"invalidEntitlementMsg"));
        }
        Session session = null;
        Transaction tx = null;
        try {
            // The tag links the interceptor, every log line and each dispatcher call of this
            // transaction, including those made by nested handlers.
            String transactionTag = CRUDHelper.generateTransactionTag();
            Interceptor interceptor = new HibernateInterceptor(gazelleContext,transactionTag);
            session =
                HibernateContext.getSessionFactory(gazelleContext.getTenant()).openSession(interceptor);
            // Only the first entity is used for the log text; an empty entity list fails here and
            // the catch wraps the error in a CRUDException.
            logger.debug(methodName, "(" + gazelleContext.getUserName() + "-" + transactionTag + ") " + "Open Create Session : " + action.getEntities().get(0).getClass().getName());
            tx = session.beginTransaction();
            logger.debug(methodName, "("+ gazelleContext.getUserName() + "-" + transactionTag + ") " + "Begin Transaction");

            CRUDHelper.mergeAction(action, session);

            // Top-level pre-processing runs here with main=true, and the inner execute skips its
            // own pre-process call when main is true, so it runs once.
            if (isPropagating()){
                ActionPreProcessorDispatcher.preProcessCreateAction(action, gazelleContext, session, transactionTag, true );
            }

            // The action's ordering choice overwrites this handler's flag, so the checks before
            // and after the child loop both read the action's value.
            setPrioritiseChildActions(action.isPrioritiseChildActions());

            CreateResponse<T> mainResponse = null;

            // Example: with the flag false the main entities are saved first and the children
            // after; with true the children run first and the main entities are saved after them,
            // all in the same transaction.
            if (!isPrioritiseChildActions()) {
                mainResponse = this.execute(action, gazelleContext, session, transactionTag, true);
            }

            // Each child gets a fresh handler that shares this session and tag; only the
            // authorizing flag is passed on to it.
            for (Action<?> additionalAction : action.getAdditionalActions()) {
                if (additionalAction instanceof Create){
                    Create<?> additionalCreate = (Create)additionalAction;
                    CreateHandler createHandler = new CreateHandler();
                    createHandler.setAuthorizing(isAuthorizing());
                    createHandler.execute(additionalCreate, gazelleContext, session, transactionTag);
                } else if (additionalAction instanceof Read){
                    Read<?> additionalRead = (Read<?>)additionalAction;
                    ReadHandler readHandler = new ReadHandler();
                    readHandler.setAuthorizing(isAuthorizing());
                    readHandler.execute(additionalRead, gazelleContext, session, transactionTag);
                } else if (additionalAction instanceof Update){
                    Update<?>  additionalUpdate = (Update<?>)additionalAction;
                    UpdateHandler updateHandler = new UpdateHandler();
                    updateHandler.setAuthorizing(isAuthorizing());
                    updateHandler.execute( additionalUpdate, gazelleContext, session, transactionTag);
                } else if (additionalAction instanceof Delete){
                    Delete<?>  additionalDelete = (Delete<?>)additionalAction;
                    DeleteHandler deleteHandler = new DeleteHandler();
                    deleteHandler.setAuthorizing(isAuthorizing());
                    deleteHandler.execute( additionalDelete, gazelleContext, session, transactionTag);
                } else {
                    // Any other action type aborts the whole transaction, including main entities
                    // already saved in it.
                    throw  new CRUDException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext,"onlyCreateReadUpdateDeleteAction"));
                }
            }

            if (isPrioritiseChildActions()) {
                mainResponse = this.execute(action, gazelleContext, session, transactionTag, true);
            }

            // Exactly one of the two branches assigns mainResponse, so this only fires if the
            // inner execute returned null.
            if (mainResponse==null) {
                throw  new CRUDException(GazelleMessages.getInstance().getActionHandlerMessage(gazelleContext,"createresponseNull"));
            }

            // Post-processing gets the response and runs before commit, so any changes it makes
            // join the same transaction.
            if (isPropagating()){
                ActionPostProcessorDispatcher.postProcessCreateAction(action, gazelleContext, session, transactionTag, mainResponse, true);
            }

            // Event posting, session close and post-transaction hooks run only after a successful
            // commit.
            tx.commit();
            logger.debug(methodName, "("+ gazelleContext.getUserName() + "-" + transactionTag + ") " + "Commit Transaction");

			if (postEvent) {
				// The event carries only the first entity, with code 2.
				EventManager.getInstance(gazelleContext.getTenant()).postEvent(gazelleContext, 2, action.getEntities().get(0), "");
			}

            session.close();
            logger.debug(methodName, "("+ gazelleContext.getUserName() + "-" + transactionTag + ") " + "Close Session");

            // Runs after the session is closed, so these hooks receive no session.
            ActionPostTransactionDispatcher.postTransactionCreateAction(action, gazelleContext, transactionTag, mainResponse, true);

            logger.exitMethod(methodName,mainResponse);
            return mainResponse;
        } catch (Exception e) {
            // Rollback and close each have their own try, so a failure in one neither skips the
            // other nor replaces the original exception; GazelleExceptions pass through and others
            // are wrapped in CRUDException.
            try {
                if (tx != null) {
                    tx.rollback();
                }
            } catch (Exception e1) {
                logger.exception(methodName,e1);
            }

            try {
                if (session !=null) {
                    session.close();
                }
            } catch (Exception e1) {
                logger.exception(methodName,e1);
            }

            if (e instanceof GazelleException) {
                throw (GazelleException)e;
            }

            throw new CRUDException(e);
        }
    }

    /**
     * Nested entry point: marks the action as a child (main=false), so this call runs its own
     * action pre- and post-processing.
     */
    public CreateResponse<T> execute(Create<T> action, GazelleContext gazelleContext, Session session, String transactionTag) throws GazelleException {
        return execute(action, gazelleContext, session, transactionTag, false);
    }

    /**
     * Core step for both paths; it uses the caller's session and never commits or closes it. Pre-
     * and post-processing are skipped when main is true because the top-level execute runs them
     * around the whole transaction, while validation runs either way.
     */
    public CreateResponse<T> execute(Create<T> action, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "execute";
        logger.enterMethod(methodName,action,gazelleContext,session,transactionTag,main);
        try {

            if (!main && isPropagating()){
                ActionPreProcessorDispatcher.preProcessCreateAction(action, gazelleContext, session, transactionTag, main );
            }

            if (isValidating()) {
                ActionValidatorDispatcher.validateCreateAction(action, gazelleContext, session, transactionTag, main);
            }

            // Requires getEntities to return an ArrayList; any other list type fails the cast and
            // ends up as a CRUDException.
            ArrayList<T> entities = (ArrayList<T>) action.getEntities();
            ArrayList<T> toBeReturned = new ArrayList<T>();

            for (T entity : entities) {
                logEntity(methodName, entity, gazelleContext, transactionTag);

                // Entity checks run before save; both flags are passed so the dispatcher can apply
                // only the checks that are switched on.
                if (isValidating() || isAuthorizing()) {
                    ValidatorDispatcher.validateCreate(entity, gazelleContext, session, transactionTag, isValidating(), isAuthorizing());
                }

                T val = (T) session.save(entity);
                toBeReturned.add(val);

                if (isPropagating()) {
                    // The propagator may return another entity affected by this create; it is
                    // reattached with update in the same session, and null means nothing to
                    // update.
                    T propagationEntity = (T) PropagatorDispatcher.propagateCreate(entity, gazelleContext, session, transactionTag);
                    if (propagationEntity != null) {
                        session.update(propagationEntity);
                    }
                }
            }

            // Action-level propagation runs once after all entities are saved, for main and nested
            // calls alike.
            if (isPropagating()){
                ActionPropagatorDispatcher.propagateCreateAction(action, gazelleContext, session, transactionTag, main);
            }

            CreateResponse<T> response = new CreateResponse<T>(action.getEntities());

            if (!main && isPropagating()){
                ActionPostProcessorDispatcher.postProcessCreateAction(action, gazelleContext, session, transactionTag, response, main);
            }
            logger.exitMethod(methodName,response);
            return response;

        } catch (Exception e) {
            if (e instanceof GazelleException) {
                throw (GazelleException)e;
            }

            throw new CRUDException(e);
        }
    }

    /**
     * Protected so subclasses can change how each entity is logged before it is saved.
     */
    protected void logEntity(String methodName, T entity, GazelleContext gazelleContext, String transactionTag) {
        logger.debug(methodName, "("+ gazelleContext.getUserName() + "-" + transactionTag + ") " + CRUDHelper.getDescriptiveString(entity));
    }

    public Class getActionType() {
        return Create.class;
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

    /**
     * The top-level execute overwrites this from the action, so setting it before that call has no
     * lasting effect.
     */
    public void setPrioritiseChildActions(boolean prioritiseChildActions) {
        this.prioritiseChildActions = prioritiseChildActions;
    }

    public boolean isPrioritiseChildActions() {
        return prioritiseChildActions;
    }

    /**
     * Also copied onto every child handler created for additional actions.
     */
    public void setAuthorizing(boolean authorizing){
        this.authorizing = authorizing;
    }

    public boolean isAuthorizing() {
        return authorizing;
    }

    public boolean isPostEvent() {
        return postEvent;
    }

    /**
     * Only the top-level execute reads this flag; nested calls never post events.
     */
    public void setPostEvent(boolean postEvent) {
        this.postEvent = postEvent;
    }
}
