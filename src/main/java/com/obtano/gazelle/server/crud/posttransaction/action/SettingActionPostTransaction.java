/*
 * Keeps the tenant's cached settings in step with TblSetting rows. After every create, update or
 * delete of a setting, the hook calls refresh on the SettingsManager of the tenant taken from the
 * context. The three hooks differ only in the method name they log. They ignore the action's
 * entities and the response, and they always return true.
 */
package com.obtano.gazelle.server.crud.posttransaction.action;

import com.obtano.gazelle.server.crud.posttransaction.action.base.CRUDActionPostTransaction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblSetting;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

/**
 * Holds no instance state besides the static logger, so any instance can run any hook.
 */
public class SettingActionPostTransaction implements CRUDActionPostTransaction<TblSetting>{

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(SettingActionPostTransaction.class);

    @Override
    public boolean postTransactionCreateAction(Create<TblSetting> action, GazelleContext gazelleContext,
            String connectionTag, CreateResponse<TblSetting> response, boolean isNewConnection) throws GazelleException{
        String methodName = "postTransactionCreateAction";
        logger.enterMethod(methodName, action, gazelleContext, connectionTag, response, isNewConnection);
        // Refreshes the whole manager for the tenant, not only the created entries. The manager is
        // looked up through the context's tenant, so a context from another tenant would refresh
        // that tenant instead.
        SettingsManager.getInstance(gazelleContext.getTenant()).refresh();
        logger.exitMethod(methodName, true);
        // Returns true in every case. A failed refresh can only be reported by the exception it
        // throws.
        return true;
    }

    @Override
    public boolean postTransactionUpdateAction(Update<TblSetting> action, GazelleContext gazelleContext,
            String connectionTag, UpdateResponse<TblSetting> response, boolean isNewConnection) throws GazelleException{
        String methodName = "postTransactionUpdateAction";
        // Logs the same arguments as the create hook under its own method name.
        logger.enterMethod(methodName, action, gazelleContext, connectionTag, response, isNewConnection);
        // An update also triggers a full refresh, whatever fields changed.
        SettingsManager.getInstance(gazelleContext.getTenant()).refresh();
        logger.exitMethod(methodName, true);
        return true;
    }

    @Override
    public boolean postTransactionDeleteAction(Delete<TblSetting> action, GazelleContext gazelleContext,
            String connectionTag, DeleteResponse response, boolean isNewConnection) throws GazelleException{
        String methodName = "postTransactionDeleteAction";
        logger.enterMethod(methodName, action, gazelleContext, connectionTag, response, isNewConnection);
        // A delete triggers the same refresh, so removed settings stop being served from the
        // manager.
        SettingsManager.getInstance(gazelleContext.getTenant()).refresh();
        logger.exitMethod(methodName, true);
        return true;
    }

}
