package com.obtano.gazelle.server.crud.preprocessor.action;

import com.obtano.gazelle.server.crud.preprocessor.action.base.CRUDActionPreProcessor;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Read;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblSupplier;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.system.GazelleContext;

import org.hibernate.Session;

/**
 * Pre processor for supplier actions. None of its methods change the action. Only the returned
 * flag differs between them.
 */
public class SupplierActionPreProcessor implements CRUDActionPreProcessor<TblSupplier> {

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(SupplierActionPreProcessor.class);


    /**
     * Ability for pre processor to determine whether action has been fully processed and implementation can continue.
     *
     * @param create Create.
     * @param gazelleContext GazelleContext.
     * @param session Session.
     * @param transactionTag String.
     */
    @Override
    public boolean preProcessCreateAction(Create<TblSupplier> create, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessCreateAction";
        logger.enterMethod(methodName, create, gazelleContext, session, transactionTag, main);
        // Not implemented
        logger.exitMethod(methodName, false);
        // Create returns false without changing the action.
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
    public boolean preProcessReadAction(Read<TblSupplier> read, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessReadAction";
        logger.enterMethod(methodName, read, gazelleContext, session, transactionTag, main);
        // Not implemented
        logger.exitMethod(methodName, false);
        // Read returns true, unlike create, update and delete, yet adds no filter and leaves the
        // action unchanged.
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
    public boolean preProcessUpdateAction(Update<TblSupplier> update, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessUpdateAction";
        logger.enterMethod(methodName, update, gazelleContext, session, transactionTag, main);
        // Not implemented
        logger.exitMethod(methodName, false);
        // Update returns false without changing the action.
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
    public boolean preProcessDeleteAction(Delete<TblSupplier> delete, GazelleContext gazelleContext, Session session, String transactionTag, boolean main) throws GazelleException {
        final String methodName = "preProcessDeleteAction";
        logger.enterMethod(methodName, delete, gazelleContext, session, transactionTag, main);
        // Not implemented
        logger.exitMethod(methodName, false);
        // Delete returns false without changing the action.
        return false;
    }

}
