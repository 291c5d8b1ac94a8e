package com.obtano.gazelle.server.crud.preprocessor.action;

import com.obtano.gazelle.server.crud.preprocessor.action.base.CRUDActionPreProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.action.filter.StringFilter;
import com.obtano.gazelle.shared.entity.TblStaff;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

/**
 * Pre processor for staff actions. Only read changes the action, by hiding one staff record from
 * results.
 */
public class StaffActionPreProcessor implements CRUDActionPreProcessor<TblStaff> {

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(StaffActionPreProcessor.class);


    /**
     * Ability for pre processor to determine whether action has been fully processed and implementation can continue.
     *
     * @param create Create.
     * @param gazelleContext GazelleContext.
     * @param session Session.
     * @param transactionTag String.
     */
    @Override
    public boolean preProcessCreateAction(Create<TblStaff> create, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessCreateAction";
        logger.enterMethod(methodName, create, gazelleContext, session, transactionTag, main);
        // Not implemented
        logger.exitMethod(methodName, false);
        // Create, update and delete leave the action unchanged and return false.
        return false;
    }

    /**
     * Ability for pre processor to determine whether action has been fully processed and implementation can continue.
     *
     * @param read Read.
     * @param gazelleContext GazelleContext.
     * @param session Session.
     * @param transactionTag String.
     */
    @Override
    public boolean preProcessReadAction(Read<TblStaff> read, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessReadAction";
        logger.enterMethod(methodName, read, gazelleContext, session, transactionTag, main);
        // Every staff read, main or not, excludes the record whose username is "Unauthenticated".
        // The filter is added on each call, so running this twice on one Read adds it twice.
        read.addFilter(new StringFilter<>(Read.Field.STAFF_USERNAME, StringFilter.Qualifier.NOT_EQUALS, "Unauthenticated"));
        logger.exitMethod(methodName, true);
        // This returns true after the filter is added, unlike the methods that leave the action
        // unchanged.
        return true;
    }

    /**
     * Ability for pre processor to determine whether action has been fully processed and implementation can continue.
     *
     * @param update Update.
     * @param gazelleContext GazelleContext.
     * @param session Session.
     * @param transactionTag String.
     */
    @Override
    public boolean preProcessUpdateAction(Update<TblStaff> update, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessUpdateAction";
        logger.enterMethod(methodName, update, gazelleContext, session, transactionTag, main);
        // Not implemented
        logger.exitMethod(methodName, false);
        return false;
    }

    /**
     * Ability for pre processor to determine whether action has been fully processed and implementation can continue.
     *
     * @param delete Delete.
     * @param gazelleContext GazelleContext.
     * @param session Session.
     * @param transactionTag String.
     */
    @Override
    public boolean preProcessDeleteAction(Delete<TblStaff> delete, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessDeleteAction";
        logger.enterMethod(methodName, delete, gazelleContext, session, transactionTag, main);
        // Not implemented
        logger.exitMethod(methodName, false);
        return false;
    }
}
