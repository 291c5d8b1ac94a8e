/*
 * Reloads the tenant's settings through SettingsManager whenever an access control record is
 * created, updated or deleted, so that later lookups see the change. The hooks get no Hibernate
 * Session, only the action, context, model name, response and transaction flag. Each one logs
 * entry, refreshes the SettingsManager instance for the context's tenant, logs exit and returns
 * true.
 */
package com.obtano.gazelle.server.crud.posttransaction.action;

import com.obtano.gazelle.server.crud.posttransaction.action.base.CRUDActionPostTransaction;
import com.obtano.gazelle.server.logger.GazelleLoggerFactory;
import com.obtano.gazelle.server.logger.base.GazelleLogger;
import com.obtano.gazelle.server.system.SettingsManager;
import com.obtano.gazelle.shared.action.Create;
import com.obtano.gazelle.shared.action.Delete;
import com.obtano.gazelle.shared.action.Update;
import com.obtano.gazelle.shared.entity.TblAccessControl;
import com.obtano.gazelle.shared.exception.GazelleException;
import com.obtano.gazelle.shared.response.CreateResponse;
import com.obtano.gazelle.shared.response.DeleteResponse;
import com.obtano.gazelle.shared.response.UpdateResponse;
import com.obtano.gazelle.shared.system.GazelleContext;

public class AccessControlActionPostTransaction implements CRUDActionPostTransaction<TblAccessControl> {

	/**
	 * Static logger shared by the three hooks.
	 */
	static GazelleLogger logger = GazelleLoggerFactory.getLogger(AccessControlActionPostTransaction.class);

	@Override
	public boolean postTransactionCreateAction(Create<TblAccessControl> action, GazelleContext context, String modelName,
			CreateResponse<TblAccessControl> response, boolean transactionStarted) throws GazelleException {

		// The context's tenant selects which SettingsManager instance is refreshed, so settings
		// for other tenants are not reloaded by this call.
		String methodName = "postTransactionCreateAction";
		logger.enterMethod(methodName, action, context, modelName, response, transactionStarted);

		// RELOAD ACCESS CONTROL
		SettingsManager.getInstance(context.getTenant()).refresh();

		// If refresh throws, the exit log and the return are skipped and the exception propagates
		// to the caller.
		logger.exitMethod(methodName, true);
		return true;

	}

	@Override
	public boolean postTransactionUpdateAction(Update<TblAccessControl> action, GazelleContext context,
			String modelName, UpdateResponse<TblAccessControl> response, boolean transactionStarted)
			throws GazelleException {

		// The same reload runs after an update, since a changed access rule must reach the cached
		// settings just as a new one does.
		String methodName = "postTransactionUpdateAction";
		logger.enterMethod(methodName, action, context, modelName, response, transactionStarted);

		// RELOAD ACCESS CONTROL
		SettingsManager.getInstance(context.getTenant()).refresh();

		logger.exitMethod(methodName, true);
		return true;

	}

	@Override
	public boolean postTransactionDeleteAction(Delete<TblAccessControl> action, GazelleContext context,
			String modelName, DeleteResponse response, boolean transactionStarted) throws GazelleException {

		// A deleted access control record must also drop out of the loaded settings, so delete
		// refreshes as well.
		String methodName = "postTransactionDeleteAction";
		logger.enterMethod(methodName, action, context, modelName, response, transactionStarted);

		// RELOAD ACCESS CONTROL
		SettingsManager.getInstance(context.getTenant()).refresh();

		logger.exitMethod(methodName, true);
		return true;

	}

}
