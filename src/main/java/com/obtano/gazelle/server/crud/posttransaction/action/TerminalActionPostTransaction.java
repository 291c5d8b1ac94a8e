/*
 * Refreshes the tenant's SettingsManager after any create, update or delete of a TblTerminal, so
 * terminal changes reach whatever the manager loads. Each hook logs its method name as a literal,
 * ignores the action's entities and the response, and always returns true.
 */
package com.obtano.gazelle.server.crud.posttransaction.action;

import com.obtano.gazelle.server.crud.posttransaction.action.base.CRUDActionPostTransaction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblTerminal;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

/**
 * Holds no instance state besides the static logger, so one instance can serve all calls.
 */
public class TerminalActionPostTransaction implements CRUDActionPostTransaction<TblTerminal>{

    static GazelleLogger logger = GazelleLoggerFactory.getLogger(TerminalActionPostTransaction.class);

    @Override
    public boolean postTransactionCreateAction(Create<TblTerminal> action, GazelleContext gazelleContext,
            String connectionTag,
            CreateResponse<TblTerminal> response, boolean isNewConnection) throws GazelleException{
		logger.enterMethod("postTransactionCreateAction", action, gazelleContext, connectionTag, response, isNewConnection);
        // Reloads the manager for the tenant taken from the context, covering all of its data and
        // not only the new terminal.
        SettingsManager.getInstance(gazelleContext.getTenant()).refresh();
		logger.exitMethod("postTransactionCreateAction", true);
        // Success is always reported. A failed refresh can only come back as its exception.
        return true;
    }

    @Override
    public boolean postTransactionUpdateAction(Update<TblTerminal> action, GazelleContext gazelleContext,
            String connectionTag,
            UpdateResponse<TblTerminal> response, boolean isNewConnection) throws GazelleException{
		logger.enterMethod("postTransactionUpdateAction", action, gazelleContext, connectionTag, response, isNewConnection);
        // An update refreshes the manager whatever terminal fields changed.
        SettingsManager.getInstance(gazelleContext.getTenant()).refresh();
		logger.exitMethod("postTransactionUpdateAction", true);
        return true;
    }

    @Override
    public boolean postTransactionDeleteAction(Delete<TblTerminal> action, GazelleContext gazelleContext,
            String connectionTag,
            DeleteResponse response, boolean isNewConnection) throws GazelleException{
		logger.enterMethod("postTransactionDeleteAction", action, gazelleContext, connectionTag, response, isNewConnection);
        // A delete refreshes as well, so the removed terminal no longer appears in the reloaded
        // manager.
        SettingsManager.getInstance(gazelleContext.getTenant()).refresh();
		logger.exitMethod("postTransactionDeleteAction", true);
        return true;
    }

}
