/*
 * Drops the tenant's cached email templates whenever a TblTemplate is created, updated or deleted.
 * Later template lookups through TemplateManager then see the stored rows rather than stale
 * copies. The three hooks differ only in the logged method name. They ignore the action's contents
 * and the response, and they always return true.
 */
package com.obtano.gazelle.server.crud.posttransaction.action;

import com.obtano.gazelle.server.crud.posttransaction.action.base.CRUDActionPostTransaction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.TemplateManager;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblTemplate;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

/**
 * Holds no instance state besides the static logger, so any instance can serve any of the hooks.
 */
public class TemplateActionPostTransaction implements CRUDActionPostTransaction<TblTemplate>{

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(TemplateActionPostTransaction.class);

    @Override
    public boolean postTransactionCreateAction(Create<TblTemplate> action, GazelleContext gazelleContext,
            String connectionTag,
            CreateResponse<TblTemplate> response, boolean isNewConnection) throws GazelleException{
        String methodName = "postTransactionCreateAction";
        logger.enterMethod(methodName, action, gazelleContext, connectionTag, response, isNewConnection);
        // Clears the email template cache of the whole tenant, not just the created template.
        // Because the tenant comes from the context, other tenants' caches are left alone.
        TemplateManager.getInstance(gazelleContext.getTenant()).clearEmailTemplateCache();
        logger.exitMethod(methodName, true);
        // Always returns true. A failure in clearing the cache can only show as a thrown
        // exception.
        return true;
    }

    @Override
    public boolean postTransactionUpdateAction(Update<TblTemplate> action, GazelleContext gazelleContext,
            String connectionTag,
            UpdateResponse<TblTemplate> response, boolean isNewConnection) throws GazelleException{
        String methodName = "postTransactionUpdateAction";
        logger.enterMethod(methodName, action, gazelleContext, connectionTag, response, isNewConnection);
        // Any update, whatever it changed, empties the tenant's email template cache.
        TemplateManager.getInstance(gazelleContext.getTenant()).clearEmailTemplateCache();
        logger.exitMethod(methodName, true);
        return true;
    }

    @Override
    public boolean postTransactionDeleteAction(Delete<TblTemplate> action, GazelleContext gazelleContext,
            String connectionTag,
            DeleteResponse response, boolean isNewConnection) throws GazelleException{
        String methodName = "postTransactionDeleteAction";
        logger.enterMethod(methodName, action, gazelleContext, connectionTag, response, isNewConnection);
        // A delete clears the cache too, so a removed template cannot be served from it
        // afterwards.
        TemplateManager.getInstance(gazelleContext.getTenant()).clearEmailTemplateCache();
        logger.exitMethod(methodName, true);
        return true;
    }

}
