/*
 * Refreshes the tenant's SettingsManager after any create, update or delete of a TblTaxCode, so
 * the manager reloads after tax code changes. Each hook logs its method name as a literal, does
 * not read the action's entities or the response, and returns true.
 */
package com.obtano.gazelle.server.crud.posttransaction.action;

import com.obtano.gazelle.server.crud.posttransaction.action.base.CRUDActionPostTransaction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblTaxCode;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

/**
 * Holds no instance state apart from the static logger, so instances are interchangeable.
 */
public class TaxCodeActionPostTransaction implements CRUDActionPostTransaction<TblTaxCode>{

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(TaxCodeActionPostTransaction.class);

    @Override
    public boolean postTransactionCreateAction(Create<TblTaxCode> action, GazelleContext gazelleContext,
            String connectionTag,
            CreateResponse<TblTaxCode> response, boolean isNewConnection) throws GazelleException{
		logger.enterMethod("postTransactionCreateAction", action, gazelleContext, connectionTag, response, isNewConnection);
        // Reloads the manager for the tenant taken from the context, not just the new tax code.
        SettingsManager.getInstance(gazelleContext.getTenant()).refresh();
		logger.exitMethod("postTransactionCreateAction", true);
        // Always returns true. A failed refresh can only come back as the exception it throws.
        return true;
    }

    @Override
    public boolean postTransactionUpdateAction(Update<TblTaxCode> action, GazelleContext gazelleContext,
            String connectionTag,
            UpdateResponse<TblTaxCode> response, boolean isNewConnection) throws GazelleException{
		logger.enterMethod("postTransactionUpdateAction", action, gazelleContext, connectionTag, response, isNewConnection);
        // An update refreshes the same way, whatever fields changed.
        SettingsManager.getInstance(gazelleContext.getTenant()).refresh();
		logger.exitMethod("postTransactionUpdateAction", true);
        return true;
    }

    /**
     * The context parameter is named adminGazelleContext here, but it is used exactly like
     * gazelleContext in the other two hooks.
     */
    @Override
    public boolean postTransactionDeleteAction(Delete<TblTaxCode> action, GazelleContext adminGazelleContext,
            String connectionTag,
            DeleteResponse response, boolean isNewConnection) throws GazelleException{
		logger.enterMethod("postTransactionDeleteAction", action, adminGazelleContext, connectionTag, response, isNewConnection);
        // The tenant for the refresh comes from the admin context passed in, so deleted tax codes
        // drop out of that tenant's reloaded manager.
        SettingsManager.getInstance(adminGazelleContext.getTenant()).refresh();
		logger.exitMethod("postTransactionDeleteAction", true);
        return true;
    }

}
