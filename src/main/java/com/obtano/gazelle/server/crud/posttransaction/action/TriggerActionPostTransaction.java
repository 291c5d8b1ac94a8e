/*
 * After any create, update or delete of a TblTrigger, calls refresh on the SettingsManager
 * instance for the tenant of the request's context and returns true. The action, tag, response and
 * main-action flag are only logged, and the three hooks differ only in the method name they log.
 */
package com.obtano.gazelle.server.crud.posttransaction.action;

import com.obtano.gazelle.server.crud.posttransaction.action.base.CRUDActionPostTransaction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblTrigger;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

/**
 * Holds no state of its own; the static logger is its only field.
 */
public class TriggerActionPostTransaction implements CRUDActionPostTransaction<TblTrigger> {
    static GazelleLogger logger = GazelleLoggerFactory.getLogger(TriggerActionPostTransaction.class);

    public TriggerActionPostTransaction() {
    }

    @Override
    public boolean postTransactionCreateAction(Create<TblTrigger> action, GazelleContext context, String tag, CreateResponse<TblTrigger> createResponse, boolean isMainAction) throws GazelleException {
        String methodName = "postTransactionCreateAction";
        logger.enterMethod(methodName, action, context, tag, createResponse, isMainAction);
        // The instance is looked up by the context's tenant, so only that tenant's manager is
        // refreshed here. The refresh runs once per hook call, whatever the number of triggers in
        // the action.
        SettingsManager.getInstance(context.getTenant()).refresh();
        logger.exitMethod(methodName, true);
        return true;
    }

    @Override
    public boolean postTransactionUpdateAction(Update<TblTrigger> action, GazelleContext context, String tag, UpdateResponse<TblTrigger> updateResponse, boolean isMainAction) throws GazelleException {
        String methodName = "postTransactionUpdateAction";
        logger.enterMethod(methodName, action, context, tag, updateResponse, isMainAction);
        SettingsManager.getInstance(context.getTenant()).refresh();
        logger.exitMethod(methodName, true);
        return true;
    }

    @Override
    public boolean postTransactionDeleteAction(Delete<TblTrigger> action, GazelleContext context, String tag, DeleteResponse deleteResponse, boolean isMainAction) throws GazelleException {
        String methodName = "postTransactionDeleteAction";
        logger.enterMethod(methodName, action, context, tag, deleteResponse, isMainAction);
        // Deletes trigger the same refresh, so removing a trigger also refreshes the tenant's
        // settings.
        SettingsManager.getInstance(context.getTenant()).refresh();
        logger.exitMethod(methodName, true);
        return true;
    }
}
